/*
 * Feeds the director a plan by hand after clearing the sky. A blood moon due next tick with length
 * 1 and a fog due in two ticks with length 600 go straight into WeatherState.queue, and sortQueue
 * orders them. After 25 ticks fog must be active and announced, and the blood moon must never have
 * been announced. Every entry left in the queue must start later than now + 2, so neither
 * hand-added entry may remain.
 */
package dev.zendera.quintessence.magic.weather;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.zendera.quintessence.Host;
import dev.zendera.quintessence.core.CoreSupport;

import java.util.List;

import org.junit.jupiter.api.Test;

/** The director on its own: a due entry of the plan starts in its window with an announcement. */
class WeatherDirectorTest {
    @Test
    void dueEntryStartsInItsWindowAndAMissedOneIsDropped() {
        var p = Host.player("ZC_director");
        p.teleportTo(377_000.5, 64, 71_000.5);
        var level = Host.server().overworld();
        Host.run(p, "quintessence weather stop");
        Host.tick(400);
        var st = WeatherState.get(Host.server());
        long now = level.getGameTime();
        // Scheduled is built from a phenomenon, a start tick and a length; this blood moon is the
        // entry the test expects to see dropped.
        st.queue.add(new WeatherState.Scheduled(Phenomenon.BLOOD_MOON, now + 1, 1));
        st.queue.add(new WeatherState.Scheduled(Phenomenon.FOG, now + 2, 600));
        st.sortQueue();
        // from is counted before any tick, so the fog's announcement falls inside the keys read
        // later.
        int from = p.receivedMessages().size();
        try {
            Host.tick(25);
            assertEquals(Phenomenon.FOG, st.active().type());
            List<String> told = CoreSupport.keys(p, from);
            assertTrue(told.contains("quintessence.weather.start.fog"), told.toString());
            assertFalse(told.contains("quintessence.weather.start.blood_moon"), told.toString());
            assertTrue(st.queue().stream().allMatch(s -> s.start() > now + 2));
        } finally {
            Host.run(p, "quintessence weather stop");
            Host.tick(400);
        }
    }
}

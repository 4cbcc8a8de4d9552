package dev.zendera.quintessence.magic.weather;

import static org.junit.jupiter.api.Assertions.*;

import dev.zendera.quintessence.Host;
import dev.zendera.quintessence.core.CoreSupport;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import org.junit.jupiter.api.Test;

/** Weather Rite: the called sky is remembered, and forgotten when the server stops. */
class WeatherRiteTest {
    @Test
    void riteCallsASkyAndTheServerStopForgetsIt() {
        var p = Host.player("TRite");
        p.teleportTo(45_100.5, 64, 45_000.5);
        var level = p.serverLevel();
        long dayTime = level.getDayTime();
        level.setDayTime(18_000);
        Host.run(p, "quintessence weather stop");
        try {
            long now = level.getGameTime();
            // At night, aether calls the aurora.
            assertEquals("aurora", WeatherRite.run(p, level, "aether", 1200, 0xFFFFFF));
            assertTrue(WeatherRite.called(now));
            // Between worlds nothing of the rite carries over.
            WeatherEvents.onStopped(new ServerStoppedEvent(Host.server()));
            assertFalse(WeatherRite.called(now));
        } finally {
            CoreSupport.clearWeather();
            level.setDayTime(dayTime);
        }
    }
}

package dev.zendera.quintessence.magic.status;

import static org.junit.jupiter.api.Assertions.*;

import dev.zendera.quintessence.Host;
import dev.zendera.quintessence.core.CoreSupport;

import org.junit.jupiter.api.Test;

/** The status list shows burning while a creature is on fire, and nothing when it is clean. */
class StatusesTest {
    @Test
    void burningIsListed() {
        var level = Host.server().overworld();
        var zombie = CoreSupport.zombie(level, 48_600.5, 64, 45_000.5);
        assertTrue(Statuses.of(zombie, level.getGameTime()).isEmpty());
        zombie.setRemainingFireTicks(100);
        var list = Statuses.of(zombie, level.getGameTime());
        assertEquals(1, list.size());
        assertEquals(Statuses.Kind.BURNING, list.get(0).kind());
        zombie.discard();
    }
}

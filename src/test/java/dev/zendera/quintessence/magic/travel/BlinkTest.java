/*
 * Casts blink facing level along +Z and checks that x stayed within 0.01 of 47100.5 while z passed
 * 45004, a move of over 3.5 blocks from 45000.5.
 */
package dev.zendera.quintessence.magic.travel;

import static org.junit.jupiter.api.Assertions.*;

import dev.zendera.quintessence.Host;
import dev.zendera.quintessence.magic.MagicSupport;
import org.junit.jupiter.api.Test;

/** Blink carries the caster along the gaze. */
class BlinkTest {
    @Test
    void blinkMovesAlongTheGaze() {
        var p = Host.player("TBlink");
        p.teleportTo(47_100.5, 64, 45_000.5);
        MagicSupport.floor(p.serverLevel(), 47_100, 64, 45_010, 14);
        p.setYRot(0);
        p.setXRot(0);
        MagicSupport.caster(p, "quintessence:blink");
        assertTrue(MagicSupport.cast(p).isEmpty());
        assertEquals(47_100.5, p.getX(), 0.01);
        assertTrue(p.getZ() > 45_004, () -> "at " + p.position());
    }
}

/*
 * Casts tether from a player facing a zombie and checks that a hit on that zombie lowers the
 * health of a second zombie nearby.
 */
package dev.zendera.quintessence.magic.tether;

import static org.junit.jupiter.api.Assertions.*;

import dev.zendera.quintessence.Host;
import dev.zendera.quintessence.core.CoreSupport;
import dev.zendera.quintessence.magic.MagicSupport;

import org.junit.jupiter.api.Test;

/** Tether binds the creature in sight to a partner; harm to one is shared with the other. */
class TetherTest {
    @Test
    void tetheredPairShareDamage() {
        var p = Host.player("TTether");
        var level = p.serverLevel();
        // Yaw 0 and pitch 0 face the player along +Z, so zombie a, three blocks ahead at the same
        // x, is the one in sight, while b stands three blocks to its side.
        p.teleportTo(48_000.5, 64, 44_997.5);
        p.setYRot(0);
        p.setXRot(0);
        var a = CoreSupport.zombie(level, 48_000.5, 64, 45_000.5);
        var b = CoreSupport.zombie(level, 48_003.5, 64, 45_000.5);
        MagicSupport.caster(p, "quintessence:tether");
        assertTrue(MagicSupport.cast(p).isEmpty());
        assertTrue(Tethers.of(a).isPresent());
        float before = b.getHealth();
        a.hurt(level.damageSources().generic(), 6);
        assertTrue(b.getHealth() < before);
        a.discard();
        b.discard();
    }
}

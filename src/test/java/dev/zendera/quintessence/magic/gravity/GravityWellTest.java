package dev.zendera.quintessence.magic.gravity;

import static org.junit.jupiter.api.Assertions.*;

import dev.zendera.quintessence.Host;
import dev.zendera.quintessence.core.CoreSupport;
import dev.zendera.quintessence.magic.MagicSupport;

import org.junit.jupiter.api.Test;

/** A gravity well at the looked-at point lifts the creatures in it. */
class GravityWellTest {
    @Test
    void wellLiftsCreatures() {
        var p = Host.player("TGravity");
        var level = p.serverLevel();
        MagicSupport.floor(level, 47_900, 64, 45_000, 8);
        p.teleportTo(47_900.5, 64, 44_996.5);
        p.setYRot(0);
        // Yaw 0 faces south (+z), and pitch 30 tilts the gaze down toward the zombie's spot four
        // blocks ahead.
        p.setXRot(30);
        var zombie = CoreSupport.zombie(level, 47_900.5, 64, 45_000.5);
        MagicSupport.caster(p, "quintessence:gravity_well");
        // The count is global, so the check compares against this earlier value and not against a
        // fixed number.
        int before = GravityWell.count();
        assertTrue(MagicSupport.cast(p).isEmpty());
        assertEquals(before + 1, GravityWell.count());
        Host.tick(3);
        assertTrue(zombie.getDeltaMovement().y > 0, () -> "motion " + zombie.getDeltaMovement());
        GravityWell.close(p.getUUID());
        zombie.discard();
    }
}

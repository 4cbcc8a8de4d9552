/*
 * Opens a black hole in front of a caster facing south, with a zombie four blocks south. It checks
 * that after ten ticks the zombie moves north toward the hole and has lost health. The finally
 * block always closes the caster's holes and discards the zombie.
 */
package dev.zendera.quintessence.magic.hole;

import static org.junit.jupiter.api.Assertions.*;

import dev.zendera.quintessence.Host;
import dev.zendera.quintessence.core.CoreSupport;
import dev.zendera.quintessence.magic.MagicSupport;
import dev.zendera.quintessence.magic.ClassCleanup;

import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;

/** Black hole: a standing hole draws creatures toward it and hurts those inside its horizon. */
class BlackHolePullTest {
    @RegisterExtension
    static final ClassCleanup VISIT = new ClassCleanup("ZD_hol");

    @Test
    void holePullsAndHurtsACreatureNearIt() {
        var p = Host.player("ZD_holCaster");
        var level = p.serverLevel();
        p.teleportTo(345_200.5, 64, 44_000.5);
        p.setYRot(0); // facing south: the hole opens 3 blocks ahead of the eyes
        p.setXRot(0);
        MagicSupport.caster(p, "quintessence:black_hole");
        // With the hole about three blocks south of the eyes, the zombie stands just south of it,
        // so a pull shows as negative z.
        var zombie = CoreSupport.zombie(level, 345_200.5, 64, 44_004.5);
        try {
            assertTrue(MagicSupport.cast(p).isEmpty());
            // Clearing motion means any negative z seen later comes from the pull.
            zombie.setDeltaMovement(Vec3.ZERO);
            Host.tick(10);
            assertTrue(zombie.getDeltaMovement().z < 0, () -> "motion " + zombie.getDeltaMovement());
            assertTrue(zombie.getHealth() < zombie.getMaxHealth(), "not hurt");
        } finally {
            BlackHole.closeAll(p.getUUID(), Host.server(), false);
            zombie.discard();
        }
    }
}

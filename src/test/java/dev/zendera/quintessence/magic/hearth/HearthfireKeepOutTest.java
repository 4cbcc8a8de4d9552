/*
 * Lights a hearthfire with a zombie standing two blocks east of its owner, then checks that after
 * 40 ticks the zombie moves in +x, away from the owner, and that the owner has regained health.
 * The finally block always puts out the hearth, restores health and discards the zombie.
 */
package dev.zendera.quintessence.magic.hearth;

import static org.junit.jupiter.api.Assertions.*;

import dev.zendera.quintessence.Host;
import dev.zendera.quintessence.core.CoreSupport;
import dev.zendera.quintessence.magic.MagicSupport;
import dev.zendera.quintessence.magic.ClassCleanup;

import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;

/** Hearthfire: enemies inside are pushed out every 10 ticks and the owner is healed. */
class HearthfireKeepOutTest {
    @RegisterExtension
    static final ClassCleanup VISIT = new ClassCleanup("ZD_hth");

    @Test
    void hearthPushesEnemiesOutAndHealsItsOwner() {
        var p = Host.player("ZD_hthOwner");
        var level = p.serverLevel();
        p.teleportTo(345_000.5, 64, 44_000.5);
        MagicSupport.caster(p, "quintessence:hearthfire");
        var zombie = CoreSupport.zombie(level, 345_002.5, 64, 44_000.5);
        try {
            assertTrue(MagicSupport.cast(p).isEmpty());
            // Clearing the zombie's motion first means any +x motion seen later comes from the
            // hearth's push.
            zombie.setDeltaMovement(Vec3.ZERO);
            p.setHealth(10);
            // Forty ticks covers four of the ten-tick pushes and heals.
            Host.tick(40);
            // The owner stands at lower x, so positive x means the zombie is pushed outward.
            assertTrue(zombie.getDeltaMovement().x > 0, () -> "motion " + zombie.getDeltaMovement());
            assertTrue(p.getHealth() > 10, "the owner was not healed");
        } finally {
            Hearthfire.extinguish(p.getUUID());
            p.setHealth(p.getMaxHealth());
            zombie.discard();
        }
    }
}

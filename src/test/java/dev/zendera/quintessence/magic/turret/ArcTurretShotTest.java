/*
 * Places an arc turret for a Technical stage-2 caster and checks how it is paid for and broken.
 * The turret is an invulnerable armor stand tagged quintessence_arc_turret. It leaves a zombie
 * untouched for 21 ticks while the owner carries no mana cell and damages it within 20 ticks once
 * a sealed cell is added. It is gone from ArcTurret.count a tick after the owner hits it.
 */
package dev.zendera.quintessence.magic.turret;

import static org.junit.jupiter.api.Assertions.*;

import dev.zendera.quintessence.Host;
import dev.zendera.quintessence.core.CoreSupport;
import dev.zendera.quintessence.magic.MagicSupport;
import dev.zendera.quintessence.magic.ClassCleanup;
import dev.zendera.quintessence.magic.infusion.ManaCellItem;

import net.minecraft.world.entity.decoration.ArmorStand;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;

/** Arc turret: the placed stand strikes the nearest enemy once a second, paid from the owner's mana cells, and a hit breaks it. */
class ArcTurretShotTest {
    @RegisterExtension
    static final ClassCleanup VISIT = new ClassCleanup("ZD_arc");

    @Test
    void turretShootsTheNearestEnemyAndBreaksWhenHit() {
        var p = Host.player("ZD_arcOwner");
        var level = p.serverLevel();
        MagicSupport.floor(level, 344_600, 64, 44_000, 6);
        p.teleportTo(344_600.5, 64, 43_997.5);
        p.setYRot(0);
        // Pitch 35 tilts the gaze down toward the floor laid ahead, so the turret has a spot to be
        // placed.
        p.setXRot(35);
        MagicSupport.caster(p, "quintessence:arc_turret");
        Host.run(p, "quintessence path set @s technical");
        Host.run(p, "quintessence path stage @s technical 2");
        Host.run(p, "quintessence cooldowns @s reset");
        var zombie = CoreSupport.zombie(level, 344_604.5, 64, 44_004.5);
        try {
            assertTrue(MagicSupport.cast(p).isEmpty());
            var stand = level.getEntitiesOfClass(ArmorStand.class, p.getBoundingBox().inflate(16),
                    s -> s.getTags().contains("quintessence_arc_turret")).get(0);
            assertTrue(stand.isInvulnerable());
            Host.tick(21);
            assertEquals(zombie.getMaxHealth(), zombie.getHealth(), "shot without a cell to pay from");
            p.getInventory().add(ManaCellItem.sealed(ManaCellItem.Kind.values()[0], 50));
            Host.tick(20);
            assertTrue(zombie.getHealth() < zombie.getMaxHealth(), "no shot");

            p.attack(stand);
            // The owner's attack removes the stand even though it reports invulnerable.
            assertFalse(stand.isAlive());
            Host.tick(1);
            // The count only drops after a tick, so it is read after Host.tick(1).
            assertEquals(0, ArcTurret.count(p.getUUID()));
        } finally {
            zombie.discard();
        }
    }
}

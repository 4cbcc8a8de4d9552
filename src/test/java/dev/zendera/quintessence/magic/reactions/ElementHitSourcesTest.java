/*
 * Checks which damage from outside spells leaves an element mark in a zombie's AURA attachment. It
 * tries a lightning bolt spawned on a zombie, a bare-handed player hit and a hit from one of the
 * player's thralls. Marks are read as the list active at the current game time, and every spawned
 * mob is discarded in finally.
 */
package dev.zendera.quintessence.magic.reactions;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.zendera.quintessence.Host;
import dev.zendera.quintessence.core.CoreSupport;
import dev.zendera.quintessence.core.Quintessence;
import dev.zendera.quintessence.magic.ThrallAndCastSupport;
import dev.zendera.quintessence.magic.necro.Thralls;
import dev.zendera.quintessence.registry.QAttachments;

import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

/** Element marks from outside spells: a lightning strike marks lightning, a thrall's blow marks soul, a bare fist nothing. */
class ElementHitSourcesTest {
    /**
     * Base x for this test, and every entity is placed at an offset from it.
     */
    private static final int X = 307_000;

    private static Zombie zombie(ServerLevel level, double x) {
        return CoreSupport.zombie(level, x, 64, 0.5);
    }

    /**
     * Only marks active at the level's current game time count, so an expired mark reads as
     * absent.
     */
    private static List<ResourceLocation> marks(Zombie z) {
        return z.getData(QAttachments.AURA).active(z.level().getGameTime());
    }

    @Test
    void lightningAndThrallBlowsMarkTheirElementsAndAPlainPunchDoesNot() {
        ServerPlayer p = Host.player("ZB_marks");
        ServerLevel level = p.serverLevel();
        p.teleportTo(X + 0.5, 64, 0.5);

        Zombie struck = zombie(level, X + 20.5);
        LightningBolt bolt = new LightningBolt(EntityType.LIGHTNING_BOLT, level);
        bolt.moveTo(X + 20.5, 64, 0.5, 0, 0);
        level.addFreshEntity(bolt);
        // Two ticks let the bolt strike the zombie standing on its spot.
        Host.tick(2);
        assertEquals(List.of(Quintessence.id("lightning")), marks(struck));

        Zombie punched = zombie(level, X + 2.5);
        punched.hurt(level.damageSources().playerAttack(p), 1F);
        // The player's main hand holds nothing here, and a plain player attack must add no mark.
        assertTrue(marks(punched).isEmpty(), "no staff, no element");

        ThrallAndCastSupport.thrall(p, new Vec3(X + 4.5, 64, 0.5));
        // The thrall spawned just above is taken as the first of the player's thralls.
        Mob thrall = Thralls.of(p).get(0);
        Zombie bitten = zombie(level, X + 5.5);
        // The try starts once every mob exists, so finally can discard all of them.
        try {
            bitten.hurt(level.damageSources().mobAttack(thrall), 1F);
            assertEquals(List.of(Quintessence.id("soul")), marks(bitten));
        } finally {
            Thralls.of(p).forEach(Mob::discard);
            struck.discard();
            punched.discard();
            bitten.discard();
        }
    }
}

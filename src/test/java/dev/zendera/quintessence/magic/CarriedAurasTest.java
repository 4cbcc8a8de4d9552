/*
 * Covers two effects carried by an entity. The first is Zephyr, which reverses some of the
 * projectiles that hit its bearer. The test posts ProjectileImpactEvent straight to the bus and
 * treats a cancelled event as a reversal. The second is a spell scroll in a player's inventory,
 * which earns formula clues for its spell over ticks. Both tests work at the x coordinate X, far
 * from other tests, and remove what they add in finally.
 */
package dev.zendera.quintessence.magic;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.zendera.quintessence.Host;
import dev.zendera.quintessence.core.CoreSupport;
import dev.zendera.quintessence.core.Quintessence;
import dev.zendera.quintessence.magic.spells.SpellProjectile;
import dev.zendera.quintessence.registry.QAttachments;
import dev.zendera.quintessence.registry.QEffects;
import dev.zendera.quintessence.registry.QEntities;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.ProjectileImpactEvent;
import org.junit.jupiter.api.Test;

/** Zephyr sends about half the projectiles that reach its bearer back; a carried spell scroll earns clues toward its formula. */
class CarriedAurasTest {
    /**
     * Shared far-off x coordinate for the bearer, the projectile and the scroll carrier.
     */
    private static final int X = 305_000;

    @Test
    void zephyrReversesSomeProjectilesAndLetsTheOthersLand() {
        ServerLevel level = Host.server().overworld();
        Zombie bearer = CoreSupport.zombie(level, X + 0.5, 64, 0.5);
        SpellProjectile shot = new SpellProjectile(QEntities.SPELL_PROJECTILE.get(), level);
        // The shot starts two blocks before the bearer on z and one block higher, and is given a
        // speed of +1 on z toward it.
        shot.moveTo(X + 0.5, 65, -1.5, 0, 0);
        try {
            int reversed = 0;
            for (int i = 0; i < 40; i++) {
                // The speed is reset before each impact, because a reversal would otherwise carry
                // over into the next round.
                shot.setDeltaMovement(new Vec3(0, 0, 1));
                ProjectileImpactEvent e = new ProjectileImpactEvent(shot, new EntityHitResult(bearer));
                boolean cancelled = NeoForge.EVENT_BUS.post(e).isCanceled();
                // Without Zephyr, none of the 40 impacts is cancelled.
                assertFalse(cancelled, "no zephyr, no deflection");
            }
            // Zephyr at amplifier 0 for 200 ticks, long enough to cover all 40 impacts.
            bearer.addEffect(new MobEffectInstance(QEffects.ZEPHYR, 200, 0));
            for (int i = 0; i < 40; i++) {
                shot.setDeltaMovement(new Vec3(0, 0, 1));
                boolean cancelled = NeoForge.EVENT_BUS.post(new ProjectileImpactEvent(shot, new EntityHitResult(bearer))).isCanceled();
                if (cancelled) {
                    reversed++;
                    assertTrue(shot.getDeltaMovement().z < 0, "sent back the way it came");
                } else {
                    // An impact that is not reversed leaves the shot's speed as it was set.
                    assertEquals(1, shot.getDeltaMovement().z, 1e-9);
                }
            }
            // Neither none nor all of the 40 impacts may be reversed. At a chance of one half,
            // each of those outcomes has probability 2^-40, so together they come to about
            // 1.8e-12.
            assertNotEquals(0, reversed);
            assertNotEquals(40, reversed);
        } finally {
            bearer.discard();
        }
    }

    @Test
    void aCarriedSpellScrollEarnsCluesTowardItsFormula() {
        ServerPlayer p = Host.player("ZB_scrollclue");
        p.teleportTo(X + 10.5, 64, 0.5);
        var gale = Quintessence.id("gale");
        // The player starts with no clues for gale, so any count after the ticks comes from the
        // scroll.
        assertEquals(0, p.getData(QAttachments.FORMULA_CLUES).get(gale));
        ItemStack scroll = Scrolls.spell(gale, 1);
        p.getInventory().add(scroll);
        try {
            // 41 ticks are run with the scroll in the inventory before the clue count is read.
            Host.tick(41);
            assertNotEquals(0, p.getData(QAttachments.FORMULA_CLUES).get(gale));
        } finally {
            // Clears the scroll so the player carries nothing into other tests.
            p.getInventory().clearContent();
        }
    }
}

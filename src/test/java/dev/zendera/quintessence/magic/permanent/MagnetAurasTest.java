/*
 * Tests two permanent spells against zombies spawned at fixed far-off coordinates, sharing one
 * cleanup extension. The magnet test adds a drop listener so a killed zombie carries a diamond and
 * a bone, then compares inventory counts after a spell kill and after a plain player attack. The
 * aura test grants a card, ticks a little past a second, checks the max-mana reservation, the aura
 * mask and the zombie's fire, and then checks that removing the card undoes the reservation and
 * mask.
 */
package dev.zendera.quintessence.magic.permanent;

import static org.junit.jupiter.api.Assertions.*;

import dev.zendera.quintessence.Host;
import dev.zendera.quintessence.core.CoreSupport;
import dev.zendera.quintessence.core.Quintessence;
import dev.zendera.quintessence.magic.SpellDamage;
import dev.zendera.quintessence.magic.progress.Progression;
import dev.zendera.quintessence.registry.QAttachments;
import dev.zendera.quintessence.registry.QAttributes;

import java.util.List;

import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.AABB;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingDropsEvent;
import org.junit.jupiter.api.Test;

/** The arcane magnet pulls a spell kill's allowed drops into the inventory; a burning aura reserves mana and sets nearby enemies alight. */
class MagnetAurasTest {
    /**
     * Base coordinates shared by both tests; the aura test works at X + 100 so its zombie and
     * player stay clear of the magnet test's.
     */
    private static final int X = 154_000, Z = 45_000;

    /** The loot a zombie would drop, added the way a loot table's drops reach the event. */
    public static final class Loot {
        /**
         * Adds a diamond and a bone to each death's drops at the victim's position; the bone is on
         * the magnet's black list in the test, the diamond is not.
         */
        @SubscribeEvent
        public void on(LivingDropsEvent e) {
            var v = e.getEntity();
            e.getDrops().add(new ItemEntity(v.level(), v.getX(), v.getY(), v.getZ(), new ItemStack(Items.DIAMOND)));
            e.getDrops().add(new ItemEntity(v.level(), v.getX(), v.getY(), v.getZ(), new ItemStack(Items.BONE)));
        }
    }

    private static Zombie zombie(net.minecraft.server.level.ServerLevel level, double x) {
        // Spawns at y 64 in the same row as the player, who stands at Z + 0.5.
        return CoreSupport.zombie(level, x, 64, Z + 0.5);
    }

    @Test
    void magnetCollectsAllowedDropsOfSpellKills() {
        var p = Host.player("ZcMagnet");
        var level = p.serverLevel();
        p.teleportTo(X + 0.5, 64, Z + 0.5);
        // The magnet card is added directly to progression so it is known without casting.
        Progression.of(p).cards().add(PermanentSpells.ARCANE_MAGNET);
        // The false flag selects the black list, here holding only bone.
        Magnet.setList(p, false, List.of("minecraft:bone"));
        var loot = new Loot();
        // The loot listener is registered only for this test and removed in finally, so other
        // kills in the run do not get the extra drops.
        NeoForge.EVENT_BUS.register(loot);
        try {
            var z = zombie(level, X + 3.5);
            // 1000 damage kills outright; the spell damage source with the player as attacker
            // marks this as a spell kill.
            z.hurt(SpellDamage.source(level, p, p), 1000f);
            assertEquals(1, p.getInventory().countItem(Items.DIAMOND), "the drop was not pulled in");
            assertEquals(0, p.getInventory().countItem(Items.BONE), "a blacklisted drop was pulled in");
            // an ordinary kill is left alone
            var other = zombie(level, X + 4.5);
            // A plain player attack is not a spell kill, so the diamond count must stay at 1.
            other.hurt(level.damageSources().playerAttack(p), 1000f);
            assertEquals(1, p.getInventory().countItem(Items.DIAMOND));
        } finally {
            NeoForge.EVENT_BUS.unregister(loot);
            Progression.of(p).cards().remove(PermanentSpells.ARCANE_MAGNET);
            // Discards item entities left in a 16 by 16 area around X, Z from y 56 to 72, which
            // includes the drops of the ordinary kill.
            level.getEntitiesOfClass(ItemEntity.class, new AABB(X - 8, 56, Z - 8, X + 8, 72, Z + 8)).forEach(ItemEntity::discard);
            p.getInventory().clearContent();
        }
    }

    @Test
    void fireAuraReservesManaAndIgnitesEnemies() {
        var p = Host.player("ZcAura");
        var level = p.serverLevel();
        p.teleportTo(X + 100.5, 64, Z + 0.5);
        // The card id expected to light a burning aura that uses mask bit 1.
        var key = Quintessence.id("fire_key");
        var z = zombie(level, X + 102.5);
        var maxMana = p.getAttribute(QAttributes.MAX_MANA);
        try {
            Progression.of(p).cards().add(key);
            // Ticks a little over a second so the aura update has run before the checks; the same
            // wait is used after removing the card.
            Host.tick(21);
            assertNotNull(maxMana.getModifier(Auras.RESERVATION_ID), "no reservation");
            // A mask of 1 means this one aura is the only one active.
            assertEquals(1, p.getData(QAttachments.AURA_MASK));
            assertTrue(z.isOnFire(), "the enemy was not set alight");
            Progression.of(p).cards().remove(key);
            Host.tick(21);
            assertNull(maxMana.getModifier(Auras.RESERVATION_ID), "reservation kept after the aura went out");
            assertEquals(0, p.getData(QAttachments.AURA_MASK));
        } finally {
            Progression.of(p).cards().remove(key);
            // The zombie is discarded in finally so a failed assertion does not leave it in the
            // world.
            z.discard();
        }
    }

    /**
     * Registered with the prefix "Zc", which both players' names in this class share.
     */
    @org.junit.jupiter.api.extension.RegisterExtension
    static final dev.zendera.quintessence.magic.ClassCleanup VISIT = new dev.zendera.quintessence.magic.ClassCleanup("Zc");
}

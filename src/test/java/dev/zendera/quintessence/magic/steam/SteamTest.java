/*
 * Compares fire damage taken with and without a copper steam cap on the head; the difference must
 * equal the configured flat cut.
 */
package dev.zendera.quintessence.magic.steam;

import static org.junit.jupiter.api.Assertions.*;

import dev.zendera.quintessence.Host;
import dev.zendera.quintessence.core.QConfig;
import dev.zendera.quintessence.registry.QItems;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Test;

/** Copper steam pieces take a flat share off fire damage. */
class SteamTest {
    @Test
    void copperPieceCutsFireDamage() {
        var p = Host.player("TSteam");
        p.teleportTo(49_400.5, 64, 45_000.5);
        p.setHealth(p.getMaxHealth());
        p.hurt(p.damageSources().inFire(), 4);
        // The damage taken with no armour piece is the baseline.
        float plain = p.getMaxHealth() - p.getHealth();
        p.setHealth(p.getMaxHealth());
        // Resetting invulnerableTime keeps the second hit from being ignored by the hurt cooldown
        // the first one started.
        p.invulnerableTime = 0;
        p.setItemSlot(EquipmentSlot.HEAD, new ItemStack(QItems.STEAM.get("copper_cap").get()));
        p.hurt(p.damageSources().inFire(), 4);
        float cut = p.getMaxHealth() - p.getHealth();
        // A flat cut, not a share: with a baseline of 4 and a cut of 1, the second hit takes 3.
        assertEquals(plain - QConfig.get(QConfig.STEAM_COPPER_FIRE), cut, 0.01);
        p.setHealth(p.getMaxHealth());
        p.setItemSlot(EquipmentSlot.HEAD, ItemStack.EMPTY);
    }
}

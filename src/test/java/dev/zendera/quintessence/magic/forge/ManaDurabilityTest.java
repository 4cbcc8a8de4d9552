/*
 * One test damages a manasteel pickaxe twice for 2 points. While the player has mana, the wear is
 * taken from mana at MANASTEEL_MANA_PER_DURABILITY per point and the tool stays undamaged. After
 * mana is set to 0, the tool takes the 2 points itself.
 */
package dev.zendera.quintessence.magic.forge;

import static org.junit.jupiter.api.Assertions.*;

import dev.zendera.quintessence.Host;
import dev.zendera.quintessence.core.QConfig;
import dev.zendera.quintessence.magic.MagicSupport;
import dev.zendera.quintessence.registry.QItems;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Test;

/** Manasteel tools take their wear out of the wielder's mana; with none left, the tool wears. */
class ManaDurabilityTest {
    @Test
    void wearIsPaidInManaThenInDurability() {
        var p = Host.player("TManasteel");
        // The player is made a caster so they have mana to pay with.
        MagicSupport.caster(p, "quintessence:sanctum");
        var pick = new ItemStack(QItems.MANASTEEL_PICKAXE.get());
        float mana = MagicSupport.mana(p);
        pick.hurtAndBreak(2, p, EquipmentSlot.MAINHAND);
        assertEquals(0, pick.getDamageValue());
        // For example, at 1.5 mana per point and 100 mana, two points must leave 100 - 3 = 97,
        // within 0.01.
        assertEquals(mana - 2 * QConfig.get(QConfig.MANASTEEL_MANA_PER_DURABILITY), MagicSupport.mana(p), 0.01);
        Host.run(p, "quintessence mana @s set 0");
        pick.hurtAndBreak(2, p, EquipmentSlot.MAINHAND);
        // With no mana, all 2 points land on the pickaxe.
        assertEquals(2, pick.getDamageValue());
    }
}

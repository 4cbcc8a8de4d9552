/*
 * Checks that a fire robe in the chest slot raises MAX_MANA after a tick, and that emptying the
 * slot returns it to the starting value.
 */
package dev.zendera.quintessence.magic.robe;

import static org.junit.jupiter.api.Assertions.*;

import dev.zendera.quintessence.Host;
import dev.zendera.quintessence.registry.QAttributes;
import dev.zendera.quintessence.registry.QItems;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Test;

/** A worn robe piece raises its wearer's mana pool; taken off, it stops. */
class RobesTest {
    @Test
    void wornPieceAddsMaxMana() {
        var p = Host.player("TRobe");
        double base = p.getAttributeValue(QAttributes.MAX_MANA);
        p.setItemSlot(EquipmentSlot.CHEST, new ItemStack(QItems.ROBES.get("fire_robe").get()));
        // One tick lets the equipment change apply its attribute modifiers.
        Host.tick(1);
        assertTrue(p.getAttributeValue(QAttributes.MAX_MANA) > base);
        p.setItemSlot(EquipmentSlot.CHEST, ItemStack.EMPTY);
        Host.tick(1);
        // Equal to the start within 1e-6, so the robe's modifier is fully removed.
        assertEquals(base, p.getAttributeValue(QAttributes.MAX_MANA), 1e-6);
    }
}

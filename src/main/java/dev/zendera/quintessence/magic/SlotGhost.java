/*
 * Gives an input slot a faint background sprite, quintessence:item/slot_ghost_<name> on the block
 * atlas, and returns the same slot so it can be chained.
 */
package dev.zendera.quintessence.magic;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.inventory.Slot;

/** Input slots that show, faint, what belongs in them. */
public final class SlotGhost {
    private SlotGhost() {}

    public static <S extends Slot> S of(S slot, String name) {
        slot.setBackground(InventoryMenu.BLOCK_ATLAS,
                ResourceLocation.fromNamespaceAndPath("quintessence", "item/slot_ghost_" + name));
        return slot;
    }
}

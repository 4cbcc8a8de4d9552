/*
 * Builds a storage menu over a block's container. Menu slots come in a fixed order: 27 store slots
 * in a 9-by-3 grid, then the player's 27 main-inventory slots, then the 9 hotbar slots. Store
 * slots let an item in only when the container's canPlaceItem agrees. Shift-click moves stacks
 * between the two halves by menu index, and the menu stays open only while the bound position
 * still holds the given block.
 */
package dev.zendera.quintessence.magic;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;

/** A block's store of 27 slots over the player's inventory, taking only what its container accepts. */
public abstract class StashMenu extends AbstractContainerMenu {
    private final Container container;
    private final ContainerLevelAccess access;
    private final Block block;

    /**
     * Container indexes 0 to 26 are used, so the container needs at least 27 slots; with exactly
     * 27, menu slots 27 to 53 hold the main inventory and 54 to 62 the hotbar.
     */
    protected StashMenu(MenuType<?> type, int id, Inventory inv, Container container, ContainerLevelAccess access, Block block) {
        super(type, id);
        this.container = container;
        this.access = access;
        this.block = block;
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                addSlot(new Slot(container, col + row * 9, 8 + col * 18, 18 + row * 18) {
                    @Override
                    public boolean mayPlace(ItemStack stack) {
                        // The container decides what it holds.
                        return container.canPlaceItem(getContainerSlot(), stack);
                    }
                });
            }
        }
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) addSlot(new Slot(inv, col + row * 9 + 9, 8 + col * 18, 86 + row * 18));
        }
        for (int col = 0; col < 9; col++) addSlot(new Slot(inv, col, 8 + col * 18, 144));
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        Slot slot = slots.get(index);
        if (!slot.hasItem()) return ItemStack.EMPTY;
        ItemStack stack = slot.getItem();
        ItemStack copy = stack.copy();
        // With a 27-slot store, own is 27: index 5 moves into 27 to 62, filled from the end so the
        // hotbar comes first, while index 40 moves into 0 to 26 only if the container accepts the
        // stack in its slot 0.
        int own = container.getContainerSize();
        // Stored items go to the player, hotbar first; the player's go into the store, where it takes them.
        boolean moved = index < own ? moveItemStackTo(stack, own, slots.size(), true)
                : container.canPlaceItem(0, stack) && moveItemStackTo(stack, 0, own, false);
        // Returning an empty stack tells the caller that nothing moved.
        if (!moved) return ItemStack.EMPTY;
        if (stack.isEmpty()) slot.setByPlayer(ItemStack.EMPTY);
        else slot.setChanged();
        return copy;
    }

    @Override
    public boolean stillValid(Player player) {
        // Keeps the menu open only while the block at the bound position is still this block and
        // the player is in reach.
        return stillValid(access, player, block);
    }
}

package dev.zendera.quintessence.magic.scribe;

import dev.zendera.quintessence.registry.QBlocks;
import dev.zendera.quintessence.registry.QMenus;

import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

/** The library's shelves: 27 slots that hold written scrolls only. */
public class LibraryMenu extends AbstractContainerMenu {
    private final Container container;
    private final ContainerLevelAccess access;

    /** The client side, filled by the server's slot updates. */
    public LibraryMenu(int id, Inventory inv) {
        this(id, inv, new SimpleContainer(LibraryBlockEntity.SLOTS), ContainerLevelAccess.NULL);
    }

    public LibraryMenu(int id, Inventory inv, Container container, ContainerLevelAccess access) {
        super(QMenus.LIBRARY.get(), id);
        this.container = container;
        this.access = access;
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
        int own = LibraryBlockEntity.SLOTS;
        // Stored items go to the player, hotbar first; the player's go into the store, where it takes them.
        boolean moved = index < own ? moveItemStackTo(stack, own, slots.size(), true)
                : container.canPlaceItem(0, stack) && moveItemStackTo(stack, 0, own, false);
        if (!moved) return ItemStack.EMPTY;
        if (stack.isEmpty()) slot.setByPlayer(ItemStack.EMPTY);
        else slot.setChanged();
        return copy;
    }

    @Override
    public boolean stillValid(Player player) {
        return stillValid(access, player, QBlocks.LIBRARY.get());
    }
}

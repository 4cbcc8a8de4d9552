// Stand-in for Minecraft's ChestMenu: plain, written from this mod's calls.
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class ChestMenu extends AbstractContainerMenu {
    private final Container container;
    private final int containerRows;

    public ChestMenu(MenuType<?> type, int containerId, Inventory inventory, Container container, int rows) {
        super(type, containerId);
        // There is no check that the container holds at least rows * 9 slots, unlike Minecraft's
        // ChestMenu, which calls checkContainerSize and throws on a smaller container.
        this.container = container;
        this.containerRows = rows;
        container.startOpen(inventory.player);
        for (int r = 0; r < rows; r++)
            for (int c = 0; c < 9; c++) addSlot(new Slot(container, c + r * 9, 8 + c * 18, 18 + r * 18));
        addPlayerSlots(inventory, 8, 18 + rows * 18 + 13);
    }

    private static ChestMenu rows(MenuType<?> type, int id, Inventory inventory, int rows) {
        return new ChestMenu(type, id, inventory, new SimpleContainer(9 * rows), rows);
    }

    public static ChestMenu oneRow(int id, Inventory inventory) {
        return rows(MenuType.GENERIC_9x1, id, inventory, 1);
    }

    public static ChestMenu twoRows(int id, Inventory inventory) {
        return rows(MenuType.GENERIC_9x2, id, inventory, 2);
    }

    public static ChestMenu threeRows(int id, Inventory inventory) {
        return rows(MenuType.GENERIC_9x3, id, inventory, 3);
    }

    public static ChestMenu fourRows(int id, Inventory inventory) {
        return rows(MenuType.GENERIC_9x4, id, inventory, 4);
    }

    public static ChestMenu fiveRows(int id, Inventory inventory) {
        return rows(MenuType.GENERIC_9x5, id, inventory, 5);
    }

    public static ChestMenu sixRows(int id, Inventory inventory) {
        return rows(MenuType.GENERIC_9x6, id, inventory, 6);
    }

    @Override
    public boolean stillValid(Player player) {
        return container.stillValid(player);
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        Slot slot = slots.get(index);
        if (!slot.hasItem()) return ItemStack.EMPTY;
        ItemStack stack = slot.getItem();
        ItemStack copy = stack.copy();
        int own = containerRows * 9;
        if (index < own ? !moveItemStackTo(stack, own, slots.size(), true) : !moveItemStackTo(stack, 0, own, false))
            return ItemStack.EMPTY;
        return moved(slot, stack, copy);
    }

    @Override
    public void removed(Player player) {
        super.removed(player);
        container.stopOpen(player);
    }

    public Container getContainer() {
        return container;
    }
}

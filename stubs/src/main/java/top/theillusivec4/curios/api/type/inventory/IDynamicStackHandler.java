// Stand-in for Curios' IDynamicStackHandler: plain, written from this mod's calls.
package top.theillusivec4.curios.api.type.inventory;

import net.minecraft.world.item.ItemStack;

/**
 * Fixed-size array here; Curios' handler can grow and shrink.
 */
public class IDynamicStackHandler {
    private final ItemStack[] stacks;

    public IDynamicStackHandler(int size) {
        stacks = new ItemStack[size];
        java.util.Arrays.fill(stacks, ItemStack.EMPTY);
    }

    public int getSlots() {
        return stacks.length;
    }

    public ItemStack getStackInSlot(int slot) {
        return stacks[slot];
    }

    public void setStackInSlot(int slot, ItemStack stack) {
        stacks[slot] = stack;
    }
}

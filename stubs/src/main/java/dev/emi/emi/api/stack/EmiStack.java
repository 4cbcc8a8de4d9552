// Stand-in for EMI's EmiStack: plain, written from this mod's calls.
package dev.emi.emi.api.stack;

import java.util.List;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;

public final class EmiStack implements EmiIngredient {
    private final ItemStack stack;

    private EmiStack(ItemStack stack) {
        this.stack = stack;
    }

    /**
     * Empty stacks are wrapped like any other here, whereas EMI maps them to EmiStack.EMPTY.
     */
    public static EmiStack of(ItemStack stack) {
        return new EmiStack(stack);
    }

    public static EmiStack of(ItemLike item) {
        return new EmiStack(new ItemStack(item));
    }

    public ItemStack getItemStack() {
        return stack;
    }

    @Override
    public List<EmiStack> getEmiStacks() {
        return List.of(this);
    }

    @Override
    public String toString() {
        return "EmiStack[" + stack + "]";
    }
}

// Stand-in for EMI's EmiIngredient: plain, written from this mod's calls.
package dev.emi.emi.api.stack;

import java.util.Arrays;
import java.util.List;

import net.minecraft.world.item.crafting.Ingredient;

public interface EmiIngredient {
    List<EmiStack> getEmiStacks();

    /**
     * An empty ingredient gives an empty stack list here, whereas EMI returns its EMPTY stack.
     */
    static EmiIngredient of(Ingredient ingredient) {
        List<EmiStack> stacks = Arrays.stream(ingredient.getItems()).map(EmiStack::of).toList();
        return () -> stacks;
    }

    static EmiIngredient of(List<? extends EmiIngredient> list) {
        List<EmiStack> stacks = list.stream().flatMap(i -> i.getEmiStacks().stream()).toList();
        return () -> stacks;
    }
}

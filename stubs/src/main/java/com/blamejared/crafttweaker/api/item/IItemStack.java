// Stand-in for CraftTweaker's IItemStack: plain, written from this mod's calls.
package com.blamejared.crafttweaker.api.item;

import com.blamejared.crafttweaker.api.ingredient.IIngredient;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;

/**
 * Script item stack whose vanilla ingredient matches its stack; of() wraps a copy, so later
 * changes to the argument stay unseen.
 */
public interface IItemStack extends IIngredient {
    ItemStack getImmutableInternal();

    @Override
    default Ingredient asVanillaIngredient() {
        return Ingredient.of(getImmutableInternal());
    }

    static IItemStack of(ItemStack stack) {
        ItemStack copy = stack.copy();
        return () -> copy;
    }
}

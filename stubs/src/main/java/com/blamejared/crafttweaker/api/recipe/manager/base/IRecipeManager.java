// Stand-in for CraftTweaker's IRecipeManager: plain, written from this mod's calls.
package com.blamejared.crafttweaker.api.recipe.manager.base;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeType;

public interface IRecipeManager<T extends Recipe<?>> {
    RecipeType<T> getRecipeType();

    /** Script recipe names live in the crafttweaker namespace. */
    default ResourceLocation fixRecipeId(String name) {
        return ResourceLocation.fromNamespaceAndPath("crafttweaker", name);
    }

    default RecipeHolder<T> createHolder(ResourceLocation id, T recipe) {
        return new RecipeHolder<>(id, recipe);
    }
}

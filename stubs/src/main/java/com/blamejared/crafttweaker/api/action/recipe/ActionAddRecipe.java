// Stand-in for CraftTweaker's ActionAddRecipe: plain, written from this mod's calls.
package com.blamejared.crafttweaker.api.action.recipe;

import com.blamejared.crafttweaker.api.StandInCraftTweaker;
import com.blamejared.crafttweaker.api.action.base.IAction;
import com.blamejared.crafttweaker.api.recipe.manager.base.IRecipeManager;

import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeHolder;

/** Adds the recipe to the stand-in's list of script recipes (StandInCraftTweaker.RECIPES). */
public class ActionAddRecipe<T extends Recipe<?>> implements IAction {
    private final IRecipeManager<? super T> manager;
    private final RecipeHolder<T> holder;

    public ActionAddRecipe(IRecipeManager<? super T> manager, RecipeHolder<T> holder) {
        this.manager = manager;
        this.holder = holder;
    }

    public RecipeHolder<T> holder() {
        return holder;
    }

    @Override
    public void apply() {
        StandInCraftTweaker.RECIPES.add(holder);
    }

    @Override
    public String describe() {
        return "Adding " + holder.id() + " to " + manager.getClass().getSimpleName();
    }
}

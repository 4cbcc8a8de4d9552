// Stand-in for CraftTweaker's IIngredient: plain, written from this mod's calls.
package com.blamejared.crafttweaker.api.ingredient;

import net.minecraft.world.item.crafting.Ingredient;

public interface IIngredient {
    Ingredient asVanillaIngredient();
}

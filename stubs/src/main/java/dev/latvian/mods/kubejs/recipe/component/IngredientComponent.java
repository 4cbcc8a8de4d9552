// Stand-in for KubeJS's IngredientComponent: plain, written from this mod's calls.
package dev.latvian.mods.kubejs.recipe.component;

import net.minecraft.world.item.crafting.Ingredient;

public final class IngredientComponent {
    public static final RecipeComponent<Ingredient> INGREDIENT = () -> Ingredient.class;

    private IngredientComponent() {}
}

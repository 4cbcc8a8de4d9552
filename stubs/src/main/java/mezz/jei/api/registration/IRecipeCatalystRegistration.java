// Stand-in for JEI's IRecipeCatalystRegistration: plain, written from this mod's calls.
package mezz.jei.api.registration;

import mezz.jei.api.recipe.RecipeType;

import net.minecraft.world.item.ItemStack;

public interface IRecipeCatalystRegistration {
    void addRecipeCatalyst(ItemStack catalyst, RecipeType<?>... recipeTypes);

    void addRecipeCatalysts(RecipeType<?> recipeType, ItemStack... catalysts);
}

/*
 * Exposes crushing recipes to CraftTweaker scripts as mods.quintessence.Crushing, with a script
 * global bound to the single instance. A script's addRecipe call builds a Crushing recipe from the
 * script ingredient turned into a vanilla one, an immutable copy of the result and a clamped
 * bonus. It wraps the recipe in a holder under the fixed-up id and hands it to CraftTweaker's
 * add-recipe action. getRecipeType ties this manager to the registered crushing type.
 */
package dev.zendera.quintessence.compat.crafttweaker;

import com.blamejared.crafttweaker.api.CraftTweakerAPI;
import com.blamejared.crafttweaker.api.action.recipe.ActionAddRecipe;
import com.blamejared.crafttweaker.api.annotation.ZenRegister;
import com.blamejared.crafttweaker.api.ingredient.IIngredient;
import com.blamejared.crafttweaker.api.item.IItemStack;
import com.blamejared.crafttweaker.api.recipe.manager.base.IRecipeManager;

import dev.zendera.quintessence.magic.forge.Crushing;
import dev.zendera.quintessence.registry.QRecipes;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.crafting.RecipeType;

import org.openzen.zencode.java.ZenCodeGlobals;
import org.openzen.zencode.java.ZenCodeType;

@ZenRegister
@ZenCodeType.Name("mods.quintessence.Crushing")
public class CrushingManager implements IRecipeManager<Crushing> {
    @ZenCodeGlobals.Global("quintessenceCrushing")
    public static final CrushingManager INSTANCE = new CrushingManager();

    private CrushingManager() {}

    @ZenCodeType.Method
    public void addRecipe(String name, IItemStack result, IIngredient input, @ZenCodeType.OptionalInt int bonus) {
        ResourceLocation id = fixRecipeId(name);
        Crushing recipe = new Crushing(input.asVanillaIngredient(), result.getImmutableInternal(),
                Math.max(0, Math.min(64, bonus)));
        CraftTweakerAPI.apply(new ActionAddRecipe(this, createHolder(id, recipe)));
    }

    @Override
    public RecipeType<Crushing> getRecipeType() {
        return QRecipes.CRUSHING.get();
    }
}

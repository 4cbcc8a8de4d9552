// Stand-in for EMI's SlotWidget: plain, written from this mod's calls.
package dev.emi.emi.api.widget;

import dev.emi.emi.api.recipe.EmiRecipe;
import dev.emi.emi.api.stack.EmiIngredient;

/**
 * The stub only stores what it is given and draws nothing, whereas EMI's SlotWidget is a widget
 * that renders its slot and stack.
 */
public class SlotWidget {
    public final EmiIngredient stack;
    public final int x;
    public final int y;
    public boolean catalyst;
    public EmiRecipe recipe;

    public SlotWidget(EmiIngredient stack, int x, int y) {
        this.stack = stack;
        this.x = x;
        this.y = y;
    }

    public SlotWidget catalyst(boolean catalyst) {
        this.catalyst = catalyst;
        return this;
    }

    public SlotWidget recipeContext(EmiRecipe recipe) {
        this.recipe = recipe;
        return this;
    }
}

// Stand-in for EMI's EmiInfoRecipe: plain, written from this mod's calls.
package dev.emi.emi.api.recipe;

import dev.emi.emi.api.stack.EmiIngredient;
import dev.emi.emi.api.stack.EmiStack;
import dev.emi.emi.api.widget.WidgetHolder;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

/** A page of text about some stacks. */
public class EmiInfoRecipe implements EmiRecipe {
    public static final EmiRecipeCategory INFO =
            new EmiRecipeCategory(ResourceLocation.fromNamespaceAndPath("emi", "info"), null);

    private final List<EmiIngredient> stacks;
    private final List<Component> text;
    private final ResourceLocation id;

    public EmiInfoRecipe(List<EmiIngredient> stacks, List<Component> text, ResourceLocation id) {
        this.stacks = stacks;
        this.text = text;
        this.id = id;
    }

    public List<Component> getText() {
        return text;
    }

    @Override public EmiRecipeCategory getCategory() { return INFO; }
    @Override public ResourceLocation getId() { return id; }
    @Override public List<EmiIngredient> getInputs() { return stacks; }
    @Override public List<EmiStack> getOutputs() { return List.of(); }
    @Override public int getDisplayWidth() { return 125; }
    @Override public int getDisplayHeight() { return 18 + 10 * text.size(); }

    /**
     * Only the slots are placed, 18 apart in one row, whereas EMI's info recipe also draws its
     * text.
     */
    @Override
    public void addWidgets(WidgetHolder widgets) {
        int x = 0;
        for (EmiIngredient stack : stacks) {
            widgets.addSlot(stack, x, 0);
            x += 18;
        }
    }
}

// Stand-in for EMI's host part (StandInEmi): plain, written from this mod's calls.
package dev.emi.emi.api;

import dev.emi.emi.api.recipe.EmiRecipe;
import dev.emi.emi.api.recipe.EmiRecipeCategory;
import dev.emi.emi.api.render.EmiTexture;
import dev.emi.emi.api.stack.Comparison;
import dev.emi.emi.api.stack.EmiIngredient;
import dev.emi.emi.api.stack.EmiStack;
import dev.emi.emi.api.widget.SlotWidget;
import dev.emi.emi.api.widget.WidgetHolder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import net.minecraft.client.Minecraft;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.crafting.RecipeManager;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import net.neoforged.fml.loading.StandInLoader;

public final class StandInEmi {
    private static final Logger LOG = LoggerFactory.getLogger("emi");

    public record Texture(EmiTexture texture, int x, int y) {}

    public record Text(FormattedCharSequence text, int x, int y, int color, boolean shadow) {}

    /** What a recipe put on its page. */
    public static final class Widgets implements WidgetHolder {
        public final List<SlotWidget> slots = new ArrayList<>();
        public final List<Texture> textures = new ArrayList<>();
        public final List<Text> texts = new ArrayList<>();

        @Override public SlotWidget addSlot(EmiIngredient stack, int x, int y) {
            SlotWidget slot = new SlotWidget(stack, x, y);
            slots.add(slot);
            return slot;
        }

        @Override public void addTexture(EmiTexture texture, int x, int y) { textures.add(new Texture(texture, x, y)); }

        @Override public void addText(FormattedCharSequence text, int x, int y, int color, boolean shadow) {
            texts.add(new Text(text, x, y, color, shadow));
        }
    }

    public static final List<EmiPlugin> PLUGINS = new ArrayList<>();
    public static final List<EmiRecipeCategory> CATEGORIES = new ArrayList<>();
    public static final Map<EmiRecipeCategory, List<EmiIngredient>> WORKSTATIONS = new LinkedHashMap<>();
    public static final List<EmiRecipe> RECIPES = new ArrayList<>();
    public static final List<Predicate<EmiStack>> REMOVED = new ArrayList<>();
    public static final Map<Object, Comparison> COMPARISONS = new LinkedHashMap<>();
    public static final List<Throwable> ERRORS = new ArrayList<>();

    private StandInEmi() {}

    /**
     * Runs every @EmiEntrypoint when "emi" is named in stand-in.mods, with the client level's recipes
     * (or the server's when no client level exists); calling it again starts over.
     */
    public static void load() {
        if (!Arrays.asList(System.getProperty("stand-in.mods", "").split(",")).contains("emi")) return;
        for (Collection<?> c : List.of(PLUGINS, CATEGORIES, RECIPES, REMOVED, ERRORS)) c.clear();
        WORKSTATIONS.clear();
        COMPARISONS.clear();
        RecipeManager recipes = Minecraft.getInstance().level != null
                ? Minecraft.getInstance().level.getRecipeManager()
                : ServerLifecycleHooks.getCurrentServer() != null ? ServerLifecycleHooks.getCurrentServer().getRecipeManager() : null;
        if (recipes == null) {
            LOG.warn("EMI plugins not run: no recipes are loaded yet");
            return;
        }
        EmiRegistry registry = new EmiRegistry() {
            @Override public RecipeManager getRecipeManager() { return recipes; }
            @Override public void addCategory(EmiRecipeCategory category) { CATEGORIES.add(category); }
            @Override public void addWorkstation(EmiRecipeCategory category, EmiIngredient workstation) {
                WORKSTATIONS.computeIfAbsent(category, k -> new ArrayList<>()).add(workstation);
            }
            @Override public void addRecipe(EmiRecipe recipe) { RECIPES.add(recipe); }
            @Override public void removeEmiStacks(Predicate<EmiStack> predicate) { REMOVED.add(predicate); }
            @Override public void setDefaultComparison(Object key, Comparison comparison) { COMPARISONS.put(key, comparison); }
        };
        for (Class<?> c : StandInLoader.annotated(EmiEntrypoint.class)) {
            try {
                EmiPlugin plugin = (EmiPlugin) c.getDeclaredConstructor().newInstance();
                PLUGINS.add(plugin);
                plugin.register(registry);
            } catch (ReflectiveOperationException | RuntimeException | LinkageError e) {
                ERRORS.add(e);
                LOG.error("EMI plugin {} failed", c.getName(), e);
            }
        }
    }

    public static boolean hidden(EmiStack stack) {
        return REMOVED.stream().anyMatch(p -> p.test(stack));
    }

    public static Widgets widgets(EmiRecipe recipe) {
        Widgets widgets = new Widgets();
        recipe.addWidgets(widgets);
        return widgets;
    }
}

// Stand-in for EMI's host part (StandInEmi): plain, written from this mod's calls.
package dev.emi.emi.api;

import dev.emi.emi.api.recipe.EmiRecipe;
import dev.emi.emi.api.recipe.EmiRecipeCategory;
import dev.emi.emi.api.stack.Comparison;
import dev.emi.emi.api.stack.EmiIngredient;
import dev.emi.emi.api.stack.EmiStack;

import java.util.ArrayList;
import java.util.Collection;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import net.minecraft.client.Minecraft;
import net.minecraft.world.item.crafting.RecipeManager;
import net.neoforged.fml.ModList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import net.neoforged.fml.loading.StandInLoader;

public final class StandInEmi {
    private static final Logger LOG = LoggerFactory.getLogger("emi");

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
     * (the client has joined a world); calling it again starts over.
     */
    public static void load() {
        if (!ModList.get().isLoaded("emi")) return;
        for (Collection<?> c : List.of(PLUGINS, CATEGORIES, RECIPES, REMOVED, ERRORS)) c.clear();
        WORKSTATIONS.clear();
        COMPARISONS.clear();
        RecipeManager recipes = Minecraft.getInstance().level.getRecipeManager();
        // This registry only records what plugins hand it, so removed-stack predicates,
        // workstations and default comparisons are kept here and never applied to any stack,
        // whereas EMI acts on them.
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
}

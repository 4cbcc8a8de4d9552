// Stand-in for JEI's host part (StandInJei): plain, written from this mod's calls.
package mezz.jei.api;

import mezz.jei.api.gui.drawable.IDrawable;
import mezz.jei.api.helpers.IGuiHelper;
import mezz.jei.api.ingredients.IIngredientType;
import mezz.jei.api.ingredients.subtypes.IIngredientSubtypeInterpreter;
import mezz.jei.api.recipe.RecipeType;
import mezz.jei.api.recipe.category.IRecipeCategory;
import mezz.jei.api.registration.IRecipeCatalystRegistration;
import mezz.jei.api.registration.IRecipeCategoryRegistration;
import mezz.jei.api.registration.IRecipeRegistration;
import mezz.jei.api.registration.ISubtypeRegistration;
import mezz.jei.api.runtime.IIngredientManager;

import java.util.ArrayList;
import java.util.Collection;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.fml.ModList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import net.neoforged.fml.loading.StandInLoader;

public final class StandInJei {
    private static final Logger LOG = LoggerFactory.getLogger("jei");

    /**
     * Only carries the item and a fixed size, and draws nothing; JEI's drawables render what they
     * show.
     */
    public record ItemDrawable(ItemStack stack) implements IDrawable {
        @Override public int getWidth() { return 16; }
        @Override public int getHeight() { return 16; }
    }

    public record SlotDrawable() implements IDrawable {
        @Override public int getWidth() { return 18; }
        @Override public int getHeight() { return 18; }
    }

    public record Info(ItemStack stack, List<Component> lines) {}

    public static final List<IModPlugin> PLUGINS = new ArrayList<>();
    public static final Map<Item, IIngredientSubtypeInterpreter<ItemStack>> SUBTYPES = new LinkedHashMap<>();
    public static final List<IRecipeCategory<?>> CATEGORIES = new ArrayList<>();
    public static final Map<RecipeType<?>, List<Object>> RECIPES = new LinkedHashMap<>();
    public static final Map<RecipeType<?>, List<ItemStack>> CATALYSTS = new LinkedHashMap<>();
    public static final List<Info> INFO = new ArrayList<>();
    public static final List<Object> HIDDEN = new ArrayList<>();
    public static final List<Throwable> ERRORS = new ArrayList<>();

    private StandInJei() {}

    /** Runs every @JeiPlugin when "jei" is named in stand-in.mods; calling it again starts over. */
    public static void load() {
        if (!ModList.get().isLoaded("jei")) return;
        for (Collection<?> c : List.of(PLUGINS, CATEGORIES, INFO, HIDDEN, ERRORS)) c.clear();
        SUBTYPES.clear();
        RECIPES.clear();
        CATALYSTS.clear();
        for (Class<?> c : StandInLoader.annotated(JeiPlugin.class)) {
            try {
                PLUGINS.add((IModPlugin) c.getDeclaredConstructor().newInstance());
            } catch (ReflectiveOperationException | RuntimeException | LinkageError e) {
                fail(c.getName(), e);
            }
        }
        IGuiHelper gui = new IGuiHelper() {
            @Override public IDrawable getSlotDrawable() { return new SlotDrawable(); }
            @Override public IDrawable createDrawableItemStack(ItemStack stack) { return new ItemDrawable(stack); }
        };
        IIngredientManager ingredients = new IIngredientManager() {
            @Override public <V> void removeIngredientsAtRuntime(IIngredientType<V> type, Collection<V> removed) {
                // Removed ingredients are only recorded in HIDDEN here; JEI takes them out of its
                // ingredient list.
                HIDDEN.addAll(removed);
            }
        };
        ISubtypeRegistration subtypes = SUBTYPES::put;
        IRecipeCategoryRegistration categories = new IRecipeCategoryRegistration() {
            @Override public mezz.jei.api.helpers.IJeiHelpers getJeiHelpers() { return () -> gui; }
            @Override public void addRecipeCategories(IRecipeCategory<?>... added) { CATEGORIES.addAll(List.of(added)); }
        };
        IRecipeRegistration recipes = new IRecipeRegistration() {
            @Override public IIngredientManager getIngredientManager() { return ingredients; }
            @Override public <T> void addRecipes(RecipeType<T> type, List<T> added) {
                RECIPES.computeIfAbsent(type, t -> new ArrayList<>()).addAll(added);
            }
            @Override public void addItemStackInfo(ItemStack stack, Component... lines) { INFO.add(new Info(stack, List.of(lines))); }
        };
        IRecipeCatalystRegistration catalysts = new IRecipeCatalystRegistration() {
            @Override public void addRecipeCatalyst(ItemStack catalyst, RecipeType<?>... types) {
                for (RecipeType<?> type : types) addRecipeCatalysts(type, catalyst);
            }
            @Override public void addRecipeCatalysts(RecipeType<?> type, ItemStack... added) {
                CATALYSTS.computeIfAbsent(type, t -> new ArrayList<>()).addAll(List.of(added));
            }
        };
        // The plugins are run in four passes over all of them, in this order, and failures are
        // logged in ERRORS; JEI has further registration steps and runtime callbacks that this
        // host never calls.
        for (IModPlugin p : PLUGINS) run(p, () -> p.registerItemSubtypes(subtypes));
        for (IModPlugin p : PLUGINS) run(p, () -> p.registerCategories(categories));
        for (IModPlugin p : PLUGINS) run(p, () -> p.registerRecipes(recipes));
        for (IModPlugin p : PLUGINS) run(p, () -> p.registerRecipeCatalysts(catalysts));
    }

    private static void run(IModPlugin plugin, Runnable step) {
        try {
            step.run();
        } catch (RuntimeException | LinkageError e) {
            fail(plugin.getClass().getName(), e);
        }
    }

    private static void fail(String plugin, Throwable e) {
        ERRORS.add(e);
        LOG.error("JEI plugin {} failed", plugin, e);
    }
}

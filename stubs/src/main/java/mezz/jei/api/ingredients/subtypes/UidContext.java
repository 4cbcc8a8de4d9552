// Stand-in for JEI's UidContext: plain, written from this mod's calls.
package mezz.jei.api.ingredients.subtypes;

public enum UidContext {
    Ingredient,
    Recipe
}

// Stand-in for JEI's IIngredientManager: plain, written from this mod's calls.
package mezz.jei.api.runtime;

import mezz.jei.api.ingredients.IIngredientType;

import java.util.Collection;

public interface IIngredientManager {
    <V> void removeIngredientsAtRuntime(IIngredientType<V> type, Collection<V> ingredients);
}

// Stand-in for JEI's IIngredientSubtypeInterpreter: plain, written from this mod's calls.
package mezz.jei.api.ingredients.subtypes;

@FunctionalInterface
public interface IIngredientSubtypeInterpreter<T> {
    String apply(T ingredient, UidContext context);
}

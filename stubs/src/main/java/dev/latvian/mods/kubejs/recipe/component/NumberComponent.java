// Stand-in for KubeJS's NumberComponent: plain, written from this mod's calls.
package dev.latvian.mods.kubejs.recipe.component;

public final class NumberComponent {
    public static final RecipeComponent<Integer> NON_NEGATIVE_INT = () -> Integer.class;

    private NumberComponent() {}
}

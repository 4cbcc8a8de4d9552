// Stand-in for KubeJS's RecipeKey: plain, written from this mod's calls.
package dev.latvian.mods.kubejs.recipe;

import dev.latvian.mods.kubejs.recipe.component.RecipeComponent;

/** A named field of a recipe schema; optional ones carry their default. */
public final class RecipeKey<T> {
    public enum Role { INPUT, OUTPUT, OTHER }

    public final RecipeComponent<T> component;
    public final String name;
    public final Role role;
    public T optional;
    public boolean isOptional;

    public RecipeKey(RecipeComponent<T> component, String name, Role role) {
        this.component = component;
        this.name = name;
        this.role = role;
    }

    public RecipeKey<T> optional(T value) {
        this.optional = value;
        this.isOptional = true;
        return this;
    }
}

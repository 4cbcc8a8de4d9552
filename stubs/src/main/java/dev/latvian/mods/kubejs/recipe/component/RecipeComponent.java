// Stand-in for KubeJS's RecipeComponent: plain, written from this mod's calls.
package dev.latvian.mods.kubejs.recipe.component;

import dev.latvian.mods.kubejs.recipe.RecipeKey;

public interface RecipeComponent<T> {
    Class<?> typeClass();

    default RecipeKey<T> inputKey(String name) {
        return new RecipeKey<>(this, name, RecipeKey.Role.INPUT);
    }

    default RecipeKey<T> outputKey(String name) {
        return new RecipeKey<>(this, name, RecipeKey.Role.OUTPUT);
    }

    default RecipeKey<T> otherKey(String name) {
        return new RecipeKey<>(this, name, RecipeKey.Role.OTHER);
    }
}

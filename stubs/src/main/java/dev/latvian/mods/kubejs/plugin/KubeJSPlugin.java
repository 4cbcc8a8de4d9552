// Stand-in for KubeJS's KubeJSPlugin: plain, written from this mod's calls.
package dev.latvian.mods.kubejs.plugin;

import dev.latvian.mods.kubejs.event.EventGroupRegistry;
import dev.latvian.mods.kubejs.recipe.schema.RecipeSchemaRegistry;
import dev.latvian.mods.kubejs.script.BindingRegistry;

public interface KubeJSPlugin {
    default void init() {}

    default void registerEvents(EventGroupRegistry registry) {}

    default void registerBindings(BindingRegistry bindings) {}

    default void registerRecipeSchemas(RecipeSchemaRegistry registry) {}
}

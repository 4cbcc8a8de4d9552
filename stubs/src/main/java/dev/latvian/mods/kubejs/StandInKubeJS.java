// Stand-in for KubeJS's host part (StandInKubeJS): plain, written from this mod's calls.
package dev.latvian.mods.kubejs;

import dev.latvian.mods.kubejs.event.EventGroup;
import dev.latvian.mods.kubejs.plugin.KubeJSPlugin;
import dev.latvian.mods.kubejs.recipe.schema.RecipeSchema;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.neoforged.fml.ModList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class StandInKubeJS {
    private static final Logger LOG = LoggerFactory.getLogger("kubejs");

    public static final List<KubeJSPlugin> PLUGINS = new ArrayList<>();
    public static final Map<String, EventGroup> EVENT_GROUPS = new LinkedHashMap<>();
    public static final Map<String, Object> BINDINGS = new LinkedHashMap<>();
    public static final Map<ResourceLocation, RecipeSchema> RECIPE_SCHEMAS = new LinkedHashMap<>();
    public static final List<Throwable> ERRORS = new ArrayList<>();

    private StandInKubeJS() {}

    /**
     * When "kubejs" is named in stand-in.mods, reads every kubejs.plugins.txt on the class path (one
     * class name per line, first word; '#' starts a comment), then runs init, registerEvents,
     * registerBindings and registerRecipeSchemas on each plugin in turn.
     */
    public static void load() {
        if (!ModList.get().isLoaded("kubejs")) return;
        for (Collection<?> c : List.of(PLUGINS, ERRORS)) c.clear();
        EVENT_GROUPS.clear();
        BINDINGS.clear();
        RECIPE_SCHEMAS.clear();
        try {
            ClassLoader loader = StandInKubeJS.class.getClassLoader();
            for (URL url : Collections.list(loader.getResources("kubejs.plugins.txt"))) {
                try (BufferedReader reader = new BufferedReader(new InputStreamReader(url.openStream(), StandardCharsets.UTF_8))) {
                    for (String line : reader.lines().toList()) {
                        line = line.replaceAll("#.*", "").trim();
                        if (line.isEmpty()) continue;
                        // Only the first word is kept and the rest of the line is ignored, whereas
                        // KubeJS reads further words as mod ids the plugin needs and skips the
                        // plugin when one of them is not loaded.
                        String name = line.split("\\s+")[0];
                        PLUGINS.add((KubeJSPlugin) Class.forName(name, true, loader).getDeclaredConstructor().newInstance());
                    }
                }
            }
        } catch (Exception | LinkageError e) {
            fail("kubejs.plugins.txt", e);
        }
        for (KubeJSPlugin p : PLUGINS) run(p, p::init);
        for (KubeJSPlugin p : PLUGINS) run(p, () -> p.registerEvents(group -> EVENT_GROUPS.put(group.name, group)));
        for (KubeJSPlugin p : PLUGINS) run(p, () -> p.registerBindings(BINDINGS::put));
        for (KubeJSPlugin p : PLUGINS) run(p, () -> p.registerRecipeSchemas(RECIPE_SCHEMAS::put));
    }

    private static void run(KubeJSPlugin plugin, Runnable step) {
        try {
            step.run();
        } catch (RuntimeException | LinkageError e) {
            fail(plugin.getClass().getName(), e);
        }
    }

    private static void fail(String what, Throwable e) {
        ERRORS.add(e);
        LOG.error("KubeJS plugin {} failed", what, e);
    }
}

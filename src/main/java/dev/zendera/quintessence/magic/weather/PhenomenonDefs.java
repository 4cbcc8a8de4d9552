package dev.zendera.quintessence.magic.weather;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

import dev.zendera.quintessence.core.Quintessence;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.util.profiling.ProfilerFiller;

/**
 * The phenomenon registry: a reload listener over
 * data/&lt;namespace&gt;/quintessence/phenomena/&lt;id&gt;.json, so a
 * modpack owner retunes the year without touching the code. A malformed
 * file logs an error and leaves that phenomenon on its defaults.
 */
public final class PhenomenonDefs extends SimpleJsonResourceReloadListener {
    /**
     * Volatile, so readers on any thread see a complete map once it is swapped in.
     */
    private static volatile Map<Phenomenon, PhenomenonDef> current = defaults();

    public PhenomenonDefs() {
        super(new Gson(), "quintessence/phenomena");
    }

    private static Map<Phenomenon, PhenomenonDef> defaults() {
        // Every phenomenon gets an entry, so get() never returns null.
        var map = new EnumMap<Phenomenon, PhenomenonDef>(Phenomenon.class);
        for (var p : Phenomenon.values()) map.put(p, PhenomenonDef.defaults(p));
        return map;
    }

    /** The tuning in force for {@code p} (its file's values, else the built-in defaults). */
    public static PhenomenonDef get(Phenomenon p) {
        return current.get(p);
    }

    /** Every phenomenon and its tuning. */
    public static Map<Phenomenon, PhenomenonDef> all() {
        // The map in force; a reload swaps in a new one instead of changing this one.
        return current;
    }

    @Override
    protected void apply(Map<ResourceLocation, JsonElement> files,
            ResourceManager manager, ProfilerFiller profiler) {
        // Starting from defaults means a phenomenon without a file, or whose file was removed,
        // returns to its built-in tuning.
        var map = defaults();
        int loaded = 0;
        for (var e : files.entrySet()) {
            // Only the path is matched, so files of the same id in different namespaces target one
            // phenomenon and the last applied wins.
            var p = Phenomenon.byId(e.getKey().getPath());
            if (p == null) {
                Quintessence.LOG.warn("Quintessence: {} is not a known phenomenon, ignored", e.getKey());
                continue;
            }
            try {
                map.put(p, PhenomenonDef.parse(p, e.getValue().getAsJsonObject()));
                loaded++;
            } catch (RuntimeException ex) {
                Quintessence.LOG.error("Quintessence: bad phenomenon file {}: {} - using the defaults",
                        e.getKey(), ex.getMessage());
            }
        }
        // one volatile swap at the end: a reload that breaks halfway through
        // never leaves a half-filled map in front
        current = map;
        Quintessence.LOG.info("Quintessence: loaded {} phenomenon definitions", loaded);
    }
}

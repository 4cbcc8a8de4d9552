// Stand-in for Minecraft's TagLoader: plain, written from this mod's calls.
package net.minecraft.tags;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.neoforged.neoforge.common.Tags;

/** Reads {@code data/<ns>/tags/<registry dir>/<path>.json} and binds the tags to each registry. */
public final class TagLoader {
    /** Vanilla tag contents the host needs while vanilla data is not on the classpath. */
    private static final Map<TagKey<?>, List<String>> VANILLA = Map.of(
            DamageTypeTags.BYPASSES_INVULNERABILITY, List.of("minecraft:generic_kill", "minecraft:out_of_world"),
            DamageTypeTags.BYPASSES_RESISTANCE, List.of("minecraft:generic_kill", "minecraft:out_of_world"),
            DamageTypeTags.IS_EXPLOSION, List.of("minecraft:explosion", "minecraft:player_explosion"),
            DamageTypeTags.IS_FIRE, List.of("minecraft:in_fire", "minecraft:on_fire", "minecraft:lava"),
            FluidTags.WATER, List.of("minecraft:water", "minecraft:flowing_water"),
            FluidTags.LAVA, List.of("minecraft:lava", "minecraft:flowing_lava"),
            EntityTypeTags.UNDEAD, List.of("minecraft:skeleton", "minecraft:wither_skeleton", "minecraft:zombie", "minecraft:wither"),
            Tags.EntityTypes.BOSSES, List.of("minecraft:ender_dragon", "minecraft:wither"));

    private TagLoader() {
    }

    public static void loadAll(ResourceManager manager, RegistryAccess access) {
        access.registries().forEach(e -> load(manager, e.value()));
    }

    public static <T> void load(ResourceManager manager, Registry<T> registry) {
        String dir = Registries.tagsDirPath(registry.key());
        Map<ResourceLocation, List<String>> raw = new LinkedHashMap<>();
        // The listed vanilla tags are seeded before any file is read, so a pack file with the same
        // id adds to these entries unless it sets replace.
        VANILLA.forEach((tag, values) -> {
            if (tag.registry() == registry.key()) raw.put(tag.location(), new ArrayList<>(values));
        });
        manager.listResourceStacks(dir, id -> id.getPath().endsWith(".json")).forEach((file, stack) -> {
            String path = file.getPath();
            ResourceLocation id = ResourceLocation.fromNamespaceAndPath(file.getNamespace(),
                    path.substring(dir.length() + 1, path.length() - ".json".length()));
            List<String> entries = raw.computeIfAbsent(id, k -> new ArrayList<>());
            for (Resource r : stack) {
                JsonObject json = read(r);
                if (json.has("replace") && json.get("replace").getAsBoolean()) entries.clear();
                for (JsonElement v : json.getAsJsonArray("values")) {
                    // The object form keeps only its id; Minecraft also reads a required flag
                    // there, which this loader ignores.
                    entries.add(v.isJsonObject() ? v.getAsJsonObject().get("id").getAsString() : v.getAsString());
                }
            }
        });
        Map<ResourceLocation, Set<Holder<T>>> resolved = new HashMap<>();
        Map<TagKey<T>, List<Holder<T>>> tags = new LinkedHashMap<>();
        for (ResourceLocation id : raw.keySet()) {
            tags.put(TagKey.create(registry.key(), id), new ArrayList<>(resolve(id, raw, registry, resolved, new LinkedHashSet<>())));
        }
        registry.bindTags(tags);
    }

    private static <T> Set<Holder<T>> resolve(ResourceLocation id, Map<ResourceLocation, List<String>> raw, Registry<T> registry,
                                              Map<ResourceLocation, Set<Holder<T>>> done, Set<ResourceLocation> visiting) {
        Set<Holder<T>> cached = done.get(id);
        if (cached != null) return cached;
        Set<Holder<T>> out = new LinkedHashSet<>();
        if (!visiting.add(id)) return out;
        for (String entry : raw.getOrDefault(id, List.of())) {
            if (entry.startsWith("#")) {
                out.addAll(resolve(ResourceLocation.parse(entry.substring(1)), raw, registry, done, visiting));
            } else {
                // An id with no registry entry is skipped silently, while Minecraft logs required
                // but missing references as an error and leaves that tag out.
                registry.getHolder(ResourceLocation.parse(entry)).ifPresent(out::add);
            }
        }
        done.put(id, out);
        return out;
    }

    private static JsonObject read(Resource r) {
        try (Reader reader = r.openAsReader()) {
            return JsonParser.parseReader(reader).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}

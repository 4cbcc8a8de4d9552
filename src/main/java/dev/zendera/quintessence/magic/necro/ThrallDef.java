/*
 * Defines, per entity type, how a mob can be bound as a thrall, loaded from the datapack registry
 * through CODEC. Lookups by entity id go through an index built lazily, once for each registry
 * instance, from all entries of that registry. The index maps each mob id to a single definition
 * and is cached for later calls. The static lookup is synchronized, so concurrent first lookups
 * build one index and share the cache.
 */
package dev.zendera.quintessence.magic.necro;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import dev.zendera.quintessence.registry.QDatapackRegistries;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.WeakHashMap;

import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;

/**
 * Datapack-defined thrall binding for one entity type: soul cost, bestiary requirement, slots,
 * health and damage multipliers and reserve.
 */
public record ThrallDef(ResourceLocation entity, int souls, int bestiary, int slots,
                        double health, double damage, double reserve) {

    /**
     * Values outside a range fail decoding instead of being clamped. Missing fields take their
     * defaults, so an entry naming only "entity" gets souls 2, bestiary 10, slots 1, health and
     * damage 1.0, and reserve 0.06.
     */
    public static final Codec<ThrallDef> CODEC = RecordCodecBuilder.create(i -> i.group(
            ResourceLocation.CODEC.fieldOf("entity").forGetter(ThrallDef::entity),
            Codec.intRange(1, 1000).optionalFieldOf("souls", 2).forGetter(ThrallDef::souls),
            Codec.intRange(0, 100_000).optionalFieldOf("bestiary", 10).forGetter(ThrallDef::bestiary),
            Codec.intRange(1, 12).optionalFieldOf("slots", 1).forGetter(ThrallDef::slots),
            Codec.doubleRange(0.1, 10.0).optionalFieldOf("health", 1.0).forGetter(ThrallDef::health),
            Codec.doubleRange(0.1, 10.0).optionalFieldOf("damage", 1.0).forGetter(ThrallDef::damage),
            Codec.doubleRange(0.0, 0.8).optionalFieldOf("reserve", 0.06).forGetter(ThrallDef::reserve)
    ).apply(i, ThrallDef::new));

    /**
     * Keyed weakly by registry instance, so an index built for a replaced registry can be
     * collected. An index is never rebuilt for the same instance.
     */
    private static final Map<Registry<ThrallDef>, Map<ResourceLocation, ThrallDef>> INDEX = new WeakHashMap<>();

    public static Registry<ThrallDef> registry(RegistryAccess access) {
        // Throws if the given access has no thrall registry.
        return access.registryOrThrow(QDatapackRegistries.THRALL);
    }

    /** The binding for this body kind, if any definition names exactly it. */
    public static synchronized Optional<ThrallDef> of(RegistryAccess access, ResourceLocation entity) {
        Registry<ThrallDef> registry = registry(access);
        return Optional.ofNullable(INDEX.computeIfAbsent(registry, r -> {
            Map<ResourceLocation, ThrallDef> map = new HashMap<>();
            for (Map.Entry<ResourceKey<ThrallDef>, ThrallDef> e : r.entrySet()) {
                // "First" follows the registry's entrySet iteration order; later entries for the
                // same mob are ignored.
                map.putIfAbsent(e.getValue().entity(), e.getValue()); // first definition per mob wins
            }
            return map;
        }).get(entity));
    }

    public static Optional<ThrallDef> of(RegistryAccess access, EntityType<?> type) {
        // Converts the type to its registry id and reuses the id-based overload and its index.
        return of(access, BuiltInRegistries.ENTITY_TYPE.getKey(type));
    }
}

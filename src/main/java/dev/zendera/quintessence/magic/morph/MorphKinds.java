/*
 * Works out which movement traits a creature form grants, and caches the result per entity type.
 * When a type carries any of the five morph tags, the tags decide. Otherwise a throwaway entity of
 * that type is created, and flying, swimming and climbing are inferred from its class and move
 * control. reset, called when tags reload, empties the cache.
 */
package dev.zendera.quintessence.magic.morph;

import dev.zendera.quintessence.core.Quintessence;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.registries.Registries;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.FlyingMob;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.control.FlyingMoveControl;
import net.minecraft.world.entity.animal.FlyingAnimal;
import net.minecraft.world.entity.animal.WaterAnimal;
import net.minecraft.world.entity.monster.Spider;
import net.minecraft.world.level.Level;

/**
 * What you gain when you take a creature's shape.
 *
 * <p>Decided by tag when the type is in any morph tag; otherwise inferred from a
 * temporary entity of that type. Results are cached until the tags reload.
 */
public record MorphKinds(boolean flies, boolean swims, boolean climbs, boolean hops) {

    public static final MorphKinds NONE = new MorphKinds(false, false, false, false);

    public static final TagKey<EntityType<?>> FLIES = tag("flies");
    public static final TagKey<EntityType<?>> SWIMS = tag("swims");
    public static final TagKey<EntityType<?>> CLIMBS = tag("climbs");
    public static final TagKey<EntityType<?>> HOPS = tag("hops");
    /** Counts as tagged without granting anything, which skips inference. */
    public static final TagKey<EntityType<?>> WALKS = tag("walks");

    private static TagKey<EntityType<?>> tag(String name) {
        return TagKey.create(Registries.ENTITY_TYPE, Quintessence.id("morph/" + name));
    }

    /**
     * Read and written only inside the synchronized methods of and reset.
     */
    private static final Map<EntityType<?>, MorphKinds> CACHE = new HashMap<>();

    public static synchronized MorphKinds of(Level level, EntityType<?> type) {
        MorphKinds known = CACHE.get(type);
        if (known != null) return known;

        // Membership in any tag, including walks, turns inference off. Hopping comes only from the
        // tag, because inference never changes it.
        boolean tagged = type.is(FLIES) || type.is(SWIMS) || type.is(CLIMBS)
                || type.is(HOPS) || type.is(WALKS);
        boolean flies = type.is(FLIES);
        boolean swims = type.is(SWIMS);
        boolean climbs = type.is(CLIMBS);
        boolean hops = type.is(HOPS);
        // With no level no entity can be made, so an untagged type gets all four traits as false.
        if (!tagged && level != null) {
            try {
                var e = type.create(level);
                if (e instanceof Mob m) {
                    flies = m instanceof FlyingAnimal || m instanceof FlyingMob
                            || m.getMoveControl() instanceof FlyingMoveControl;
                    swims = m instanceof WaterAnimal;
                    climbs = m instanceof Spider;
                }
                // The temporary entity is discarded straight away. If creating it throws, the
                // exception is swallowed and the traits keep their tag values, which are all false
                // here.
                if (e != null) e.discard();
            } catch (RuntimeException ignored) {}
        }
        MorphKinds out = new MorphKinds(flies, swims, climbs, hops);
        // An untagged result computed without a level is not cached, so a later call that has a
        // level can still infer traits.
        if (tagged || level != null) CACHE.put(type, out);
        return out;
    }

    /** Datapacks have changed the tags. */
    public static synchronized void reset() {
        CACHE.clear();
    }
}

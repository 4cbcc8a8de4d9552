package dev.zendera.quintessence.compat.irons;

import dev.zendera.quintessence.core.QConfig;
import dev.zendera.quintessence.core.Quintessence;
import dev.zendera.quintessence.magic.elements.Elements;
import dev.zendera.quintessence.magic.progress.Affinities;
import dev.zendera.quintessence.magic.progress.Progression;

import io.redspace.ironsspellbooks.api.events.SpellOnCastEvent;

import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;

/** Hooks into Iron's Spells casting. */
public final class IronsCompat {

    /**
     * Keys are Iron's school id paths and values are Quintessence element names. Several schools
     * share an element: ender and eldritch both become void.
     */
    private static final Map<String, String> SCHOOLS = Map.of(
            "fire", "fire",
            "ice", "ice",
            "lightning", "lightning",
            "nature", "nature",
            "holy", "radiance",
            "ender", "void",
            "eldritch", "void",
            "blood", "soul",
            "evocation", "aether");

    private IronsCompat() {}

    /**
     * Maps an Iron's school id to a Quintessence element by name. Unknown schools fall back
     * to Aether.
     */
    public static ResourceLocation element(ResourceLocation school) {
        // Only the path is matched, so the namespace is ignored. Any school path not listed,
        // including an empty one, becomes aether.
        return Quintessence.id(SCHOOLS.getOrDefault(school.getPath(), "aether"));
    }

    /** Credits an Iron's cast to the affinity of its school's element and counts it in the stats. */
    public static void onCast(SpellOnCastEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer p)) return;
        ResourceLocation element = element(event.getSchoolType().getId());
        // The credit is the base per-cast affinity scaled by the Iron's multiplier. For example, 2
        // per cast × 0.5 gives 1.
        Affinities.onCast(p, Elements.registry(p.server.registryAccess()), element,
                QConfig.get(QConfig.AFFINITY_PER_CAST) * QConfig.get(QConfig.IRONS_AFFINITY));
        // Each Iron's cast raises both the general cast count and the Iron's-only count.
        Progression.of(p).addStat("casts", 1L);
        Progression.of(p).addStat("irons_casts", 1L);
    }
}

package dev.zendera.quintessence.magic.elements;

import dev.zendera.quintessence.magic.effects.EffectSpec;
import dev.zendera.quintessence.registry.QDatapackRegistries;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.function.Function;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;

/**
 * Queries over the element registry. Bases and hybrids are both elements; a hybrid's
 * components are its constituent bases. Combining elements looks the union of their bases up
 * in a reverse index ({@link #INDEX}) rather than storing any pairing.
 */
public final class Elements {
    private Elements() {}

    public static Registry<Element> registry(RegistryAccess access) {
        // Throws if the element registry is absent from this access.
        return access.registryOrThrow(QDatapackRegistries.ELEMENT);
    }

    public static Optional<Element> get(RegistryAccess access, ResourceLocation id) {
        return registry(access).getOptional(id);
    }

    /**
     * Reverse index from a set of components to the hybrid made of them, memoized per registry.
     * Only hybrids with two to five distinct components are indexed; the first one found wins.
     */
    private static final Map<Registry<Element>, Map<Set<ResourceLocation>, ResourceLocation>> INDEX = new WeakHashMap<>();

    /** The hybrid whose components are the union of {@code a}'s and {@code b}'s bases — or {@code a} itself when both are the same. */
    public static Optional<ResourceLocation> combine(Registry<Element> registry, ResourceLocation a, ResourceLocation b) {
        // Without this check an element combined with itself would go through the index. A base
        // would find nothing, since a one-base set is never indexed. A hybrid could resolve to a
        // different hybrid with the same components that was indexed first.
        if (a.equals(b)) return registry.containsKey(a) ? Optional.of(a) : Optional.empty();
        // Unknown ids count as their own base. For example, the hybrid [fire, water] with earth
        // gives {fire, water, earth}.
        Set<ResourceLocation> union = new HashSet<>(bases(registry, a));
        union.addAll(bases(registry, b));
        // Empty when the union has one base, more than five, or no indexed hybrid has exactly that
        // set.
        return Optional.ofNullable(index(registry).get(union));
    }

    /** The bases an element is made of: itself, or its components (one level — they're bases). */
    public static Set<ResourceLocation> bases(Registry<Element> registry, ResourceLocation id) {
        Element e = registry.get(id);
        // Set.copyOf drops repeated components, so [fire, fire] yields {fire}.
        return e == null || e.components().isEmpty() ? Set.of(id) : Set.copyOf(e.components());
    }

    /** The number of bases an element is made of: 1 for a base, its component count for a hybrid. */
    public static int order(Registry<Element> registry, ResourceLocation reference) {
        // Counts distinct bases, so [fire, fire] has order 1.
        return bases(registry, reference).size();
    }

    /**
     * Synchronized because WeakHashMap is not thread-safe. The index is built once per registry
     * instance and never rebuilt. Weak keys let a discarded registry take its index with it.
     */
    private static synchronized Map<Set<ResourceLocation>, ResourceLocation> index(Registry<Element> registry) {
        return INDEX.computeIfAbsent(registry, r -> {
            Map<Set<ResourceLocation>, ResourceLocation> map = new HashMap<>();
            for (Map.Entry<ResourceKey<Element>, Element> entry : r.entrySet()) {
                List<ResourceLocation> c = entry.getValue().components();
                Set<ResourceLocation> set = Set.copyOf(c);
                // Lists with repeated ids are skipped. putIfAbsent keeps whichever hybrid the
                // registry iterates first.
                if (c.size() >= 2 && c.size() <= 5 && set.size() == c.size()) map.putIfAbsent(set, entry.getKey().location());
            }
            return map;
        });
    }

    /**
     * Whether {@code target} is {@code element} itself or one of its components.
     * An unknown {@code element} matches only exactly.
     */
    public static boolean isOrContains(Registry<Element> registry, ResourceLocation element, ResourceLocation target) {
        if (element.equals(target)) return true;
        // Looks one level down only; components of components are not searched.
        return registry.getOptional(element).map(e -> e.components().contains(target)).orElse(false);
    }

    /**
     * One of {@code id}'s effect columns. A hybrid with entries of its own keeps them; one
     * without inherits its components' entries — one level only. Bases never inherit.
     */
    public static List<EffectSpec> focusEffects(Registry<Element> registry, ResourceLocation id, Function<Element, List<EffectSpec>> which) {
        Element e = registry.get(id);
        if (e == null) return List.of();
        List<EffectSpec> own = which.apply(e);
        // A non-empty own list always wins, and a base returns its own list even when empty.
        if (!own.isEmpty() || !e.isHybrid()) return own;
        List<EffectSpec> out = new ArrayList<>();
        for (ResourceLocation c : e.components()) {
            Element ce = registry.get(c);
            // Entries are concatenated in component order with duplicates kept; unknown components
            // add nothing.
            if (ce != null) out.addAll(which.apply(ce));
        }
        return out;
    }

    public static int color(Registry<Element> registry, ResourceLocation id) {
        // This fallback colour matches Shape.Blend.NEUTRAL.
        return registry.getOptional(id).map(Element::color).orElse(0xB080FF);
    }

    /** The entity's power attribute for an element, plus the average over its components. */
    public static double power(LivingEntity entity, Registry<Element> registry, ResourceLocation element) {
        return attribute(entity, registry, element, true, 0);
    }

    public static double resist(LivingEntity entity, Registry<Element> registry, ResourceLocation element) {
        return attribute(entity, registry, element, false, 0);
    }

    private static double attribute(LivingEntity entity, Registry<Element> registry, ResourceLocation element, boolean power, int depth) {
        Element e = registry.get(element);
        // The depth cap stops components that cycle back to an ancestor; anything deeper adds 0.
        if (e == null || depth > 3) return 0;
        Optional<ResourceLocation> own = power ? e.powerAttribute() : e.resistAttribute();
        double total = 0;
        if (own.isPresent()) {
            Optional<Holder.Reference<Attribute>> holder = BuiltInRegistries.ATTRIBUTE.getHolder(own.get());
            // An attribute id that is unregistered or missing from the entity counts as 0.
            if (holder.isPresent() && entity.getAttributes().hasAttribute(holder.get())) {
                total = entity.getAttributeValue(holder.get());
            }
        }
        // A hybrid adds the average of its components' values to its own.
        List<ResourceLocation> parts = e.components();
        if (parts.isEmpty()) return total;
        double sum = 0;
        for (ResourceLocation part : parts) sum += attribute(entity, registry, part, power, depth + 1);
        // For example, own 2 with components at 4 and 6 gives 2 + (4 + 6) / 2 = 7.
        return total + sum / parts.size();
    }
}

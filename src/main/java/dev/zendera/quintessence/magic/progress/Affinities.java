package dev.zendera.quintessence.magic.progress;

import dev.zendera.quintessence.core.QConfig;
import dev.zendera.quintessence.magic.elements.Element;
import dev.zendera.quintessence.magic.elements.Elements;

import java.util.List;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;

/**
 * Elemental affinity: a player chooses elements into slots; casting an element banks points,
 * and the element's fill is points over {@link QConfig#AFFINITY_MAX}, capped at 1.
 *
 * strength(e) = share(slot) × min(1, points / max), where share is 1.0 for the first slot and
 * {@link QConfig#AFFINITY_SHARE} for the others. {@link Mods} scales mana cost down by up to
 * {@link QConfig#AFFINITY_THRIFT} and cooldown down by up to {@link QConfig#AFFINITY_HASTE}.
 */
public final class Affinities {

    /** The element's fill scaled by its slot's share; zero when the element isn't chosen. */
    public static double strength(Progress p, ResourceLocation element) {
        var chosen = p.affinity().chosen();
        // Unchosen elements give -1 here, and the slot's position decides the share.
        int slot = chosen.indexOf(element);
        if (slot < 0) return 0;
        double share = slot == 0 ? 1.0 : QConfig.get(QConfig.AFFINITY_SHARE);
        // Points past the max don't raise the fill. With 50 points, max 100 and share 0.5,
        // strength is 0.5 × 0.5 = 0.25.
        return share * Math.min(1.0, points(p, element) / QConfig.get(QConfig.AFFINITY_MAX));
    }

    public static float points(Progress p, ResourceLocation element) {
        return p.affinity().points().getOrDefault(element, 0f);
    }

    /** Multipliers for an element, from one strength curve: cooldown × (1 − s·haste), cost × (1 − s·thrift). */
    public record Mods(double mana, double cooldown) {
        public static final Mods NONE = new Mods(1, 1);
    }

    /** The strongest of the element and its components drives the multipliers. */
    public static Mods mods(Progress p, Registry<Element> elements, ResourceLocation element) {
        double s = strength(p, element);
        Element e = elements.get(element);
        // A hybrid can't be chosen, so it only gains from a chosen component. An unregistered
        // element uses just its own strength.
        if (e != null) for (var c : e.components()) s = Math.max(s, strength(p, c));
        // Elements with no strength keep cost and cooldown unchanged.
        if (s <= 0) return Mods.NONE;
        // With s = 0.5 and thrift 0.2, mana cost becomes 1 − 0.1 = 0.9 of normal.
        return new Mods(1 - s * QConfig.get(QConfig.AFFINITY_THRIFT), 1 - s * QConfig.get(QConfig.AFFINITY_HASTE));
    }

    /** Cast banks points into the element, or into its components split evenly. */
    public static void onCast(ServerPlayer player, Registry<Element> elements, ResourceLocation element, double amount) {
        Progress p = Progression.of(player);
        Element e = elements.get(element);
        // Unregistered or component-less elements bank into themselves.
        var shared = e == null || e.components().isEmpty() ? List.of(element) : e.components();
        // Points split evenly: 10 points over two components bank 5 each.
        float each = (float) (amount / shared.size());
        for (var id : shared) {
            float before = points(p, id);
            p.affinity().points().merge(id, each, Float::sum);
            // Only a whole-number change of the percent fill flags the bonuses.
            if (p.affinity().chosen().contains(id) && Math.floor(before / QConfig.get(QConfig.AFFINITY_MAX) * 100)
                    != Math.floor(points(p, id) / QConfig.get(QConfig.AFFINITY_MAX) * 100)) p.markBonusesDirty();
        }
        // Progress is flagged dirty once per cast, after every share is banked.
        p.markDirty();
    }

    /**
     * Choose an element for a slot. Hybrid elements can't be chosen; an element already
     * chosen elsewhere moves to the requested slot.
     */
    public static boolean choose(ServerPlayer player, ResourceLocation element, int slot) {
        if (slot < 0 || slot >= QConfig.get(QConfig.AFFINITY_SLOTS)) return false;
        Registry<Element> reg = Elements.registry(player.level().registryAccess());
        Element def = reg.get(element);
        if (def == null || def.isHybrid()) return false;
        var chosen = Progression.of(player).affinity().chosen();
        // This removes by value, not index. Picks after the old position shift left one slot.
        chosen.remove(element); // already picked elsewhere -> move it to the requested slot
        // A slot past the list's end appends, so the list never has gaps. The element then sits at
        // the end, not at the requested index.
        if (slot < chosen.size()) chosen.set(slot, element); else chosen.add(element);
        while (chosen.size() > QConfig.get(QConfig.AFFINITY_SLOTS)) chosen.remove(chosen.size() - 1);
        Progression.of(player).markBonusesDirty();
        return true;
    }

    public static void clear(ServerPlayer player, int slot) {
        var chosen = Progression.of(player).affinity().chosen();
        if (slot >= 0 && slot < chosen.size()) {
            // Later picks shift down a slot, so the second pick becomes first and takes the full
            // share.
            chosen.remove(slot);
            Progression.of(player).markBonusesDirty();
        }
    }

    private Affinities() {
    }
}

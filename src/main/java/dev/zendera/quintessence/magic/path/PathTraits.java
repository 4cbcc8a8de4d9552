package dev.zendera.quintessence.magic.path;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Traits gated behind mana-path stages, together with the rule for merging
 * overlapping effects (strongest source applies).
 */
public final class PathTraits {
    private PathTraits() {}

    /**
     * Traits unlocked by `path` at `stage`.
     */
    public static Map<String, Double> of(ManaPath path, int stage) {
        // LinkedHashMap keeps keys in the order they are put here. Stages below every threshold
        // return an empty map.
        var out = new LinkedHashMap<String, Double>();
        switch (path) {
            case NATURAL -> {
                // For example, stages 2 and 3 give 0.1, and stage 4 and up give 0.2.
                if (stage >= 2) out.put("healing_power", stage >= 4 ? 0.2 : 0.1);
                if (stage >= 3) out.put("effect_duration", stage >= 4 ? 0.25 : 0.15);
            }
            case BLOOD -> {
                if (stage >= 3) out.put("spell_lifesteal", stage >= 4 ? 0.08 : 0.05);
                if (stage >= 4) out.put("mana_shield", 0.2);
            }
            case TECHNICAL -> {
                if (stage >= 2) out.put("area_power", stage >= 4 ? 0.2 : 0.1);
                if (stage >= 3) out.put("summon_power", stage >= 4 ? 0.25 : 0.15);
                if (stage >= 4) out.put("reservation_efficiency", 0.1);
            }
        }
        return out;
    }

    /** Strongest source applies for overlapping effects: per key, take the max. */
    public static Map<String, Double> strongest(Map<String, Double> base, Map<String, Double> other) {
        // Copies base, so neither input map is changed; base keys come first.
        var out = new LinkedHashMap<>(base);
        // Overlapping values are not summed. For example, 0.1 and 0.2 give 0.2.
        other.forEach((k, v) -> out.merge(k, v, Math::max));
        return out;
    }

    /** Every trait name any path can produce. */
    public static final List<String> ALL = List.of(
            "healing_power", "effect_duration", "spell_lifesteal", "mana_shield",
            "area_power", "summon_power", "reservation_efficiency");
}

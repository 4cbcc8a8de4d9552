package dev.zendera.quintessence.magic.weather;

import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

/**
 * The tuning for one phenomenon: how long it holds, where in the day it
 * opens, how likely it is, which element it belongs to, and the boons it
 * grants. Overridable per phenomenon by datapack
 * (data/&lt;namespace&gt;/quintessence/phenomena/&lt;id&gt;.json).
 *
 * <p>JSON shape (every field optional, missing fields keep the default):
 * <pre>{@code
 * {
 *   "duration_ticks": [6000, 9000],
 *   "fade_ticks": 400,
 *   "start_window": [13500, 18000],
 *   "chance": 0.12,
 *   "element": "quintessence:fire",
 *   "boons": { "quintessence:fire_power": 0.15 }
 * }
 * }</pre>
 *
 * @param minDuration shortest run (ticks)
 * @param maxDuration longest run (ticks)
 * @param fadeTicks   rise/fall bands in ticks
 * @param windowStart first eligible day time (0..23999)
 * @param windowEnd   end of the start window (day time, wrapping)
 * @param chance      roll chance in 0..1
 * @param element     the element of this phenomenon
 * @param boons       the boons (id to magnitude)
 */
public record PhenomenonDef(
        int minDuration, int maxDuration, int fadeTicks,
        int windowStart, int windowEnd, double chance, ResourceLocation element,
        Map<ResourceLocation, Double> boons) {

    public PhenomenonDef {
        // Immutable copy: later changes to the passed map do not reach the record, and a null key
        // or value throws.
        boons = Map.copyOf(boons);
    }

    /** Length of the start window in ticks, accounting for wrap-around (0 for precip). */
    public int windowLength() {
        // Wraps past midnight: start 23000, end 1000 gives 2000. Equal ends give 0, as the
        // precipitation placeholders do.
        return Math.floorMod(windowEnd - windowStart, 24000);
    }

    public static PhenomenonDef parse(Phenomenon p, JsonObject json) {
        var base = defaults(p);
        int fade = json.has("fade_ticks") ? json.get("fade_ticks").getAsInt() : base.fadeTicks;
        if (fade < 1) throw new IllegalArgumentException("fade_ticks must be at least 1");
        int[] duration = pair(json, "duration_ticks", base.minDuration, base.maxDuration);
        // Rejects zero-length runs and reversed ranges.
        if (duration[0] < 1 || duration[1] < duration[0]) {
            throw new IllegalArgumentException("duration_ticks must be [min, max] with 1 <= min <= max");
        }
        int[] window = pair(json, "start_window", base.windowStart, base.windowEnd);
        // Checked before the precipitation override, so a bad window fails even for a kind that
        // ignores it.
        for (int w : window) {
            if (w < 0 || w >= 24000) throw new IllegalArgumentException("start_window values must be day times 0..23999");
        }
        double chance = json.has("chance") ? json.get("chance").getAsDouble() : base.chance;
        if (chance < 0 || chance > 1) throw new IllegalArgumentException("chance must be between 0 and 1");
        var element = json.has("element")
                ? ResourceLocation.parse(json.get("element").getAsString()) : base.element;
        var boons = base.boons;
        if (json.has("boons")) {
            // A boons object replaces the default boons entirely; it is not merged with them.
            boons = new LinkedHashMap<>();
            for (var e : json.getAsJsonObject("boons").entrySet()) {
                boons.put(ResourceLocation.parse(e.getKey()), e.getValue().getAsDouble());
            }
        }
        // precipitation kinds ignore duration and window: they are fixed to the placeholder values
        if (p.precip()) {
            // Applied after validation, so these values never come from the file.
            duration = new int[]{1, 1};
            window = new int[]{0, 0};
        }
        return new PhenomenonDef(duration[0], duration[1], fade, window[0], window[1],
                chance, element, boons);
    }

    private static int[] pair(JsonObject json, String key, int a, int b) {
        if (!json.has(key)) return new int[]{a, b};
        var array = json.getAsJsonArray(key);
        // Exactly two entries, read as [min, max] or [start, end].
        if (array.size() != 2) throw new IllegalArgumentException(key + " must have two numbers");
        return new int[]{array.get(0).getAsInt(), array.get(1).getAsInt()};
    }

    private static ResourceLocation q(String path) {
        return ResourceLocation.fromNamespaceAndPath("quintessence", path);
    }

    // the built-in tuning, and the base a datapack file overrides field by field
    public static PhenomenonDef defaults(Phenomenon p) {
        return switch (p) {
            // Precipitation kinds carry placeholder duration 1..1 and window 0..0, matching what
            // parse forces.
            case MAGIC_STORM -> new PhenomenonDef(1, 1, 600, 0, 0, 0.50,
                    q("air"), Map.of(q("air_power"), 0.15, q("fire_power"), 0.10));
            case BLIZZARD -> new PhenomenonDef(1, 1, 600, 0, 0, 0.35,
                    q("water"), Map.of(q("water_power"), 0.15, q("air_power"), 0.10));
            // Chance 0 keeps fog out of the random roll unless a datapack raises it.
            case FOG -> new PhenomenonDef(6000, 12000, 600, 23000, 1000, 0,
                    q("water"), Map.of(q("water_power"), 0.10));
            case METEOR_SHOWER -> new PhenomenonDef(6000, 9000, 400, 13500, 18000, 0.12,
                    q("fire"), Map.of(q("fire_power"), 0.15, q("earth_power"), 0.10));
            case AURORA -> new PhenomenonDef(7000, 9000, 800, 13000, 15500, 0.06,
                    q("aether"), Map.of(q("aether_power"), 0.20, q("mana_regen"), 2.0));
            case LEY_SURGE -> new PhenomenonDef(6000, 8000, 600, 1000, 4000, 0.12,
                    q("aether"), Map.of(q("mana_regen"), 4.0, q("spell_power"), 0.10));
            case BLOOD_MOON -> new PhenomenonDef(10000, 10500, 400, 12800, 13200, 0.35,
                    q("fire"), Map.of(q("spell_power"), 0.10));
            case FIREFLY_NIGHT -> new PhenomenonDef(4000, 7000, 600, 13200, 16000, 0.30,
                    q("earth"), Map.of());
        };
    }
}

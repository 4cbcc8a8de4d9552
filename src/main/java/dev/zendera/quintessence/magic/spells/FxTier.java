package dev.zendera.quintessence.magic.spells;

/** Casting feedback derived from a spell's magnitude: a size weight, the visual effect tier and
 * a projectile size multiplier, plus packing of a burst's count and size into one float. */
public final class FxTier {
    public static final int MAX_TIER = 4;
    private FxTier() {}

    /** The size weight: damage × (1 + radius/6) × (1 + range/40), negative inputs counted as 0. */
    public static double weight(double damage, double radius, double range) {
        // Example: damage 10, radius 6, range 40 gives 10 × 2 × 2 = 40.
        return Math.max(0, damage)
                * (1 + Math.max(0, radius) / 6.0)
                * (1 + Math.max(0, range) / 40.0);
    }

    /** How many thresholds the weight reaches, plus one for a rare cast that reached any, capped
     * at {@link #MAX_TIER}. */
    public static int tier(double weight, double[] thresholds, boolean rare) {
        int t = 0;
        for (double th : thresholds) {
            if (weight >= th) t++;
        }
        // Example: thresholds {10, 30, 60}, weight 40 and rare give 2 + 1 = 3. A rare cast below
        // every threshold stays at 0.
        return Math.min(MAX_TIER, t + (rare && t > 0 ? 1 : 0));
    }

    /** Projectile size multiplier — a gentle log curve, at least 1, capped at `max`. */
    public static float size(double weight, double max) {
        double base = 10.0;
        // Example: weight 10 gives 1.45, and weight 30 gives 1 + 0.45 × 2 = 1.9.
        double s = 1 + 0.45 * Math.log(1 + Math.max(0, weight) / base) / Math.log(2);
        // A `max` below 1 is treated as 1.
        return (float) Math.max(1, Math.min(Math.max(1, max), s));
    }

    // A burst's count rides as the whole part of the float and its size as the fraction
    // ((size - 1) / 10, capped at 0.49).

    /** Pack a burst's count and size into one float. */
    public static float pack(int count, float size) {
        // Example: pack(3, 2.5f) = 3.15. Sizes at or above 5.9 clamp to the .49 fraction, so the
        // count cannot spill over.
        return count + Math.min(0.49f, Math.max(0f, size - 1f) / 10f);
    }

    /** The count half of a packed burst. */
    public static int unpackCount(float packed) {
        // The small epsilon keeps a value stored just below a whole number from losing one count.
        return (int) Math.floor(packed + 1e-4f);
    }

    /** The size half of a packed burst (1.0 for a whole-number float). */
    public static float unpackSize(float packed) {
        float whole = (float) Math.floor(packed + 1e-4f);
        // Example: 3.15 unpacks to about 2.5, within float rounding.
        return 1f + (packed - whole) * 10f;
    }
}

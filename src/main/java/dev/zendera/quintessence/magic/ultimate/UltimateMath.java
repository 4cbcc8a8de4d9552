package dev.zendera.quintessence.magic.ultimate;

import java.util.ArrayList;
import java.util.List;

/**
 * Pure numbers for the judgement, free of game state.
 */
public final class UltimateMath {
    private static final double HALO_SIZE = 0.35;
    private static final double HALO_HEIGHT = 2.7;

    private UltimateMath() {}

    // --- Phase 1: ascent ------------------------------------------------

    /**
     * Height climbed at time {@code t} (0..1) of an ascent to {@code top}. Eases
     * in and out.
     */
    public static double height(double t, double top) {
        // Clamping lets callers pass ratios past 0..1. The curve 3x² - 2x³ is flat at both ends: t
        // = 0.25 gives 0.156 of top, and t = 0.5 gives exactly half.
        double x = Math.max(0, Math.min(1, t));
        return top * x * x * (3 - 2 * x);
    }

    /**
     * Radius of the ring of light flashed at each integer height crossed.
     * Grows with altitude.
     */
    public static double ringRadius(int metre) {
        // Metre 4 gives 0.6 + 1.4 = 2.0; negative metres get the base 0.6.
        return 0.6 + 0.35 * Math.max(0, metre);
    }

    // --- Mana and damage ------------------------------------------------

    /** Mana withdrawn each tick of the barrage, from a share of the pool per second. */
    public static float drainPerTick(float maxMana, double shareOfMaxPerSecond) {
        // At 20 ticks per second, a pool of 200 with a share of 0.05 drains 0.5 per tick.
        return (float) (maxMana * shareOfMaxPerSecond / 20.0);
    }

    /** Least mana needed to start the spell. */
    public static float minMana(float maxMana, double minShare) {
        return (float) (maxMana * minShare);
    }

    /**
     * Damage per tick against one target: a share of the target's maximum
     * health, never below a flat floor.
     */
    public static float damagePerTick(float maxHealth, double percentPerTick, double floorPerTick) {
        // With 20 max health, 0.01 per tick and a floor of 0.5, the floor wins and 0.5 is dealt.
        return (float) Math.max(floorPerTick, maxHealth * percentPerTick);
    }

    /** Ticks needed to kill one target; {@code Integer.MAX_VALUE} when no damage is dealt. */
    public static int ticksToKill(float maxHealth, double percentPerTick, double floorPerTick) {
        float d = damagePerTick(maxHealth, percentPerTick, floorPerTick);
        // In that example 20 / 0.5 gives 40 ticks; a partial last tick rounds up.
        return d <= 0 ? Integer.MAX_VALUE : (int) Math.ceil(maxHealth / d);
    }

    // --- Phase 3: barrage -----------------------------------------------

    /**
     * Which target each circle aims at this tick, cycling through the targets.
     *
     * <p>{@code -1} means there are no targets.
     */
    public static int[] schedule(int circles, int targets, long tick) {
        int[] out = new int[circles];
        for (int i = 0; i < circles; i++) {
            // Each tick shifts the whole set by circles, and floorMod keeps the index in range
            // even for negative ticks: 3 circles, 4 targets and tick 1 give 3, 0, 1.
            out[i] = targets <= 0 ? -1 : Math.floorMod(tick * circles + i, targets);
        }
        return out;
    }

    // --- sky packing ------------------------------------------------------

    /** One mark in the sky. */
    public record Place(double x, double y, double z, double size) {
        /**
         * The exact comparison matches because layout builds halo places from these same
         * constants.
         */
        public boolean halo() { return size == HALO_SIZE && y == HALO_HEIGHT; }
    }

    /**
     * Places {@code count} circles: a halo above the caster, a crown arc and two
     * mirrored wings, plus one centre circle when the wings share is odd.
     */
    public static List<Place> layout(int count) {
        // A sixth of the count, capped at 12, goes to the halo and the same to the crown; the rest
        // forms the wings. With 31: halo 5, crown 5, wings 21, so 10 per wing plus the centre
        // circle, 31 places in all.
        int halo = Math.min(12, Math.max(0, count / 6));
        int crown = Math.min(12, Math.max(0, count / 6));
        int wings = Math.max(0, count - halo - crown);
        int perWing = wings / 2;

        // the crown arc is laid out first so the wings pack around it
        List<Place> obstacles = new ArrayList<>();
        List<Place> ring = new ArrayList<>();
        double r = 13.0;
        // With crown at most 12 the formula never drops below about 1.5, so every crown circle
        // sits at the 1.35 cap.
        double ringSize = Math.min(1.35, r * 2.79 / Math.max(2, crown - 1) / 2.2);
        for (int i = 0; i < crown; i++) {
            // Spread from 10 to 170 degrees; a single crown circle sits at 10 degrees.
            double a = Math.toRadians(10.0 + 160.0 * i / Math.max(1, crown - 1));
            ring.add(new Place(Math.cos(a) * r, 5 + Math.sin(a) * r, 6, ringSize));
        }
        obstacles.addAll(ring);

        List<Place> out = new ArrayList<>();
        Place extra = wings % 2 == 1 ? new Place(0, 4.5, 3, 0.7) : null;
        // The centre circle joins the obstacles so no wing circle overlaps it.
        if (extra != null) obstacles.add(extra);

        List<Place> wing = packWing(perWing, obstacles);
        // The wing is packed on the positive x side only and mirrored by negating x.
        for (Place p : wing) out.add(new Place(-p.x, p.y, p.z, p.size));
        out.addAll(wing);
        if (extra != null) out.add(extra);

        // the halo around the caster's head, then the crown
        for (int i = 0; i < halo; i++) {
            double a = Math.PI * 2 * i / Math.max(1, halo);
            out.add(new Place(Math.cos(a) * 1.7, HALO_HEIGHT, Math.sin(a) * 1.7, HALO_SIZE));
        }
        out.addAll(ring);
        return out;
    }

    private static List<Place> packWing(int n, List<Place> obstacles) {
        // Each failed pass shrinks every circle by 7% and starts over; about 22 passes run before
        // scale reaches 0.2 and the method throws. A request for 0 returns an empty list on the
        // first pass.
        for (double scale = 1.0; scale > 0.2; scale *= 0.93) {
            List<Place> placed = new ArrayList<>();
            double golden = Math.PI * (3 - Math.sqrt(5));
            for (int j = 0; j < 4000 && placed.size() < n; j++) {
                // (k * 7) % 5 cycles through 0, 2, 4, 1, 3, giving sizes from 0.65 to 1.0 times
                // scale.
                double size = scale * (0.65 + 0.35 * ((placed.size() * 7) % 5) / 4.0);
                // Candidates follow a golden-angle spiral around (6, 6.5), flattened to 0.9 in y,
                // whose radius grows with the square root of j.
                double rad = 1.3 * Math.sqrt(j + 1) * scale + 1.8;
                double a = j * golden;
                double x = 6 + Math.cos(a) * rad * 1.0;
                double y = 6.5 + Math.sin(a) * rad * 0.9;
                // keep off the centre line and the bottom edge
                if (x < size + 1.1 || y < size + 0.4) continue;
                double z = 2.0 + x * 0.12 + y * 0.04;
                // Candidates farther than 19 from the origin, counted in all three axes, are
                // dropped.
                if (Math.sqrt(x * x + y * y + z * z) > 19) continue;
                boolean free = true;
                // Overlap is checked in x and y only, with at least 0.25 between edges.
                for (Place o : placed)
                    free &= Math.hypot(o.x - x, o.y - y) >= o.size + size + 0.25;
                for (Place o : obstacles)
                    free &= Math.hypot(o.x - x, o.y - y) >= o.size + size + 0.25;
                if (free) placed.add(new Place(x, y, z, size));
            }
            if (placed.size() >= n) return placed;
        }
        throw new IllegalStateException("no room for " + n + " circles in a wing");
    }
}

package dev.zendera.quintessence.client.cozy;

import java.util.ArrayList;
import java.util.List;
import java.util.function.DoubleSupplier;

/**
 * The cozy visits' planning, as pure functions: when a visit may begin, which visitor fits the
 * moment, how long it lingers, and where it is at a given tick. Positions all flow from
 * (anchor, start, direction, time, seed), so they can be re-derived at any tick.
 */
public final class Visits {

    private Visits() {}

    /** The kinds of visitor. */
    public enum Kind { MOTH, BUTTERFLY, SPIRIT, SWARM }

    /** How often visits happen: minimum gap, then odds per check. */
    public enum Frequency {
        RARE(7200, 1.0 / 60.0),
        NORMAL(3600, 1.0 / 30.0),
        OFTEN(1800, 1.0 / 15.0);

        private final int gap;
        private final double chance;

        Frequency(int gap, double chance) { this.gap = gap; this.chance = chance; }

        public int gap() { return gap; }
        public double chance() { return chance; }
    }

    public static final int MIN_LENGTH = 600;   // 30 s
    public static final int MAX_LENGTH = 900;   // 45 s

    /**
     * A new visit may begin only when no visitor is already here and the minimum gap since the
     * last one has passed; the roll then decides against the frequency's odds.
     */
    public static boolean mayBegin(boolean coopBusy, long gameTime, long lastEnd,
                                   Frequency frequency, double roll) {
        // The gap counts ticks since the last visit ended. NORMAL needs 3600 ticks, which is 3
        // minutes at 20 ticks a second.
        if (coopBusy || gameTime - lastEnd < frequency.gap()) return false;
        // Expects a roll in [0, 1). Under NORMAL, only rolls below about 0.033 start a visit.
        return roll < frequency.chance();
    }

    /**
     * Which visitor fits the moment: moths come to a light at night, butterflies to a window by
     * day, swarms to a window at night, and spirits to a pocket or a lit night. Null when
     * nothing fits; ties broken by {@code random}.
     */
    public static Kind pick(boolean night, boolean pocket, boolean light,
                            boolean window, DoubleSupplier random) {
        List<Kind> fits = new ArrayList<>();
        if (night && light) fits.add(Kind.MOTH);
        if (!night && window) fits.add(Kind.BUTTERFLY);
        if (night && window) fits.add(Kind.SWARM);
        // && binds tighter than ||, so a spirit fits either a pocket, or night with a light. At a
        // lit night it competes with the moth.
        if (pocket || night && light) fits.add(Kind.SPIRIT);
        if (fits.isEmpty()) return null;
        // The min guards against a random value of exactly 1.0, which would otherwise index one
        // past the end.
        return fits.get(Math.min(fits.size() - 1, (int) (random.getAsDouble() * fits.size())));
    }

    /** How long a visit lingers, between {@link #MIN_LENGTH} and {@link #MAX_LENGTH}. */
    public static int length(double roll) {
        // The roll is clamped to [0, 1]. For example, 0.5 gives 600 + 150 = 750 ticks.
        return MIN_LENGTH + (int) Math.round((MAX_LENGTH - MIN_LENGTH) * Math.max(0.0, Math.min(1.0, roll)));
    }

    /** A moth idles around its light: a wandering orbit, lifted a little above the anchor. */
    public static double[] moth(double[] anchor, long t, double seed) {
        // The seed shifts every phase, so visitors with different seeds never move in step.
        double a = t * 0.17 + Math.sin(t * 0.05 + seed) * 1.6;
        // The radius swings between 0.2 and 0.9 blocks.
        double r = 0.55 + 0.35 * Math.sin(t * 0.11 + seed * 2);
        return new double[]{
                anchor[0] + Math.cos(a) * r,
                anchor[1] + 0.20 * Math.sin(t * 0.23 + seed) + 0.1,
                anchor[2] + Math.sin(a) * r};
    }

    /** A butterfly flutters at its window: a small hovering lazy-eight above the anchor. */
    public static double[] butterfly(double[] anchor, long t, double seed) {
        double s = t * 0.045 + seed;
        return new double[]{
                anchor[0] + Math.sin(s) * 0.90,
                anchor[1] + 1.0 + 0.4 * Math.sin(s * 1.9),
                anchor[2] + Math.sin(s * 2) * 0.45};
    }

    /** A spirit drifts on from where it appeared, bobbing gently up and down. */
    public static double[] spirit(double[] start, double[] dir, long t) {
        double d = 0.022 * t;
        // The drift scales with the length of dir. With a unit dir it covers 0.022 blocks a tick,
        // so 13.2 blocks over a 600-tick visit.
        return new double[]{start[0] + dir[0] * d, start[1] + dir[1] * d + 0.25 * Math.sin(t * 0.06),
                start[2] + dir[2] * d};
    }

    /** One of the swarm drifts on in the shared heading, each its own little weave. */
    public static double[] swarm(double[] start, double[] dir, long t, int i) {
        double d = 0.030 * t;
        // Offsetting each member by i * 1.7 radians keeps the swarm from tracing the same weave.
        double a = t * 0.12 + i * 1.7;
        return new double[]{
                start[0] + dir[0] * d + Math.cos(a) * 0.5,
                start[1] + dir[1] * d + Math.sin(a * 1.3) * 0.3,
                start[2] + dir[2] * d + Math.sin(a) * 0.5};
    }
}

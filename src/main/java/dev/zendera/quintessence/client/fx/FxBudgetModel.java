package dev.zendera.quintessence.client.fx;

import java.util.HashMap;
import java.util.Map;

/**
 * The pure half of the particle budget: relation strength, distance falloff, alpha, admission
 * caps, and the per-effect admitter. Takes plain values and a tick count, touches no game class;
 * {@link FxBudget} wraps it with the live wiring (who is doing the casting, where the camera is).
 */
public final class FxBudgetModel {

    /** Who produced an effect, relative to the local player. */
    public enum Relation {
        OWN, ALLY, FOE, OTHER
    }

    /** Admission window length in ticks. */
    public static final int WINDOW = 20;

    /** Floor of the admission caps. */
    public static final int MIN_CAP = 40;

    /**
     * How much of an effect a relation is entitled to see, 0 to 1. Your own effects always draw
     * at full strength regardless of the others slider.
     */
    public static double strength(Relation relation, double othersFactor) {
        // The others factor is clamped, so an out-of-range config cannot exceed 1 or go negative.
        return relation == Relation.OWN ? 1 : Math.max(0, Math.min(1, othersFactor));
    }

    /**
     * Distance falloff: full strength up to {@code near}, falling linearly to {@code floor} at
     * {@code far} and staying there beyond. If {@code far <= near}, it steps from full to
     * {@code floor} past {@code near}.
     */
    public static double distanceFactor(double distance, double near, double far, double floor) {
        // Guards the division below when far does not exceed near.
        if (far <= near) return distance <= near ? 1 : floor;
        if (distance <= near) return 1;
        if (distance >= far) return floor;
        double t = (distance - near) / (far - near);
        // With near 10, far 30, floor 0.2 and distance 20: t = 0.5, giving 1 - 0.8 * 0.5 = 0.6.
        return 1 - (1 - floor) * t;
    }

    /** Distance floor of {@link #factor} for your own effects. */
    public static double ownFloor() {
        return 0.6;
    }

    /** Distance floor of {@link #factor} for everyone else's effects. */
    public static double otherFloor() {
        return 0.2;
    }

    /**
     * The full "How much you see" multiplier: the relation strength times the distance falloff,
     * whose floor is {@link #ownFloor} for yourself and {@link #otherFloor} for everyone else.
     */
    public static double factor(Relation relation, double othersFactor, double distance, double near, double far) {
        return strength(relation, othersFactor) * distanceFactor(distance, near, far,
                relation == Relation.OWN ? ownFloor() : otherFloor());
    }

    /** Alpha multiplier: half at zero effect strength, full at full strength. */
    public static float alpha(double strength) {
        // Strength 0 gives 0.5 and strength 0.5 gives 0.75. Out-of-range strength is clamped
        // first.
        return (float) (1 - (1 - Math.max(0, Math.min(1, strength))) * 0.5);
    }

    /**
     * Effect cap per window: the base scaled by quality and density (density counted as at least
     * 0.25), rounded to the nearest whole and floored at {@link #MIN_CAP}.
     */
    public static int cap(int base, double qualityScale, double density) {
        // For example, base 200, scale 0.5 and density 0.1: density counts as 0.25, giving 25,
        // which is raised to 40. A negative scale counts as 0, so the cap becomes MIN_CAP.
        return Math.max(MIN_CAP, (int) Math.round(base * Math.max(0, qualityScale) * Math.max(0.25, density)));
    }

    /**
     * Sentinel meaning no window has opened yet; the first admit opens one.
     */
    private long windowStart = Long.MIN_VALUE;
    private final Map<Integer, Integer> bySource = new HashMap<>();
    private int total;
    private long made;
    private long dropped;

    /**
     * Admit one effect from {@code source} at {@code tick}: each source may start up to
     * {@code perSourceCap} per window and the game up to {@code totalCap}. The window also resets
     * when the tick jumps backwards.
     */
    public boolean admit(int source, long tick, int perSourceCap, int totalCap) {
        // A backwards tick, such as after a world change or a time set, reopens the window instead
        // of stalling until the old one expires.
        if (windowStart == Long.MIN_VALUE || tick < windowStart || tick - windowStart >= WINDOW) {
            windowStart = tick;
            bySource.clear();
            total = 0;
        }
        int used = bySource.getOrDefault(source, 0);
        // A refused effect does not use up any allowance. made and dropped persist across windows
        // until resetCounters.
        if (used >= perSourceCap || total >= totalCap) {
            dropped++;
            return false;
        }
        bySource.put(source, used + 1);
        total++;
        made++;
        return true;
    }

    public int usedBy(int source) {
        return bySource.getOrDefault(source, 0);
    }

    public int usedTotal() {
        return total;
    }

    public long made() {
        return made;
    }

    public long dropped() {
        return dropped;
    }

    public void resetCounters() {
        made = 0;
        dropped = 0;
    }
}

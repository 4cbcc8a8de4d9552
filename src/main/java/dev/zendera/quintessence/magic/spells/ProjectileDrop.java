package dev.zendera.quintessence.magic.spells;

/**
 * Arc and gravity for launched spells as pure numbers: the element picks how
 * hard the shot drops, and the curve makes a ranged spell a projectile you loft
 * and time rather than a laser.
 */
public final class ProjectileDrop {

    private ProjectileDrop() {
    }

    /** How hard one element's nature bends the shot down — earth drops harder, air lighter. */
    public static double factor(String element) {
        // Any other element gives 1.0; a null element throws, as switching on a null String does.
        return switch (element) {
            case "earth" -> 1.5;
            case "air" -> 0.5;
            default -> 1.0;
        };
    }

    /**
     * The downward acceleration for a shot that falls like a projectile: held
     * flat until {@code startShare} of its reach, then accelerating so the drop
     * reaches {@code maxFall} blocks by the end, never more than
     * {@code strength * factor} and never below zero.
     */
    public static double accel(double range, double speed, double startShare,
                               double strength, double factor, double maxFall) {
        // Ticks of the falling stretch, with speed floored at 0.05 and the result at least 1:
        // range 40, share 0.5, speed 2 gives 10.
        double ticks = Math.max(1, range * (1 - clamp(startShare)) / Math.max(0.05, speed));
        // Solved for the acceleration that makes the fall reach maxFall at the end,
        // capped by the element-scaled strength.
        return Math.max(0, Math.min(strength * factor,
                6 * maxFall / (ticks * ticks) / (1 + 3 / ticks)));
    }

    /**
     * The downward pull at {@code traveled} blocks along a {@code range}-block
     * spell: nothing during the hold, then {@code accel} ramping in linearly
     * — so the arc is shallow out front and steep near the impact.
     */
    public static double pull(double traveled, double range, double startShare,
                              double accel) {
        double start = range * clamp(startShare);
        // Since the share is clamped to 0.95, range <= start only happens for a range of zero or
        // less; this also avoids dividing by zero.
        if (traveled <= start || range <= start) return 0;
        return accel * Math.min(1, (traveled - start) / (range - start));
    }

    /** The total drop by the end of the arc — where the impact lands. */
    public static double fallAtEnd(double range, double speed, double startShare,
                                   double accel) {
        double ticks = Math.max(1, range * (1 - clamp(startShare)) / Math.max(0.05, speed));
        // Example: accel 0.12 over 10 ticks gives a drop of 2.0 blocks.
        return accel * ticks * ticks / 6.0;
    }

    /** The accumulated drop at {@code traveled} blocks along the curve. */
    public static double fallAt(double traveled, double range, double speed,
                                double startShare, double accel) {
        double start = range * clamp(startShare);
        if (traveled <= start || range <= start || accel <= 0) return 0;
        double s = (traveled - start) / Math.max(0.05, speed);
        double n = Math.max(1, (range - start) / Math.max(0.05, speed));
        // Integrates the linear ramp twice; at s == n this equals accel * n * n / 6, matching
        // fallAtEnd.
        return accel * s * s * s / (6 * n);
    }

    private static double clamp(double share) {
        // Never the whole range: the fall has to start somewhere.
        return Math.max(0, Math.min(0.95, share));
    }
}

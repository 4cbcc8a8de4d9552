package dev.zendera.quintessence.magic.hole;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/// Pure tunable curves for the Black Hole, all scaled from the spell's authored
/// pull radius. Nothing here touches the world.
public final class HoleMath {

    /// Maximum inward draw per tick.
    public static final double MAX_PULL = 0.4;

    private HoleMath() {}

    /// Kill ring for an authored pull radius: a quarter of it, with a floor of
    /// 1.5 so a tiny hole still has a real core.
    public static double horizon(double pull) {
        // Example: pull 12 gives 3; pull 4 gives 1.0, raised to the 1.5 floor.
        return Math.max(1.5, pull * 0.25);
    }

    /// Core size for a pull radius, at least 1.
    public static int core(double pull) {
        // Example: pull 12 gives round(2.04) = 2; pull 2 gives round(0.34) = 0, raised to 1.
        return (int) Math.max(1, Math.round(pull * 0.17));
    }

    /// Swallow radius: half the pull radius.
    public static double swallow(double pull) {
        return pull * 0.5;
    }

    /// Upkeep for a hole of authored `pull`: a base, a per radius term and a
    /// per core term.
    public static double upkeep(double pull, int core, double base, double perRadius) {
        // Each core step adds a flat 2, e.g. core 2 adds 4 on top of base + perRadius * pull.
        return base + perRadius * pull + 2.0 * core;
    }

    /// Inward draw at `dist` from the centre, within `pull`: zero at the rim,
    /// rising toward the core, capped at [#MAX_PULL].
    public static double force(double dist, double pull) {
        // A non-positive pull never draws, which also keeps the later division safe.
        if (dist >= pull || pull <= 0) return 0;
        // dist is floored at 1 to avoid dividing by zero. Within 2 blocks 0.8/dist reaches the 0.4
        // cap. Example, pull 12, dist 4: min(0.4, 0.2) * (1 - 4/12) ≈ 0.133.
        return Math.min(MAX_PULL, 0.8 / Math.max(1, dist)) * (1 - dist / pull);
    }

    /// Damage at `dist` inside the kill ring: the base hit, growing up to three
    /// times the base toward the centre.
    public static double damage(double dist, double horizon, double base) {
        if (dist >= horizon || horizon <= 0) return 0;
        // Example: dead centre gives 3 * base; just inside the ring it tends to base, then drops
        // to 0 at the ring.
        return base * (1 + 2.0 * (1 - dist / horizon));
    }

    /// Every integer offset inside a sphere of `radius`, ordered outermost first.
    public static List<int[]> sphere(int radius) {
        var out = new ArrayList<int[]>();
        // Radius 0 yields only {0,0,0}; a negative radius yields an empty list.
        for (int dx = -radius; dx <= radius; dx++)
            for (int dy = -radius; dy <= radius; dy++)
                for (int dz = -radius; dz <= radius; dz++)
                    if (dx * dx + dy * dy + dz * dz <= radius * radius) out.add(new int[]{dx, dy, dz});
        // The key is the negated squared distance, so the largest comes first. List.sort is
        // stable, so ties keep the loop order.
        out.sort(Comparator.comparingInt(a -> -(a[0] * a[0] + a[1] * a[1] + a[2] * a[2])));
        return out;
    }
}

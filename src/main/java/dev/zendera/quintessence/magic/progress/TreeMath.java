package dev.zendera.quintessence.magic.progress;

import java.util.List;
import java.util.Optional;

import net.minecraft.resources.ResourceLocation;

/**
 * Pure arithmetic behind the AP tree.
 */
public final class TreeMath {
    private TreeMath() {}

    /**
     * A node's AP cost, discounted when its element is among the player's chosen ones: by
     * {@code first} for the first chosen element, by {@code other} for any later one. A
     * discounted cost never drops below 1; free nodes, element-less nodes and nodes of an
     * unchosen element pass untouched.
     */
    public static int cost(int base, Optional<ResourceLocation> element, List<ResourceLocation> chosen, double first,
            double other) {
        // Free or negative costs and element-less nodes are returned unchanged.
        if (base <= 0 || element.isEmpty()) return base;
        int at = chosen.indexOf(element.get());
        if (at < 0) return base;
        double cut = at == 0 ? first : other;
        // For base 10 with a 0.25 cut, round(7.5) gives 8. A cut of 1 or more still leaves a cost
        // of 1.
        return Math.max(1, (int) Math.round(base * (1.0 - cut)));
    }

    /** How many path steps {@code owned} nodes buy at {@code per} nodes each; none when {@code per} isn't positive. */
    public static int pathSteps(int owned, int per) {
        // Whole steps only: 7 owned at 3 per step buys 2.
        return per <= 0 ? 0 : owned / per;
    }

    /** An attribute as a multiplier: {@code 1 + attribute}, kept between 0.1 and {@code cap}. */
    public static double scale(double attribute, double cap) {
        // An attribute of -0.95 gives 0.1. An attribute of 0.5 with a cap of 1.3 gives 1.3.
        return Math.max(0.1, Math.min(cap, 1.0 + attribute));
    }

    /** A radius in blocks, clamped to 0-64. */
    public static double limitRadius(double radius) {
        return Math.max(0.0, Math.min(64.0, radius));
    }

    /**
     * Whether {@code last} (a tick, negative for never) lies less than {@code window} ticks
     * before {@code now}.
     */
    public static boolean inCombat(long now, long last, int window) {
        // With a window of 100 and last at 50, now 149 is in combat and now 150 is not.
        return last >= 0 && now - last < window;
    }
}

package dev.zendera.quintessence.magic.control;

/**
 * Control race, pure maths. A creature's power grows with the health, attack
 * and armour it carries; the mana it costs to command a servant grows with
 * that power, per second.
 */
public final class ControlCost {
    private ControlCost() {}

    /** Dominion over it: how hard the creature is held against us. Armour
     *  counts two-to-one, attack three-to-one. */
    public static double power(double maxHealth, double attack, double armor) {
        // Negative inputs count as zero, so power is never below zero. For example 20 health, 4
        // attack and 2 armour give 20 + 12 + 4 = 36.
        return Math.max(0.0, maxHealth) + 3.0 * Math.max(0.0, attack) + 2.0 * Math.max(0.0, armor);
    }

    /** The standing cost in mana per second to keep it. */
    public static double perSecond(double power, double base, double slope) {
        // Even at zero power the cost is base per second.
        return base + slope * Math.max(0.0, power);
    }

    /** Whether something of this strength may be thralled at all. */
    public static boolean allowed(double power, double threshold) {
        // A creature exactly at the threshold is still allowed.
        return power <= threshold;
    }

    /** Is the reserve running thin: under this share of full. */
    public static boolean warn(double mana, double max, double share) {
        // A zero or negative maximum never warns. With 20 of 100 and share 0.25 it warns, since 20
        // < 25.
        return max > 0.0 && mana < max * share;
    }
}

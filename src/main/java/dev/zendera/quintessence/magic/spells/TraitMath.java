package dev.zendera.quintessence.magic.spells;

import java.util.Set;

/**
 * Pure formulas for the combat traits and mechanics.
 */
public final class TraitMath {

    private TraitMath() {}

    /** Crit chance from rune and {@code quintessence:crit_chance} attribute, capped. */
    public static double critChance(double runes, double attribute, double cap) {
        // Clamped to [0, cap]: 0.1 + 0.3 with a cap of 0.25 gives 0.25.
        return Math.max(0, Math.min(cap, runes + attribute));
    }

    /** Crit damage multiplier: 2 plus the non-negative extra. */
    public static double critMultiplier(double extra) {
        return 2.0 + Math.max(0, extra);
    }

    /**
     * Resistance left after {@code quintessence:penetration}, capped;
     * non-positive resistance is returned unchanged.
     */
    public static double resistAfter(double resist, double penetration, double cap) {
        // Negative resistance (weakness) is never eased by penetration.
        if (resist <= 0) return resist;
        double pen = Math.max(0, Math.min(cap, penetration));
        // Resist 0.4 with penetration 0.5 leaves 0.2.
        return resist * (1 - pen);
    }

    /** Area/amplify multiplier: {@code quintessence:area} / {@code quintessence:channel}. */
    public static double tagMultiplier(Set<String> tags, double area, double channel) {
        double m = 1.0;
        if (tags.contains("area")) m *= 1 + area;
        // The bonuses multiply: area 0.2 and channel 0.5 give 1.2 × 1.5 = 1.8.
        if (tags.contains("channel")) m *= 1 + channel;
        return m;
    }

    /** Extend levels: +0.5 power buys one level (floor). */
    public static int levels(double power) {
        // Power 1.2 gives 2 levels.
        return (int) Math.floor(Math.max(0, power) * 2);
    }

    /** Control strength scaled down by the target's capped resistance, floored at 0.2. */
    public static double controlFactor(double controlPower, double targetResist, double cap) {
        // Power 0.5 against resist 0.4 gives 1.5 × 0.6 = 0.9; full resistance still leaves 0.2.
        return Math.max(0.2, (1 + Math.max(0, controlPower)) * (1 - Math.max(0, Math.min(cap, targetResist))));
    }

    /** Lifesteal heal: damage × capped attribute. */
    public static double lifesteal(double damage, double attribute, double cap) {
        return Math.max(0, damage) * Math.max(0, Math.min(cap, attribute));
    }

    /**
     * Mana-shield split: {@code {absorbedDamage, manaCost}}. The shielded share
     * of the hit costs mana at the given ratio; absorption is limited by the
     * mana available.
     */
    public static double[] manaShield(double damage, double share, double cap,
                                      double mana, double manaPerHealth) {
        double want = Math.max(0, damage) * Math.max(0, Math.min(cap, share));
        if (want <= 0 || manaPerHealth <= 0 || mana <= 0) return new double[] {0, 0};
        // Damage 10 and share 0.3 want 3; 4 mana at ratio 2 absorbs 2 and costs 4.
        double absorbed = Math.min(want, mana / manaPerHealth);
        return new double[] {absorbed, absorbed * manaPerHealth};
    }

    /** Reservation efficiency as a cost factor, floored at 0.5. */
    public static double reservationFactor(double efficiency) {
        // Efficiency 0.3 gives 0.7; 0.5 or more gives 0.5.
        return Math.max(0.5, 1 - Math.max(0, efficiency));
    }

    /** Channel ticks scaled by speed; at most four times the base, at least one tick. */
    public static int chargeTicks(int base, double speed) {
        // The divisor floor of 0.25 caps the result at base × 4. Base 20 at speed 1 gives 10; a
        // base of 0 still gives 1.
        return Math.max(1, (int) Math.round(base / Math.max(0.25, 1 + speed)));
    }
}

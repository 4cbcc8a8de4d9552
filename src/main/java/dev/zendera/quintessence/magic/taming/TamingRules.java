package dev.zendera.quintessence.magic.taming;

/**
 * Pure taming rules: roster limit, reserve cost, bond bonus, bond gain and
 * the reservation check. Applying them to mobs and players is {@link Taming}'s job.
 */
public final class TamingRules {
    private TamingRules() {}

    /** The roster limit: {@code base} plus one slot per two command_limit
     *  points above 2, capped at {@code max} and never below zero. */
    public static int limit(int base, int max, double commandLimit) {
        // Example: command_limit 7 gives floor(5 / 2) = 2 extra slots; 2 or less gives none.
        int extra = (int) Math.floor(Math.max(0, commandLimit - 2.0) / 2.0);
        // Capped at max, then clamped so a negative base yields 0.
        return Math.max(0, Math.min(max, base + extra));
    }

    /** The player-reserve share of one tamed mob: a base plus a per-power
     *  amount for the mob's (non-negative) power. */
    public static double reserve(double power, double base, double perPower) {
        return base + perPower * Math.max(0, power);
    }

    /** The reserve reduced by bond: {@code cut} of it is forgiven at full
     *  bond, proportionally less below. */
    public static double reserveWithBond(double reserve, double bond, double bondMax, double cut) {
        double share = share(bond, bondMax);
        // Example: cut 0.5 at half bond multiplies the reserve by 0.75.
        return reserve * (1.0 - cut * share);
    }

    /** The bond's attribute bonus: {@code maxBonus} at full bond,
     *  proportionally less below. */
    public static double bondBonus(double bond, double bondMax, double maxBonus) {
        return maxBonus * share(bond, bondMax);
    }

    /** Bond after {@code amount} is added, clamped to [0, {@code bondMax}]. */
    public static float gain(float bond, double amount, double bondMax) {
        // Negative amounts are clamped too, so bond never drops below 0.
        return (float) Math.max(0, Math.min(bondMax, bond + amount));
    }

    /** Whether adding another reserve keeps the total within the cap. */
    public static boolean fits(double reserved, double adding, double cap) {
        // The small tolerance lets an exact fit pass despite floating-point rounding.
        return reserved + adding <= cap + 1.0e-9;
    }

    private static double share(double bond, double bondMax) {
        // A bond max of 0 or less gives share 0, avoiding division by zero.
        return bondMax <= 0 ? 0 : Math.max(0, Math.min(1, bond / bondMax));
    }
}

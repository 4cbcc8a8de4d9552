package dev.zendera.quintessence.client.fx;

/**
 * Staff glow model: spark rate, glow size, spark sprite and trail condition. Pure functions; the
 * renderer places the particles.
 */
public final class StaffGlowModel {

    private StaffGlowModel() {}

    public enum State {
        /** Not charging or channelling. */
        REST,
        /** Charging or channelling. */
        ACTIVE
    }

    /** Spark rate for the state, times the given scale. */
    public static double rate(State state, double scale) {
        // Active sparks outnumber rest sparks about 23 to 1 (1.6 vs 0.07 per tick before scale).
        return (state == State.ACTIVE ? 1.6 : 0.07) * scale;
    }

    /** Glow size — scales gently with the material's tier, clamped to 1..5. */
    public static float glowSize(State state, int tier) {
        // The clamped tier maps to a factor of 0.93 to 1.25. An active tier-5 glow is 0.375; a
        // resting tier-1 glow is about 0.112.
        float t = Math.max(1, Math.min(5, tier));
        return (state == State.ACTIVE ? 0.30f : 0.12f) * (0.85f + 0.08f * t);
    }

    /** Spark-motif particle sprite seeded into the staff field, keyed by material name. */
    public static String sparkSprite(String materialPath) {
        // The first matching group wins. For example, "nether_star" gives shine before the
        // netherite checks run.
        String n = materialPath.toLowerCase();
        if (n.contains("astral") || n.contains("starsteel") || n.contains("nether_star") || n.contains("echo"))
            return "shine";      // luminous materials: bright pops
        if (n.contains("blaze") || n.contains("fiery") || n.contains("netherite") || n.contains("obsidian"))
            return "ember";      // infernal materials: embers
        if (n.contains("arctic") || n.contains("breeze") || n.contains("prismarine"))
            return "snow";       // cold materials: snow
        if (n.contains("amethyst") || n.contains("diamond") || n.contains("emerald") || n.contains("lapis"))
            return "shard";      // crystalline materials: shards
        if (n.contains("steeleaf") || n.contains("ironwood") || n.contains("wood"))
            return "mote";       // vegetal materials: motes
        return "spark";
    }

    /** Whether a floating staff moves fast enough to leave trail motes. */
    public static boolean trails(boolean flying, double horizontalSpeedSqr) {
        // 0.004 squared is about 0.063 blocks per tick of horizontal speed.
        return flying && horizontalSpeedSqr > 0.004;
    }
}

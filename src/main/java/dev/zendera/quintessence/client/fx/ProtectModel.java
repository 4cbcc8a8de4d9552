package dev.zendera.quintessence.client.fx;

/** Reads the game's own numbers (absorbed points, the Arcane Shield effect) and reports what the
 * ward is doing, so the effects built on it stay truthful. Pure rules, no client imports. */
public final class ProtectModel {

    private ProtectModel() {
    }

    public enum Shield {NONE, RAISED, HIT, BROKEN}

    /** Heals of at least this much count as a heal moment; smaller changes stay silent. */
    public static final float HEAL_STEP = 0.9f;
    /** Quiet time (ticks) between two heal effects on the same entity. */
    public static final int HEAL_GAP = 12;

    /** How the ward changed since the last tick. */
    public static Shield shield(float before, boolean hadEffect, float now, boolean hasEffect) {
        // RAISED needs absorption already above zero. Gaining the effect with none reports NONE.
        if (!hadEffect && hasEffect && now > 0f) return Shield.RAISED;
        // BROKEN needs absorption left before, then either it reaches zero or the effect ends.
        if (hadEffect && before > 0f && (now <= 0f || !hasEffect)) return Shield.BROKEN;
        // Drops of 0.01 or less are ignored, so tiny changes do not count as hits.
        if (hadEffect && hasEffect && now < before - 0.01f) return Shield.HIT;
        return Shield.NONE;
    }

    /** Health rose by at least {@link #HEAL_STEP}. */
    public static boolean healed(float before, float now) {
        return now - before >= HEAL_STEP;
    }

    /** How whole the ward is right now, 0..1: drives the dome's brightness and rate. */
    public static float strength(float absorption, float maxAbsorption) {
        if (absorption <= 0f) return 0f;
        // a weak ward still shows at a quarter of full strength
        return Math.max(0.25f, Math.min(1f, absorption / Math.max(1f, maxAbsorption)));
    }

    /** Dome motes per tick, sized to the warded creature, scaled by the given amount. */
    public static double domeRate(float strength, float height, double scale) {
        // height / 1.8 is clamped to 0.6..2.2. At full strength, height 1.8 and scale 1, the rate
        // is 1.75.
        return (0.35 + 1.4 * strength) * Math.max(0.6, Math.min(2.2, height / 1.8)) * scale;
    }

    /** Dome radius hugging the creature with a margin; bigger creatures get bigger domes. */
    public static float domeRadius(float width, float height) {
        // Width 0.6 and height 1.8 give max(0.54, 1.116) + 0.15 ≈ 1.27.
        return Math.max(width * 0.9f, height * 0.62f) + 0.15f;
    }

    /** Motes for a heal: more for a bigger heal, between 2 and 10. */
    public static int healLights(float amount, double scale) {
        // Healing 4 at scale 1 gives round(4.4) = 4.
        return (int) Math.max(2, Math.min(10, Math.round((2 + amount * 0.6) * scale)));
    }

    /** How many shards burst when the ward breaks, between 6 and 24. */
    public static int shards(float radius, double scale) {
        // Radius 1.27 at scale 1 gives round(12.7) = 13.
        return (int) Math.max(6, Math.min(24, Math.round(10 * radius * scale)));
    }
}

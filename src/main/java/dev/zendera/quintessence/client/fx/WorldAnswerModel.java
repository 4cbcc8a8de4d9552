package dev.zendera.quintessence.client.fx;

/**
 * The arithmetic of the world's answer to a large working, kept apart from the
 * Minecraft code that performs it so it can be tested headless: how strongly the
 * world answers a cast, how long the answer lasts, and its shape in time.
 */
public final class WorldAnswerModel {
    /** Below this scale there is no answer: a single strike stays a strike. */
    public static final float MIN_SCALE = 9f;
    /** At or past this distance there is no answer. */
    public static final double REACH = 60d;
    /** The sky dims at most this far. */
    public static final float MAX_DIM = 0.35f;

    private WorldAnswerModel() {
    }

    /** Peak dimming factor of the sky answer, 0 when there is no answer. */
    public static float strength(float scale, double distance) {
        if (scale < MIN_SCALE || distance >= REACH) return 0f;
        // size reaches 1 at scale 27. At scale 9 it is 0.25, so the peak there is 0.0875 at
        // distance 0.
        float size = Math.min(1f, (scale - MIN_SCALE + 6f) / 24f);
        // This falls linearly: 0.5 at 30 blocks and 0 at REACH.
        float near = (float) (1d - distance / REACH);
        return MAX_DIM * size * near;
    }

    /** How long the pulse lasts: 1.5 s at the minimum scale, up to 3.5 s for the largest workings. */
    public static long duration(float scale) {
        // Scale 9 gives 1500 ms, and scale 29 or more gives 3500 ms.
        return 1_500L + (long) (Math.min(20f, Math.max(0f, scale - MIN_SCALE)) * 100f);
    }

    /**
     * The pulse's shape in time: rise over the first sixth, hold until 35%, then
     * a quadratic fade to zero.
     */
    public static float envelope(long elapsedMs, long totalMs) {
        if (elapsedMs < 0 || elapsedMs >= totalMs) return 0f;
        float t = (float) elapsedMs / totalMs;
        if (t < 1f / 6f) return t * 6f;
        if (t < 0.35f) return 1f;
        // For example, at t = 0.675, k = 0.5, so the envelope is 0.25.
        float k = (t - 0.35f) / 0.65f;
        return (1f - k) * (1f - k);
    }

    /** Brightness factor for the sky (fog) at a given pulse strength and envelope. */
    public static float skyFactor(float strength, float envelope) {
        return 1f - strength * envelope;
    }

    /** The ground mark's radius for a working's scale, clamped to 2–6 blocks. */
    public static float markRadius(float scale) {
        // Scale 10 or below gives 2, and scale 30 or above gives 6.
        return Math.max(2f, Math.min(6f, scale / 5f));
    }
}

package dev.zendera.quintessence.client.fx;

/** The cast choreography as pure data: how fast motes are drawn in as the charge
 *  fills, how large the seal ring is, how many motes spawn this tick, and the
 *  camera pulse, testable without a renderer or a window. */
public final class CastChoreoModel {
    /** Camera kick length, ms. */
    public static final long KICK_MS = 260;
    /** Fraction of the kick spent rising; the rest is the decay to zero. */
    private static final float RISE = 0.20f;

    private CastChoreoModel() {
    }

    /** Mote pull rate (motes per tick) toward the hand at charge {@code phase} (0..1):
     *  a faint trickle early, many more near full charge. Scaled by {@code scale};
     *  0 kills the scene. */
    public static double moteRate(float phase, double scale) {
        // Clamping keeps an out-of-range phase from overshooting the curve.
        float p = Math.max(0f, Math.min(1f, phase));
        // Phase 0 gives 0.8, 0.5 gives 1.6 and 1 gives 4.0, all times scale.
        return (0.8 + 3.2 * p * p) * scale;
    }

    /** Seal radius growing from a third to full as the charge completes. */
    public static float sealRadius(float phase, float max) {
        float p = Math.max(0f, Math.min(1f, phase));
        // Phase 0 gives 0.33·max and phase 1 gives max.
        return max * (0.33f + 0.67f * p);
    }

    /** Motes to spawn this tick for a fractional expectation, given a uniform roll
     *  in [0,1): the integer part always, the fraction as a coin flip. */
    public static int count(double rate, double roll) {
        int n = (int) Math.floor(rate);
        // Rate 2.3 gives 3 when roll < 0.3 and 2 otherwise, averaging 2.3 over many ticks.
        return roll < (rate - n) ? n + 1 : n;
    }

    /** FOV reduction in degrees, {@code elapsedMs} into the kick. A fast rise
     *  then a smooth decay. {@code peak} in degrees; 0 outside the kick window. */
    public static float kick(long elapsedMs, float peak) {
        if (elapsedMs < 0 || elapsedMs >= KICK_MS) return 0f;
        float t = elapsedMs / (float) KICK_MS;
        // With KICK_MS 260 the peak lands at 52 ms. The decay is quadratic, so at 156 ms it is a
        // quarter of the peak.
        if (t < RISE) return peak * (t / RISE);
        float fall = (t - RISE) / (1f - RISE);
        return peak * (1f - fall) * (1f - fall);
    }

    /** The hum's gentle orbit radius in blocks, around the mean. */
    public static float humRadius(float time) {
        // Oscillates between 0.23 and 0.33 blocks.
        return 0.28f + 0.05f * (float) Math.sin(time * 0.35f);
    }
}

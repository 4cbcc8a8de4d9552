package dev.zendera.quintessence.client.fx;

/**
 * Timing and curve for the cast-release field-of-view kick: a short rise to a peak, then a
 * quadratic settle back to zero.
 */
public final class FovKick {

    private FovKick() {}

    /** Total length of the bump, milliseconds from release to baseline. */
    public static final long MS = 700;
    /** Peak field-of-view bonus in degrees at full intensity. */
    public static final float PEAK = 9f;
    /** Fraction of the bump spent rising to the peak; the rest settles. */
    private static final float RISE = 0.15f;

    /**
     * Field-of-view degrees added {@code elapsedMs} after the release, at the given {@code peak}:
     * a quick linear rise to the peak, then a quadratic settle back to zero. Zero before the
     * release and from {@link #MS} on.
     */
    public static float bonus(long elapsedMs, float peak) {
        if (elapsedMs < 0 || elapsedMs >= MS) return 0;
        float t = elapsedMs / (float) MS;
        // The rise lasts 15% of 700 ms, which is 105 ms. At 52.5 ms the bonus is half the peak.
        if (t < RISE) return peak * (t / RISE);
        // fall is 1 right at the end of the rise, so the curve is continuous. At 402.5 ms fall is
        // 0.5 and the bonus is a quarter of the peak.
        float fall = 1 - (t - RISE) / (1 - RISE);
        return peak * fall * fall;
    }
}

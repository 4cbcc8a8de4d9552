package dev.zendera.quintessence.client.pocket;

/**
 * The colour the glass wears for a given hour. The painting stays; the light changes:
 * warm at dawn, clear by day, gold in the evening, cool and dim across the night.
 */
public final class WindowTint {

    private WindowTint() {}

    /** Game daytime (0..23999) -> RGB 0..1, one colour per listed time. */
    private static final int[] AT = {0, 2500, 6000, 10500, 12300, 14000, 16000, 20500, 23000, 24000};
    /**
     * Rows pair with AT by index, and AT must stay ascending. The last row repeats the first, so
     * 23999 blends back into the dawn colour without a jump.
     */
    private static final float[][] COLOUR = {
            {1.00f, 0.84f, 0.74f},
            {1.00f, 0.97f, 0.92f},
            {1.00f, 1.00f, 1.00f},
            {1.00f, 0.99f, 0.94f},
            {1.00f, 0.76f, 0.58f},
            {0.76f, 0.66f, 0.88f},
            {0.42f, 0.48f, 0.76f},
            {0.40f, 0.46f, 0.72f},
            {0.70f, 0.64f, 0.82f},
            {1.00f, 0.84f, 0.74f},
    };

    /** The sky colour for this time of day, smoothly blended, no dependency on Minecraft. */
    public static float[] at(long dayTime) {
        // floorMod folds any long, including negatives, into 0..23999.
        int t = (int) Math.floorMod(dayTime, 24000L);
        for (int i = 0; i + 1 < AT.length; i++) {
            if (t <= AT[i + 1]) {
                // Example: t 625 between 0 and 2500 gives f 0.25, which smoothstep eases to
                // 0.15625.
                float f = (t - AT[i]) / (float) (AT[i + 1] - AT[i]);
                f = f * f * (3f - 2f * f); // smoothstep: dusk should not click between hours
                return new float[]{
                        COLOUR[i][0] + (COLOUR[i + 1][0] - COLOUR[i][0]) * f,
                        COLOUR[i][1] + (COLOUR[i + 1][1] - COLOUR[i][1]) * f,
                        COLOUR[i][2] + (COLOUR[i + 1][2] - COLOUR[i][2]) * f};
            }
        }
        // Reached only if AT stops ending at 24000. It returns a copy, so callers cannot alter the
        // table.
        return COLOUR[0].clone();
    }

    /** The hour's colour mixed toward white by {@code keep}: 0 is the full tint, 1 is white. */
    public static float[] of(long dayTime, float keep) {
        // Example: keep 0.8 lifts a channel of 0.42 to 0.884.
        float[] c = at(dayTime);
        return new float[]{mix(c[0], 1f, keep), mix(c[1], 1f, keep), mix(c[2], 1f, keep)};
    }

    private static float mix(float a, float b, float f) { return a + (b - a) * f; }

    /** Blue haze worn by an outside view that is not fresh. */
    public static final float[] HAZE = {0.74f, 0.8f, 0.9f};
}

package dev.zendera.quintessence.magic.dig;

/**
 * How long a dug block takes to go, and the curves the effects follow over that time:
 * a mark phase up to {@link #MARK_END}, a burn up to {@link #BURN_END}, then vapour.
 */
public final class DigTiming {

    /** Burn time of the softest block at speed 1, in ticks. */
    public static final int MIN_TICKS = 12;

    /** Burn time of the hardest block at speed 1, in ticks. */
    public static final int MAX_TICKS = 20;

    private DigTiming() {}

    /** The shortest burn, in ticks, however fast the dig. */
    public static final int SHORTEST = 6;

    /** Number of crack stages shown over a burn. */
    public static final int STAGES = 4;

    /** End of the mark phase, as a share of the burn. */
    private static final float MARK_END = 0.15f;

    /** End of the burn phase, as a share of the burn. */
    private static final float BURN_END = 0.65f;

    /** Progress reached at the end of the burn phase. */
    private static final float BURN_REACHES = 0.8f;

    /**
     * Burn ticks for a block of this hardness: from {@link #MIN_TICKS} up to {@link #MAX_TICKS}
     * at hardness 10, divided by speed and never below {@link #SHORTEST}. Zero when speed is not positive.
     */
    public static int burnTicks(float hardness, double speed) {
        if (speed <= 0) return 0;
        // Hardness is clamped to 0..10, so negative hardness burns in 12 ticks and anything from
        // 10 up burns in 20. Example: hardness 1.5 gives 13.2, which is 13 ticks at speed 1 and 7
        // at speed 2.
        double base = MIN_TICKS + (MAX_TICKS - MIN_TICKS) * Math.min(1, Math.max(0, hardness) / 10.0);
        // At speed 4 the same block would round to 3, so it is raised to 6.
        return (int) Math.max(SHORTEST, Math.round(base / speed));
    }

    /** The burn ticks, or 0 (break at once) when {@code active} burns already reach the cap. */
    public static int withinCap(int ticks, int active, int cap) {
        // A cap of 0 or less makes every block break at once.
        return active >= cap ? 0 : ticks;
    }

    /** The phases of a burn. */
    public enum Phase { MARK, BURN, VAPOUR, GONE }

    /** The phase a burn is in at {@code age}. */
    public static Phase phase(int age, int ticks) {
        if (ticks <= 0 || age >= ticks) return Phase.GONE;
        float t = (float) age / ticks;
        // Example with 20 ticks: ages 0–2 mark, 3–12 burn, 13–19 vapour, 20 and on gone.
        if (t < MARK_END) return Phase.MARK;
        return t < BURN_END ? Phase.BURN : Phase.VAPOUR;
    }

    /**
     * The burn's progress, 0 → 1, at {@code age} (fractional for smooth effects): 0 during
     * the mark, rising to {@link #BURN_REACHES} over the burn, then to 1 over the vapour.
     */
    public static float progress(float age, int ticks) {
        if (ticks <= 0 || age >= ticks) return 1;
        float t = Math.max(0, age) / ticks;
        if (t < MARK_END) return 0;
        // Example: t = 0.4 gives 0.8 × 0.25 / 0.5 = 0.4.
        if (t < BURN_END) return BURN_REACHES * (t - MARK_END) / (BURN_END - MARK_END);
        return BURN_REACHES
                + (1 - BURN_REACHES) * (t - BURN_END) / (1 - BURN_END);
    }

    /**
     * Progress on one face: faces turned away lag behind faces turned toward.
     *
     * @param progress the burn's overall progress, 0 → 1
     * @param facing how much the face is turned toward, 1 to 0 to −1
     */
    public static float faceProgress(float progress, float facing) {
        // Facing is clamped to −1..1. The lag is 0 for a face turned fully toward, 0.2 side-on and
        // 0.4 turned away.
        float lag = 0.4f * (1 - Math.max(-1f, Math.min(1f, facing))) / 2;
        // The 1.4 stretch lets a face turned fully toward finish at progress 1/1.4 ≈ 0.71 and a
        // face turned away reach exactly 1 at the end.
        return Math.max(0, Math.min(1, progress * (1 + 0.4f) - lag));
    }

    /** Which of the {@link #STAGES} crack stages to show; -1 while nothing shows. */
    public static int stage(float progress) {
        // Example: progress 0.5 gives stage 2. Progress 1 would give 4, so it is held at the last
        // stage, 3.
        return progress <= 0 ? -1 : Math.min(STAGES - 1, (int) (progress * STAGES));
    }

    /** The fraction of the way toward the next stage; 0 outside (0, 1). */
    public static float blend(float progress) {
        if (progress <= 0 || progress >= 1) return 0;
        float scaled = progress * STAGES;
        // Example: progress 0.3 scales to 1.2, a blend of 0.2 toward stage 2.
        return scaled - (float) Math.floor(scaled);
    }

    /** Rim intensity: from 0.4 up to 1 over the burn, then fading to 0 by the end. */
    public static float rim(float progress) {
        if (progress <= 0) return 0;
        // Example: progress 0.4 gives a rim of 0.7. It peaks at 1 as the burn ends, at progress
        // 0.8.
        if (progress < BURN_REACHES) return 0.4f + (1 - 0.4f) * (progress / BURN_REACHES);
        return Math.max(0, 1 - (progress - BURN_REACHES) / (1 - BURN_REACHES));
    }

    /** A sine pulse over the mark phase; 0 outside it. */
    public static float markPulse(float age, int ticks) {
        if (ticks <= 0) return 0;
        float t = Math.max(0, age) / ticks;
        if (t >= MARK_END) return 0;
        // Rises from 0 to 1 halfway through the mark and falls back to 0 as the mark ends.
        return (float) Math.sin(Math.PI * t / MARK_END);
    }

}

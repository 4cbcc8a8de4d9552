package dev.zendera.quintessence.client.fx;

/**
 * The pure feel curves of flight - speed thresholds that start the effects, FOV and bank math, and the wind sound. Pure functions.
 */
public final class FlightCurves {

    /** Flight speed where the wind starts, in blocks per tick. */
    public static final double SLOW = 0.10;

    /** At this speed the effect is at full strength. */
    public static final double FAST = 0.80;

    /** How much the FOV widens with speed (degrees), plus the kick's share. */
    public static final float FOV_SPEED = 8f, FOV_KICK = 10f;

    /** Bank cap, degrees. */
    public static final float MAX_BANK = 26f;

    private FlightCurves() {}

    private static double smooth(double a, double b, double x) {
        // Smoothstep. x is clamped to 0 to 1 of the a to b span and eased at both ends. Speed 0.45
        // is halfway between SLOW and FAST and gives exactly 0.5.
        double t = Math.max(0, Math.min(1, (x - a) / (b - a)));
        return t * t * (3 - 2 * t);
    }

    /** 0-1 intensity by speed. */
    public static float intensity(double speed) {
        return (float) smooth(SLOW, FAST, speed);
    }

    /** 0-1 altitude factor: 1 from 250 blocks up. */
    public static float altitude(double y) {
        // Linear from 0 at y = 80 to 1 at y = 250. y = 165 gives 0.5.
        return (float) Math.max(0, Math.min(1, (y - 80) / 170.0));
    }

    /** Expected particle count per tick for the flares - speed drives it, height adds on top. */
    public static double lines(float intensity, float altitude, double quantity) {
        return (5.0 * intensity + 2.0 * altitude * intensity) * quantity;
    }

    /** Resolves a fractional count into a whole one - floor plus one more if {@code random} (0-1) falls below the fraction. */
    public static int roll(double n, double random) {
        int whole = (int) Math.floor(n);
        // Over many calls the average equals n. n = 2.3 gives 3 when random < 0.3, else 2.
        return whole + (random < n - whole ? 1 : 0);
    }

    /** FOV bonus in degrees. {@code strength} scales everything (0 = off). */
    public static float fovBonus(float intensity, float kick, double strength) {
        return (float) (strength * (FOV_SPEED * intensity + FOV_KICK * kick));
    }

    /** Desired bank: follows the turn rate, scaled by intensity, capped at MAX_BANK. */
    public static float bankTarget(float yawPerTick, float intensity) {
        // At full intensity, 1 degree of yaw per tick banks 4.5 degrees. The 26 degree cap is
        // reached at about 5.8 degrees per tick.
        return Math.max(-MAX_BANK, Math.min(MAX_BANK, yawPerTick * 4.5f * intensity));
    }

    /** Bank smoothing toward the target - 15% per tick toward the target. */
    public static float bankNext(float bank, float target) {
        // Exponential approach: each tick closes 15% of the remaining gap, so about half the gap
        // is gone after 4 ticks.
        return bank + (target - bank) * 0.15f;
    }

    /** FOV kick decay toward zero. */
    public static float kickNext(float kick) {
        // Decays 12% per tick and snaps to 0 below 0.02, so the kick fully ends instead of
        // shrinking forever.
        return kick < 0.02f ? 0 : kick * 0.88f;
    }

    /** Wind loop volume by intensity and altitude. */
    public static float windVolume(float intensity, float altitude) {
        // Clamped to 0.08 to 0.8. Full intensity at full altitude would be 0.8, exactly the cap.
        return Math.max(0.08f, Math.min(0.8f, 0.1f + 0.5f * intensity + 0.2f * altitude));
    }

    /** Wind loop pitch by intensity and altitude. */
    public static float windPitch(float intensity, float altitude) {
        // Pitch ranges from 0.8 at rest to 1.5 at full intensity and altitude.
        return 0.8f + 0.45f * intensity + 0.25f * altitude;
    }

    /** Whether the condensation effect shows: above 0.85 intensity when winged, above 0.97 otherwise. */
    public static boolean condenses(float intensity, boolean winged) {
        return winged ? intensity > 0.85f : intensity > 0.97f;
    }

    /** Vignette strength, ramping in over the top of the intensity range, up to 0.45. */
    public static float vignette(float intensity) {
        return (float) (0.45 * smooth(0.8, 1.0, intensity));
    }

    /** Acceleration event for the whoosh: the speed has jumped noticeably this tick. */
    public static boolean whoosh(double before, double after) {
        // Needs both a high speed after the tick and a single-tick jump over 0.12. Gradual
        // acceleration never triggers it.
        return after > 0.35 && after - before > 0.12;
    }
}

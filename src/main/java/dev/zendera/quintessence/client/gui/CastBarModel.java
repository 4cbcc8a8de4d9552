package dev.zendera.quintessence.client.gui;

/** The arithmetic behind the cast bar: the seconds are display and the fractions are fill. */
public final class CastBarModel {

    private CastBarModel() { }

    /** Charge fill fraction: empty at cast start, clamped at full. */
    public static float charge(long held, int chargeTicks) {
        // The divisor is at least 1, so a zero charge time reads full at once. Example: 30 held of
        // 40 gives 0.75.
        return Math.max(0.0f, Math.min(1.0f, (float) held / Math.max(1, chargeTicks)));
    }

    /** Channel fill fraction: full at cast start, emptying as the sustained duration elapses, clamped either way. */
    public static float channel(long held, int durationTicks) {
        return 1.0f - Math.max(0.0f, Math.min(1.0f, (float) held / Math.max(1, durationTicks)));
    }

    /** Whether the fill has reached the cap. */
    public static boolean full(float fraction) {
        // The slack below 1.0 absorbs float rounding, so a fully charged spell counts as ready.
        return fraction >= 0.999f;
    }

    /** Seconds left in a channel, never negative. */
    public static float secondsLeft(long held, int durationTicks) {
        // At 20 ticks per second, a 100-tick channel held for 70 ticks shows 1.5 s.
        return Math.max(0, durationTicks - held) / 20.0f;
    }

    /** The glow pulse's brightness multiplier: slower while charging, faster once ready. */
    public static float pulse(float time, boolean ready) {
        // The multiplier swings between 0.5 and 1.0.
        return 0.75f + 0.25f * (float) Math.sin(time * (ready ? 0.9f : 0.35f));
    }
}

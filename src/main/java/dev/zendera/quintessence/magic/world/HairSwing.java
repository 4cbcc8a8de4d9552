package dev.zendera.quintessence.magic.world;

/**
 * Spring-chain physics for swinging hair, ears or tails: {@link #SEGMENTS} segments, each following
 * the one above it with a delay, tilted by forward speed and twisted by body turning.
 *
 * <p>Pure math with no randomness or clock of its own, so the same motion always gives the same angles.</p>
 */
public final class HairSwing {
    /** Segments in the chain. */
    public static final int SEGMENTS = 3;
    /** Limits on tilt and twist, in degrees. */
    public static final float MAX_TILT = 55, MAX_TWIST = 30;

    // Spring constants shared by tilt and twist.
    private static final float STIFFNESS = 0.12f, DAMPING = 0.25f, COUPLING = 0.2f;
    /** Share of the target each segment aims for, growing toward the tip. */
    private static final float[] TIP_SHARE = {0.45f, 0.8f, 1f};

    /** Swing state of one chain; keep one per side so they do not interfere with each other. */
    public static final class State {
        public final float[] tilt = new float[SEGMENTS], tiltSpeed = new float[SEGMENTS];
        public final float[] twist = new float[SEGMENTS], twistSpeed = new float[SEGMENTS];
        /** The last stepped tick in {@link #stepOnce} and the body's direction for calculating the twist. */
        public long lastTick = Long.MIN_VALUE;
        public float lastBodyYaw;
        public boolean primed;
    }

    private HairSwing() {
    }

    /** Forward body speed (blocks/tick) → target tilt of the base segment, in degrees, clamped to -22…{@link #MAX_TILT}. */
    public static float tiltTarget(double vz) {
        // Tilt is 150° per block/tick: 0.1 gives 15°, and about 0.37 or more reaches the 55° cap.
        // Backward motion stops at -22°.
        return (float) Math.max(-22, Math.min(MAX_TILT, vz * 150));
    }

    /** Target twist of the base segment for the body's turn {@code yawTick} since the last tick, in degrees. */
    public static float twistTarget(double yawTick) {
        // Twist turns against the body's turn at 2.5×. A 4° turn gives -10°, and 12° or more hits
        // -30°.
        return (float) Math.max(-MAX_TWIST, Math.min(MAX_TWIST, -yawTick * 2.5));
    }

    /**
     * One step of both springs: each segment follows its share of the target, and every segment
     * past the base is also pulled toward the one above it.
     */
    public static void step(State s, double vz, double yawTick) {
        float tTarget = tiltTarget(vz), wTarget = twistTarget(yawTick);
        for (int i = 0; i < SEGMENTS; i++) {
            float tUp = i == 0 ? 0f : s.tilt[i - 1], wUp = i == 0 ? 0f : s.twist[i - 1];
            float tg = tTarget * TIP_SHARE[i], wg = wTarget * TIP_SHARE[i];
            // Acceleration is the pull toward this segment's share of the target, plus the pull
            // toward the segment above (none for the base), minus damping on the current speed.
            s.tiltSpeed[i] += STIFFNESS * (tg - s.tilt[i]) + COUPLING * (tUp - s.tilt[i]) * (i == 0 ? 0 : 1) - DAMPING * s.tiltSpeed[i];
            s.twistSpeed[i] += STIFFNESS * (wg - s.twist[i]) + COUPLING * (wUp - s.twist[i]) * (i == 0 ? 0 : 1) - DAMPING * s.twistSpeed[i];
            s.tilt[i] = Math.max(-MAX_TILT, Math.min(MAX_TILT, s.tilt[i] + s.tiltSpeed[i]));
            s.twist[i] = Math.max(-MAX_TWIST, Math.min(MAX_TWIST, s.twist[i] + s.twistSpeed[i]));
        }
    }

    /**
     * Advances the state once per game tick; further calls within the same tick do nothing.
     * Missed ticks are caught up with extra steps, at most 4 per call.
     */
    public static void stepOnce(State s, long gameTick, double vz, double bodyYaw) {
        if (gameTick == s.lastTick) return;
        // The first call has no earlier yaw, so it starts with no twist.
        double yawRate = s.primed ? wrap(bodyYaw - s.lastBodyYaw) : 0; // turn since the last tick
        s.primed = true;
        s.lastBodyYaw = (float) bodyYaw;
        // The first call takes one step. A gap is clamped to 1–4 steps, and a tick going backwards
        // also gives 1.
        long gap = s.lastTick == Long.MIN_VALUE ? 1 : Math.max(1, gameTick - s.lastTick);
        long elapsed = Math.min(4, gap);
        s.lastTick = gameTick;
        // Catch-up steps all reuse the current speed and the turn spread evenly over the gap.
        for (long i = 0; i < elapsed; i++) step(s, vz, yawRate / gap);
    }

    /**
     * Wraps an angle difference to -180…+180 degrees, so a turn across the ±180 seam reads as a small turn
     * in the right direction.
     */
    private static double wrap(double deg) {
        double x = deg % 360;
        // Java's % keeps the sign, so both sides are folded. 350 becomes -10 and -350 becomes 10.
        return x > 180 ? x - 360 : x < -180 ? x + 360 : x;
    }
}

package dev.zendera.quintessence.magic.grapple;

import net.minecraft.world.phys.Vec3;

/**
 * The reeling itself, as numbers anyone can test: a steady pull that softens as the
 * target gets close, so arriving feels like stopping rather than smashing in.
 */
public final class GrappleMath {
    /** Close enough that the pull releases itself. */
    public static final double ARRIVED = 2.0D;

    private GrappleMath() {}

    /**
     * The velocity to apply this tick: a steady pull blended with current motion, and
     * easing off again near the anchor so arriving reads as stopping.
     */
    public static Vec3 velocity(Vec3 pos, Vec3 anchor, Vec3 current, double speed) {
        Vec3 to = anchor.subtract(pos);
        double dist = to.length();
        // At the anchor the result is zero motion, which avoids dividing by a zero distance.
        if (dist < 1.0e-4) return Vec3.ZERO;
        // The target speed grows with distance. At 2 blocks it is 0.25 + 0.24 = 0.49, and it never
        // exceeds speed.
        double want = Math.min(speed, 0.25D + dist * 0.12D);
        Vec3 pull = to.scale(want / dist);
        // Keeps 35% of the current motion. The pull weight runs from 0.65 up to 1.0 at 6 blocks or
        // more, so at 3 blocks it is 0.825.
        Vec3 next = current.scale(0.35D).add(pull.scale(0.65D + 0.35D * Math.min(1.0D, dist / 6.0D)));
        double len = next.length();
        // Clamps the length to speed and keeps the direction.
        return len > speed ? next.scale(speed / len) : next;
    }

    public static boolean arrived(Vec3 pos, Vec3 anchor) {
        return pos.distanceTo(anchor) <= ARRIVED;
    }

    /** The motion to keep when the line lets go: its speed capped at {@code cap}. */
    public static Vec3 release(Vec3 velocity, double cap) {
        // With a cap of 0.6, a speed of 1.2 is halved. Slower motion passes through unchanged.
        double len = velocity.length();
        return len > cap ? velocity.scale(cap / len) : velocity;
    }
}

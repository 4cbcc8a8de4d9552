package dev.zendera.quintessence.client.fx;

import dev.zendera.quintessence.magic.elements.Shape;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.util.RandomSource;

/**
 * Casting motion: a snapshot of a pattern's {@link Shape.Motion} traits, used to shape particle
 * velocities and offsets: climb, sway, fall, corkscrew, shiver, implode, pulse, drift.
 */
public record Motion(float rise,
                     float wave,
                     float fall,
                     float spiral,
                     float jitter,
                     float implode,
                     float pulse,
                     float drift) {

    /** The traits of one pattern style, resolved once. */
    public static Motion of(int style) {
        // Each trait is looked up on every call, so keep the record when several values are
        // needed.
        return new Motion(
                Shape.trait(style, Shape.Motion.RISE),
                Shape.trait(style, Shape.Motion.WAVE),
                Shape.trait(style, Shape.Motion.FALL),
                Shape.trait(style, Shape.Motion.SPIRAL),
                Shape.trait(style, Shape.Motion.JITTER),
                Shape.trait(style, Shape.Motion.IMPLODE),
                Shape.trait(style, Shape.Motion.PULSE),
                Shape.trait(style, Shape.Motion.DRIFT));
    }

    /**
     * Velocity of burst particle {@code i}: a random impulse that picks up climb or fall, a
     * tangential push for the corkscrew, sway, sideways shiver and drift, scaled by the pulse
     * envelope that alternates between stronger and weaker particles.
     */
    public double[] burst(RandomSource r, int i) {
        // The base impulse has a Gaussian spread of 0.12 on each axis.
        double vx = r.nextGaussian() * 0.12;
        double vy = r.nextGaussian() * 0.12;
        double vz = r.nextGaussian() * 0.12;
        vy += rise * 0.09 - fall * 0.08;
        double tx = -vz; // tangent about +y: a corkscrew that climbs when rise stacks with spiral
        double tz = vx;
        // (tx, tz) is the base velocity turned 90° about +y. At spiral 1, 1.2 times that push is
        // added.
        vx += tx * spiral * 1.2;
        vz += tz * spiral * 1.2;
        // Sway depends only on the index, so consecutive particles swing up and down in turn.
        vy += Math.sin(i * 0.9) * wave * 0.06;
        vx += r.nextGaussian() * 0.16 * jitter; // sideways shiver
        vz += r.nextGaussian() * 0.16 * jitter;
        // Drift damps the whole burst and pulse splits it. At pulse 1, even particles get 1.7x and
        // odd ones 0.5x. At drift 1, k shrinks by 0.4 and a 0.02 lift is added.
        double k = (1.0 - drift * 0.6) * (1.0 + pulse * (i % 2 == 0 ? 0.7 : -0.5));
        return new double[]{vx * k, vy * k + drift * 0.02, vz * k};
    }

    /**
     * Starting position and velocity of a particle that spawns on a random point of a shell and
     * rushes to the center. Null when the implode trait is too weak.
     */
    public double[] implodeStart(RandomSource r, float scale) {
        // Below 0.25 the caller gets null and must skip the particle.
        if (implode < 0.25f) return null;
        double x = r.nextGaussian();
        double y = r.nextGaussian();
        double z = r.nextGaussian();
        // Normalizing a Gaussian vector gives an evenly spread direction. The 0.001 floor avoids
        // dividing by zero.
        double len = Math.max(0.001, Math.sqrt(x * x + y * y + z * z));
        // At implode 1 and scale 1 the shell radius is 1.6. Scales below 0.6 count as 0.6.
        double radius = (0.8 + 0.8 * implode) * Math.max(0.6, scale);
        x /= len;
        y /= len;
        z /= len;
        // The velocity points back at the center with a fixed speed of 0.09, whatever the radius.
        return new double[]{x * radius, y * radius, z * radius, -x * 0.09, -y * 0.09, -z * 0.09};
    }

    /** A ring's radius breathes with the angle when the pattern pulses. */
    public double ringRadius(double base, double a) {
        // The ring has six bulges. Pulse 1 swings the radius by ±28%.
        return base * (1.0 + pulse * 0.28 * Math.sin(a * 6.0));
    }

    /**
     * Offset and drift for a trail spark of the given age along direction {@code (dx, dy, dz)}:
     * sine waves and a corkscrew around the direction write the pattern's motion into the trail.
     */
    public double[] trail(int age, double dx, double dy, double dz) {
        double len = Math.sqrt(dx * dx + dy * dy + dz * dz);
        double ox = 0, oy = 0, oz = 0;
        // The corkscrew is skipped for a near-zero direction or a non-positive spiral.
        if (len > 1.0E-4 && spiral > 0) {
            double fx = dx / len, fy = dy / len, fz = dz / len;
            // This is forward × up, a horizontal perpendicular. It vanishes for straight up or
            // down, so +x stands in.
            double ax = -fz, ay = 0, az = fx;
            double al = Math.sqrt(ax * ax + az * az);
            if (al < 1.0E-4) {
                ax = 1;
                az = 0;
                al = 1;
            }
            ax /= al;
            az /= al;
            // b = forward × a completes a frame across the direction. The offset circles in that
            // plane with radius 0.25 * spiral.
            double bx = fy * az - fz * ay, by = fz * ax - fx * az, bz = fx * ay - fy * ax;
            double a = age * 0.9;
            double r = 0.25 * spiral;
            ox += (Math.cos(a) * ax + Math.sin(a) * bx) * r;
            oy += (Math.cos(a) * ay + Math.sin(a) * by) * r;
            oz += (Math.cos(a) * az + Math.sin(a) * bz) * r;
        }
        oy += Math.sin(age * 0.6) * 0.18 * wave;
        // The large multipliers land consecutive ages far apart on the sine, so the jitter jumps
        // around. The small ones vary slowly into a drift.
        ox += Math.sin(age * 12.9898) * 0.16 * jitter + Math.sin(age * 0.25) * 0.14 * drift;
        oz += Math.cos(age * 78.233) * 0.16 * jitter + Math.cos(age * 0.21) * 0.14 * drift;
        oy += Math.sin(age * 0.5) * 0.2 * pulse;
        double vy = rise * 0.035 - fall * 0.05 + drift * 0.01;
        // Only vertical velocity is returned. Sideways motion lives in the offsets.
        return new double[]{ox, oy, oz, 0, vy, 0};
    }

    /**
     * Picks a vanilla particle matching one of the pattern's stronger traits, weighted with some
     * randomness. A pattern with no strong trait gets none.
     */
    private static ParticleOptions secondaryOf(Motion m, RandomSource r) {
        // best stores the raw trait, not the randomized score, so a later row must beat the
        // winner's true strength after its own 0.6 to 1.4 factor.
        float best = 0f;
        ParticleOptions out = null;
        Object[][] table = {
                {m.rise, ParticleTypes.FLAME},
                {m.wave, ParticleTypes.BUBBLE},
                {m.fall, ParticleTypes.ASH},
                {m.spiral, ParticleTypes.CLOUD},
                {m.jitter, ParticleTypes.ELECTRIC_SPARK},
                {m.implode, ParticleTypes.PORTAL},
                {m.pulse, ParticleTypes.END_ROD},
                {m.drift, ParticleTypes.SNOWFLAKE}};
        for (Object[] row : table) {
            float s = (float) row[0];
            // weak traits never get their own particle
            if (s > 0.3f && s * (0.6f + r.nextFloat() * 0.8f) > best) {
                best = s;
                out = (ParticleOptions) row[1];
            }
        }
        return out;
    }

    /**
     * Spawns one secondary particle for the style with probability {@code chance}; styles without
     * a strong trait spawn nothing.
     */
    public static void secondary(ClientLevel level, int style,
                                 double x, double y, double z, double chance) {
        Motion m = of(style);
        RandomSource r = level.random;
        // The roll comes first: a chance of 0 never spawns, and 1 always goes on to pick a
        // particle.
        if (r.nextDouble() >= chance) return;
        ParticleOptions p = secondaryOf(m, r);
        if (p == null) return;
        // Portal particles get a far wider random velocity than the others.
        double s = p == ParticleTypes.PORTAL ? 0.4 : 0.03;
        level.addParticle(p, x + r.nextGaussian() * 0.1, y + r.nextGaussian() * 0.1, z + r.nextGaussian() * 0.1,
                r.nextGaussian() * s, r.nextGaussian() * s + 0.01, r.nextGaussian() * s);
    }

}

/*
 * Draws spell effects on the client with Lodestone world particles. play picks a shape from the
 * payload's effect kind: a burst of wisps from a point, a flat ring of wisps or a circle of stars,
 * or a line of wisps from the start to the end point; any other kind draws nothing. A Motion built
 * from the payload's style shapes the velocities, and density scales how many particles spawn.
 * trail adds single particles, and base sets up the look every particle shares.
 */
package dev.zendera.quintessence.compat.lodestone.client;

import dev.zendera.quintessence.api.FxKind;
import dev.zendera.quintessence.client.fx.FxBackend;
import dev.zendera.quintessence.client.fx.Motion;
import dev.zendera.quintessence.network.FxPayload;

import java.util.function.Supplier;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.util.RandomSource;

import team.lodestar.lodestone.registry.common.particle.LodestoneParticleTypes;
import team.lodestar.lodestone.systems.easing.Easing;
import team.lodestar.lodestone.systems.particle.builder.WorldParticleBuilder;
import team.lodestar.lodestone.systems.particle.data.GenericParticleData;
import team.lodestar.lodestone.systems.particle.data.color.ColorParticleData;
import team.lodestar.lodestone.systems.particle.data.spin.SpinParticleData;
import team.lodestar.lodestone.systems.particle.world.type.LodestoneWorldParticleType;

/** FX backend that draws spell effects with Lodestone particles. */
public final class LodestoneFxBackend implements FxBackend {

    @Override
    public void play(ClientLevel level, FxPayload fx, double density) {
        RandomSource r = level.random;
        Motion m = Motion.of(fx.style());
        switch (fx.fxKind()) {
            case BURST -> {
                // At density 1 and scale 1 this is 18 particles; density 0.5 with scale 2 also
                // gives 18.
                int count = (int) Math.round(18 * density * fx.scale());
                for (int i = 0; i < count; i++) {
                    // Even indices try an implode start, whose values 0 to 2 are a spawn offset
                    // and 3 to 5 a velocity; odd indices, and even ones where it returns null,
                    // burst out from the centre.
                    double[] imp = i % 2 == 0 ? m.implodeStart(r, fx.scale()) : null;
                    if (imp != null) {
                        base(LodestoneParticleTypes.WISP_PARTICLE, fx.rgb(), 0.35f * fx.scale(), 16)
                                .setMotion(imp[3], imp[4], imp[5])
                                .spawn(level, fx.x() + imp[0], fx.y() + imp[1], fx.z() + imp[2]);
                    } else {
                        double[] v = m.burst(r, i);
                        // Lifetimes vary from 20 to 29, since nextInt(10) returns 0 to 9.
                        base(LodestoneParticleTypes.WISP_PARTICLE, fx.rgb(), 0.35f * fx.scale(), 20 + r.nextInt(10))
                                .setMotion(v[0], v[1], v[2])
                                .spawn(level, fx.x(), fx.y(), fx.z());
                    }
                }
                // At density 1 and scale 1 this runs five times.
                for (int i = 0; i < Math.round(5 * density * fx.scale()); i++) {
                    Motion.secondary(level, fx.style(), fx.x(), fx.y(), fx.z(), 1.0);
                }
                if (m.rise() > 0.3f) {                  // strongly rising styles add sparks
                    // The count is 4 times rise times density, e.g. rise 0.5 at density 1 gives
                    // two sparks and rise 1 gives four.
                    for (int i = 0; i < 4 * m.rise() * density; i++) {
                        base(LodestoneParticleTypes.SPARK_PARTICLE, fx.rgb(), 0.2f, 16)
                                .setLengthData(GenericParticleData.create(0.4f, 0f).build())
                                .setMotion(r.nextGaussian() * 0.05, 0.15 + r.nextFloat() * 0.1, r.nextGaussian() * 0.05)
                                .spawn(level, fx.x(), fx.y(), fx.z());
                    }
                }
            }
            case RING, CAST_CIRCLE -> {
                boolean star = fx.fxKind() == FxKind.CAST_CIRCLE;
                // Cast circles use 20 star particles at radius 1.0, rings 28 wisps at radius 1.5,
                // both scaled; at scale 1 and density 1 the ring's wisps sit about 12.9 degrees
                // apart.
                int count = (int) Math.round((star ? 20 : 28) * density * fx.scale());
                double radius = (star ? 1.0 : 1.5) * fx.scale();
                for (int i = 0; i < count; i++) {
                    double ang = (Math.PI * 2 * i) / Math.max(1, count);
                    double cx = Math.cos(ang), cz = Math.sin(ang);
                    var b = base(star ? LodestoneParticleTypes.STAR_PARTICLE : LodestoneParticleTypes.WISP_PARTICLE,
                            fx.rgb(), star ? 0.18f * fx.scale() : 0.25f * fx.scale(), star ? 14 : 30);
                    // Rise lifts and fall sinks, fall at half the rate; both kinds add this to
                    // their small base upward drift.
                    double yv = m.rise() * 0.03 - m.fall() * 0.015;
                    if (star) {
                        // Star velocity runs along the tangent (-sin, cos), so stars circle the
                        // centre, faster with more spiral.
                        b.setSpinData(SpinParticleData.create(0.1f, 0f).setEasing(Easing.SINE_OUT))
                         .setMotion(-cz * (0.02 + m.spiral() * 0.04), 0.005 + yv, cx * (0.02 + m.spiral() * 0.04));
                    } else {
                        // Wisps drift outward along the radius, and spiral adds a sideways tangent
                        // part.
                        b.setMotion(cx * 0.03 - cz * m.spiral() * 0.05, 0.01 + yv, cz * 0.03 + cx * m.spiral() * 0.05);
                    }
                    b.spawn(level, fx.x() + cx * radius, fx.y() + 0.05, fx.z() + cz * radius);
                }
            }
            case BEAM -> {
                double vx = fx.ex() - fx.x(), vy = fx.ey() - fx.y(), vz = fx.ez() - fx.z();
                double len = Math.sqrt(vx * vx + vy * vy + vz * vz);
                // Three particles per block at density 1, capped at 160 steps; a 10-block beam
                // gives 30 steps and, because the loop includes the end, 31 particles.
                int steps = (int) Math.min(160, Math.round(len * 3 * density));
                for (int i = 0; i <= steps; i++) {
                    // A zero-length or very sparse beam gives zero steps and one particle at the
                    // start.
                    double t = steps == 0 ? 0 : (double) i / steps;
                    // The trail result offsets each particle by its first three values and sets
                    // its upward speed from the fifth.
                    double[] tr = m.trail(i, vx, vy, vz);
                    base(LodestoneParticleTypes.WISP_PARTICLE, fx.rgb(), 0.22f * fx.scale(), 8 + r.nextInt(4))
                            .setMotion(0, tr[4], 0)
                            .spawn(level, fx.x() + vx * t + tr[0], fx.y() + vy * t + tr[1], fx.z() + vz * t + tr[2]);
                }
            }
            default -> { }
        }
    }

    @Override
    public void trail(ClientLevel level, double x, double y, double z, double vy, int rgb, float size, double density) {
        // Spawns with probability density: 0.25 gives about one call in four, 1 or more gives
        // every call.
        if (level.random.nextDouble() >= density) return;
        base(LodestoneParticleTypes.WISP_PARTICLE, rgb, size * 0.7f, 12).setMotion(0, vy, 0).spawn(level, x, y, z);
    }

    private static WorldParticleBuilder base(Supplier<? extends LodestoneWorldParticleType> type, int rgb, float scale, int life) {
        // Unpacks 0xRRGGBB into 0 to 1 channels, e.g. 0xFF8000 gives 1.0, about 0.5 and 0.
        float r = ((rgb >> 16) & 0xFF) / 255f, g = ((rgb >> 8) & 0xFF) / 255f, b = (rgb & 0xFF) / 255f;
        // Colour fades toward a tint 40 percent of the way to white, e.g. 0.5 becomes 0.7, while
        // size shrinks to 60 percent then 0 and opacity rises to 0.7 then falls to 0.
        return WorldParticleBuilder.create(type)
                .setScaleData(GenericParticleData.create(scale, scale * 0.6f, 0f)
                        .setEasing(Easing.SINE_OUT, Easing.QUARTIC_IN))
                .setTransparencyData(GenericParticleData.create(0f, 0.7f, 0f)
                        .setEasing(Easing.QUAD_OUT, Easing.SINE_IN))
                .setColorData(ColorParticleData.create(r, g, b,
                        Math.min(1f, r * 0.6f + 0.4f), Math.min(1f, g * 0.6f + 0.4f), Math.min(1f, b * 0.6f + 0.4f))
                        .setCoefficient(1.2f).setEasing(Easing.SINE_IN_OUT))
                .setLifetime(life)
                .enableNoClip();
    }
}

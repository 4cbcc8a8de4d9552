/*
 * Turns an effect payload into dust particles on the client. play picks a shape by the payload's
 * kind: bursts scatter from a point, rings and cast circles lay particles around a circle, and
 * beams run a line to the end point. Particle counts scale with both the caller's density and the
 * payload's scale. A Motion built from the payload's style supplies the offsets, velocities and
 * extra particles for each shape. trail emits at most one particle per call, with density used as
 * its chance.
 */
package dev.zendera.quintessence.client.fx;

import dev.zendera.quintessence.api.FxKind;
import dev.zendera.quintessence.network.FxPayload;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.util.RandomSource;

import org.joml.Vector3f;

/**
 * The always-available backend: dust-particle shapes for bursts, rings, cast
 * circles and beams, moved according to the payload's style (see {@link Motion}).
 * Other kinds draw nothing here.
 */
final class VanillaFxBackend implements FxBackend {

    /**
     * Unpacks 0xRRGGBB into 0–1 channels, so 0xFF8000 gives (1, about 0.5, 0). The particle scale
     * is clamped to 0.3–4.
     */
    private static DustParticleOptions dust(int rgb, float scale) {
        Vector3f color = new Vector3f(((rgb >> 16) & 0xFF) / 255f,
            ((rgb >> 8) & 0xFF) / 255f, (rgb & 0xFF) / 255f);
        return new DustParticleOptions(color, Math.max(0.3f, Math.min(4f, scale)));
    }

    @Override
    public void play(ClientLevel level, FxPayload fx, double density) {
        DustParticleOptions dust = dust(fx.rgb(), fx.scale());
        RandomSource r = level.random;
        Motion m = Motion.of(fx.style());
        switch (fx.fxKind()) {
            case BURST -> {
                // Density 1 at scale 1 gives 24 particles, and density 0.5 at scale 2 gives 24
                // too.
                int n = (int) Math.round(24 * density * fx.scale());
                for (int i = 0; i < n; i++) {
                    // Only even indices try the imploding start. Its six values are a spawn offset
                    // followed by a velocity. When it returns null, the particle leaves the centre
                    // with the burst velocity instead.
                    double[] in = i % 2 == 0 ? m.implodeStart(r, fx.scale()) : null;
                    if (in != null) {
                        level.addParticle(dust, fx.x() + in[0], fx.y() + in[1], fx.z() + in[2],
                            in[3], in[4], in[5]);
                    } else {
                        double[] v = m.burst(r, i);
                        level.addParticle(dust, fx.x(), fx.y(), fx.z(), v[0], v[1], v[2]);
                    }
                }
                // Adds 6 secondary particles at density 1 and scale 1.
                for (int i = 0; i < Math.round(6 * density * fx.scale()); i++) {
                    Motion.secondary(level, fx.style(), fx.x(), fx.y(), fx.z(), 1.0);
                }
            }
            case RING, CAST_CIRCLE -> {
                int n = (int) Math.round(32 * density * fx.scale());
                // The radius is 1 block per unit of scale for a cast circle, and 1.5 for a ring.
                double radius = (fx.fxKind() == FxKind.CAST_CIRCLE ? 1.0 : 1.5) * fx.scale();
                for (int i = 0; i < n; i++) {
                    double a = 2 * Math.PI * i / Math.max(1, n);
                    double vy = 0.02 + m.rise() * 0.04 - m.fall() * 0.02;
                    double rr = m.ringRadius(radius, a);
                    double in = m.implode() * 0.05;      // pull inward
                    level.addParticle(dust, fx.x() + Math.cos(a) * rr, fx.y() + 0.1,
                        fx.z() + Math.sin(a) * rr,
                        -Math.sin(a) * m.spiral() * 0.08 - Math.cos(a) * in, vy,
                        Math.cos(a) * m.spiral() * 0.08 - Math.sin(a) * in);
                    if (i % 4 == 0) {
                        Motion.secondary(level, fx.style(), fx.x() + Math.cos(a) * rr,
                            fx.y() + 0.1, fx.z() + Math.sin(a) * rr, 0.6);
                    }
                }
            }
            case BEAM -> {
                double dx = fx.ex() - fx.x(), dy = fx.ey() - fx.y(), dz = fx.ez() - fx.z();
                double len = Math.sqrt(dx * dx + dy * dy + dz * dz);
                // Spawns 4 particles per block times density, capped at 200. Because the loop is
                // inclusive, both ends get a particle. A zero-length beam gives n = 0 and a single
                // particle at the start.
                int n = (int) Math.min(200, Math.round(len * 4 * density));
                for (int i = 0; i <= n; i++) {
                    double t = n == 0 ? 0 : (double) i / n;
                    double[] o = m.trail(i, dx, dy, dz);
                    level.addParticle(dust, fx.x() + dx * t + o[0], fx.y() + dy * t + o[1],
                        fx.z() + dz * t + o[2], 0, o[4], 0);
                    if (i % 3 == 0) {
                        Motion.secondary(level, fx.style(), fx.x() + dx * t + o[0],
                            fx.y() + dy * t + o[1], fx.z() + dz * t + o[2], 0.5);
                    }
                }
            }
            default -> { }
        }
    }

    @Override
    public void trail(ClientLevel level, double x, double y, double z, double vy,
                      int rgb, float size, double density) {
        // With density 1 or more, a particle spawns on every call. With 0.25, it spawns on about
        // one call in four.
        if (level.random.nextDouble() < density) {
            level.addParticle(dust(rgb, size * 2), x, y, z, 0, vy, 0);
        }
    }
}

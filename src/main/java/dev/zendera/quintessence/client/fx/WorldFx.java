/*
 * Spawns client-side particle shapes for five effect kinds, anchored at the position carried by an
 * FxPayload. A caller asks handles() whether a kind is covered, then play() reads the payload's
 * position, scale, colour and, for streaks, its end point. Particle counts are multiplied by the
 * density factor, and each shape is laid out with trigonometry. Shockwaves of scale 9 or more also
 * request a Lodestone screen shake, which is gated by client config. Once a LinkageError occurs, a
 * static flag skips every later shake.
 */
package dev.zendera.quintessence.client.fx;

import dev.zendera.quintessence.api.FxKind;
import dev.zendera.quintessence.compat.Mods;
import dev.zendera.quintessence.compat.lodestone.client.LodestoneShake;
import dev.zendera.quintessence.core.QClientConfig;
import dev.zendera.quintessence.network.FxPayload;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.util.RandomSource;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/** World-anchored geometry (vortex, shockwave, implode, pillar, streak). */
final class WorldFx {

    private WorldFx() {}

    /**
     * True for exactly the five kinds that play's switch draws; any other kind would reach the
     * empty default branch.
     */
    static boolean handles(FxKind k) {
        return k == FxKind.VORTEX || k == FxKind.SHOCKWAVE || k == FxKind.IMPLODE
                || k == FxKind.PILLAR || k == FxKind.STREAK;
    }

    /** Screen shake via Lodestone where available; else no-op. */
    private static boolean shakeBroken = false;

    /**
     * Returns early if shake is disabled, flashes are reduced, Lodestone use is off, or the mod
     * isn't loaded. Intensity is capped at 0.6 and otherwise equals size/30, so size 12 gives 0.4
     * with a second argument of 36.
     */
    private static void shake(double x, double y, double z, float size) {
        if (shakeBroken) return;
        if (!QClientConfig.get(QClientConfig.SCREEN_SHAKE)
                || QClientConfig.get(QClientConfig.REDUCE_FLASHES)
                || !QClientConfig.useLodestone() || !Mods.loaded("lodestone")) return;
        try {
            LodestoneShake.shake(new Vec3(x, y, z),
                    Math.min(0.6f, size / 30f), size * 3f);
        } catch (LinkageError e) {
            shakeBroken = true; // Lodestone API mismatch; never retry
        }
    }

    /**
     * Unpacks 8-bit red, green and blue from the packed int into 0..1 floats. For example,
     * 0xFF8000 becomes (1, about 0.502, 0).
     */
    static DustParticleOptions dust(int rgb, float scale) {
        return new DustParticleOptions(new Vector3f(((rgb >> 16) & 255) / 255f,
                ((rgb >> 8) & 255) / 255f, (rgb & 255) / 255f), scale);
    }

    /**
     * Moves each channel halfway to 255 using truncating integer division, giving a paler tint.
     * For example, 0x204060 becomes 0x8F9FAF (143, 159, 175).
     */
    private static int light(int rgb) {
        int r = (rgb >> 16) & 255, g = (rgb >> 8) & 255, b = rgb & 255;
        return (((r + 255) / 2) << 16) | (((g + 255) / 2) << 8) | ((b + 255) / 2);
    }

    static void play(ClientLevel level, FxPayload p, double density) {
        RandomSource r = level.random;
        double x = p.x(), y = p.y(), z = p.z();
        float s = p.scale();
        int rgb = p.rgb();
        switch (p.fxKind()) {
            case VORTEX -> {
                // Count is 18 × density × max(0.6, s/2). At s 4 and density 1 that is 36, and any
                // scale up to 1.2 uses the 0.6 floor, about 11.
                int n = (int) Math.round(18 * density * Math.max(0.6, s / 2f));
                // Game time rotates the whole pattern, so repeated calls spin the vortex.
                double turn = level.getGameTime() * 0.15;
                for (int i = 0; i < n; i++) {
                    // i % 6 gives six steps along an arm, and (i / 6) % 3 picks one of three arms
                    // 120° apart. t × 2.4 curls each arm, and radius grows from 0.25s to 0.875s.
                    double t = (i % 6) / 6.0;
                    double arm = (i / 6) % 3;
                    double a = turn + arm * Math.PI * 2 / 3 + t * 2.4;
                    double rad = s * (0.25 + t * 0.75);
                    double px = x + Math.cos(a) * rad;
                    double pz = z + Math.sin(a) * rad;
                    double py = y + (r.nextDouble() - 0.5) * 0.4 * s;
                    // inward + tangential spiral motion
                    double vx = (x - px) * 0.08 - Math.sin(a) * 0.12;
                    double vz = (z - pz) * 0.08 + Math.cos(a) * 0.12;
                    level.addParticle(dust(i % 3 == 0 ? light(rgb) : rgb, 1.1f), px, py, pz, vx, 0, vz);
                }
                // Adds one portal particle with probability equal to density, which is certain
                // once density reaches 1.
                if (r.nextDouble() < density)
                    level.addParticle(ParticleTypes.REVERSE_PORTAL, x, y, z, 0, 0.02, 0);
            }
            case SHOCKWAVE -> {
                if (s >= 9f) shake(x, y, z, s);
                // Base count is capped at 160 before density, so s 20 gives min(160, 200) = 160.
                int n = (int) Math.round(Math.min(160, 10 * s) * density);
                double speed = s / 14.0;
                for (int i = 0; i < n; i++) {
                    // Evenly spaced angles form a ring at radius 0.6 expanding at s/14. Every
                    // fourth point adds a cloud at radius 1 moving at 60% of that speed.
                    double a = Math.PI * 2 * i / Math.max(1, n);
                    double cx = x + Math.cos(a) * 0.6, cz = z + Math.sin(a) * 0.6;
                    level.addParticle(dust(rgb, 1.8f), cx, y + 0.1, cz,
                            Math.cos(a) * speed, 0.01, Math.sin(a) * speed);
                    if (i % 4 == 0)
                        level.addParticle(ParticleTypes.CLOUD, x + Math.cos(a), y + 0.1, z + Math.sin(a),
                                Math.cos(a) * speed * 0.6, 0.02, Math.sin(a) * speed * 0.6);
                }
            }
            case IMPLODE -> {
                int n = (int) Math.round(Math.min(120, 14 * s) * density);
                for (int i = 0; i < n; i++) {
                    // sphere-shell spawn, velocity inward
                    double u = r.nextDouble() * 2 - 1, a = r.nextDouble() * Math.PI * 2;
                    // A uniform height u in [-1, 1] with a uniform angle spreads points evenly
                    // over a sphere. k is the ring radius at that height, the shell radius is s,
                    // and velocity is a tenth of the offset, pointing inward.
                    double k = Math.sqrt(1 - u * u);
                    double dx = Math.cos(a) * k * s, dy = u * s, dz = Math.sin(a) * k * s;
                    level.addParticle(dust(i % 2 == 0 ? rgb : light(rgb), 1.4f),
                            x + dx, y + dy, z + dz, -dx * 0.1, -dy * 0.1, -dz * 0.1);
                }
                // The bound is compared as a double: density 0.75 gives i < 4.5, so five particles
                // are added.
                for (int i = 0; i < 6 * density; i++)
                    level.addParticle(ParticleTypes.END_ROD, x, y, z,
                            r.nextGaussian() * 0.15, r.nextGaussian() * 0.15, r.nextGaussian() * 0.15);
            }
            case PILLAR -> {
                // Count is capped at 120 before density. Heights are uniform over 0..s with
                // Gaussian horizontal jitter, and every particle rises at 0.05.
                int n = (int) Math.round(Math.min(120, 3 * s) * density);
                for (int i = 0; i < n; i++) {
                    double h = r.nextDouble() * s;
                    level.addAlwaysVisibleParticle(dust(i % 3 == 0 ? light(rgb) : rgb, 2.2f), true,
                            x + r.nextGaussian() * 0.15, y + h, z + r.nextGaussian() * 0.15,
                            0, 0.05, 0);
                }
                for (int i = 0; i < 4 * density; i++)
                    level.addAlwaysVisibleParticle(ParticleTypes.END_ROD, true,
                            x + r.nextGaussian() * 0.2, y + r.nextDouble() * s, z + r.nextGaussian() * 0.2,
                            0, 0.08, 0);
            }
            case STREAK -> {
                // The beam runs from the payload origin to its end point. Beams shorter than 0.5
                // return from play without drawing.
                double dx = p.ex() - x, dy = p.ey() - y, dz = p.ez() - z;
                double len = Math.sqrt(dx * dx + dy * dy + dz * dz);
                if (len < 0.5) return;
                double ux = dx / len, uy = dy / len, uz = dz / len;
                // perpendicular basis for the twin thread spirals
                double sx = -uz, sz = ux;
                // The side vector is horizontal and perpendicular to the beam. For a near-vertical
                // beam its length collapses, so the x axis is used instead.
                double sl = Math.sqrt(sx * sx + sz * sz);
                if (sl < 1e-4) { sx = 1; sz = 0; sl = 1; }
                sx /= sl; sz /= sl;
                // This is the beam direction crossed with the side vector, giving the third axis.
                // Because the side vector has no y, the oy offset uses only ty.
                double tx = uy * sz, ty = uz * sx - ux * sz, tz = -uy * sx;
                // About 4.5 particles per block, capped at 260 before density, so a 10-block beam
                // gives 45 steps.
                int n = (int) Math.round(Math.min(260, len * 4.5) * density);
                double radius = 0.35 * Math.max(1f, s);
                for (int i = 0; i < n; i++) {
                    // t runs from 0 to 1 inclusive. The max guard keeps n = 1 from dividing by
                    // zero, in which case t = 0.
                    double t = i / (double) Math.max(1, n - 1);
                    double a = t * len * 1.6; // helix phase advances with distance
                    // fade goes from 0.2 at each end to 1.0 at the midpoint.
                    double fade = Math.sin(t * Math.PI) * 0.8 + 0.2; // taper at both ends
                    for (int arm = 0; arm < 2; arm++) {
                        // The two arms sit half a turn apart, forming a double helix around the
                        // core.
                        double ang = a + arm * Math.PI;
                        double ox = (Math.cos(ang) * sx + Math.sin(ang) * tx) * radius * fade;
                        double oy = (Math.sin(ang) * ty) * radius * fade;
                        double oz = (Math.cos(ang) * sz + Math.sin(ang) * tz) * radius * fade;
                        level.addParticle(dust(arm == 0 ? rgb : light(rgb), 1.3f),
                                x + dx * t + ox, y + dy * t + oy, z + dz * t + oz, 0, 0.004, 0);
                    }
                    if (i % 2 == 0) // bright core line
                        level.addParticle(dust(light(rgb), 1.6f),
                                x + dx * t, y + dy * t, z + dz * t, 0, 0.002, 0);
                    if (i % 9 == 0) // drift forward along the beam
                        level.addParticle(ParticleTypes.END_ROD, x + dx * t, y + dy * t, z + dz * t,
                                ux * 0.03 + r.nextGaussian() * 0.01, uy * 0.03 + r.nextGaussian() * 0.01,
                                uz * 0.03 + r.nextGaussian() * 0.01);
                }
            }
            // Kinds that handles() rejects spawn nothing.
            default -> { }
        }
    }
}

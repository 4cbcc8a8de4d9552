/*
 * Spawns client-side atmosphere particles around the camera on each `tick` call, one block per
 * phenomenon that `ClientWeather` reports above a small intensity threshold. Spawn counts scale
 * with that intensity and with the particle-density config. Most sky effects also multiply by
 * `ClientWeather.outdoor()` and place particles through `outdoorPoint`, which rejects points below
 * the motion-blocking heightmap. When `GlowFx.on()` is true, most effects spawn through
 * `GlowFx.drift` with named glow kinds; otherwise they fall back to vanilla particles or the dust
 * constants. `count` turns fractional per-tick rates into whole spawn counts.
 */
package dev.zendera.quintessence.client.weather;

import dev.zendera.quintessence.client.fx.glow.GlowFx;
import dev.zendera.quintessence.core.QClientConfig;
import dev.zendera.quintessence.magic.weather.LeyLines;
import dev.zendera.quintessence.magic.weather.Phenomenon;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/**
 * Phenomenon atmosphere, spawned client-side in a fixed radius around
 * the camera. Every rate scales with the phenomenon's intensity (so particles fade
 * with it) and with the particle-density config.
 */
final class WeatherParticles {

    /**
     * Dust colors as RGB from 0 to 1 plus a size. Most of them are fallbacks used only when
     * `GlowFx` is off; `FOG` is used either way.
     */
    private static final DustParticleOptions LEY = new DustParticleOptions(new Vector3f(0.62f, 0.45f, 1.0f), 1.3f);
    private static final DustParticleOptions LEY_CORE = new DustParticleOptions(new Vector3f(0.85f, 0.8f, 1.0f), 0.8f);
    private static final DustParticleOptions FOG = new DustParticleOptions(new Vector3f(0.78f, 0.82f, 0.85f), 3.5f);
    private static final DustParticleOptions BLOOD = new DustParticleOptions(new Vector3f(0.69f, 0.06f, 0.11f), 1.2f);
    private static final DustParticleOptions AURORA_A = new DustParticleOptions(new Vector3f(0.42f, 1.0f, 0.72f), 0.6f);
    private static final DustParticleOptions AURORA_B = new DustParticleOptions(new Vector3f(0.60f, 0.85f, 1.0f), 0.6f);
    private static final DustParticleOptions FIREFLY = new DustParticleOptions(new Vector3f(0.92f, 1.0f, 0.45f), 0.7f);
    private static final DustParticleOptions EMBER = new DustParticleOptions(new Vector3f(1.0f, 0.6f, 0.2f), 1.6f);

    private WeatherParticles() {
    }

    /**
     * Rounds randomly so the average matches the expected rate. For example, 2.3 gives 2, plus 1
     * with probability 0.3; a rate of 0.4 spawns one particle on about 40% of ticks, and 0 spawns
     * none.
     */
    private static int count(double expected, RandomSource r) {
        int base = (int) expected;
        return base + (r.nextDouble() < expected - base ? 1 : 0);
    }

    /** A random point near the camera that is exposed to the sky, or null. */
    private static Vec3 outdoorPoint(ClientLevel level, Vec3 cam, RandomSource r, double horizontal, double vertical) {
        double x = cam.x + (r.nextDouble() * 2 - 1) * horizontal;
        double z = cam.z + (r.nextDouble() * 2 - 1) * horizontal;
        double y = cam.y + (r.nextDouble() * 2 - 1) * vertical;
        // A point under the top solid block of its column (under a roof or inside terrain) is
        // rejected with null. Callers skip it, so fewer particles appear near cover.
        if (y < level.getHeight(Heightmap.Types.MOTION_BLOCKING, Mth.floor(x), Mth.floor(z))) return null;
        return new Vec3(x, y, z);
    }

    /**
     * The y just above the highest motion-blocking block in the column containing x and z.
     */
    private static double ground(ClientLevel level, double x, double z) {
        return level.getHeight(Heightmap.Types.MOTION_BLOCKING, Mth.floor(x), Mth.floor(z));
    }

    static void tick(ClientLevel level) {
        double density = QClientConfig.particleDensity();
        // A density of zero or below turns off every effect, including those whose intensity is
        // high.
        if (density <= 0) return;

        Vec3 cam = Minecraft.getInstance().gameRenderer.getMainCamera().getPosition();
        RandomSource r = level.random;
        long time = level.getGameTime();

        // Blizzard — directional snow blown in on a slowly turning wind.
        float blizz = ClientWeather.blizzardNearby();
        if (blizz > 0.01f) {
            // The wind angle in radians creeps forward with game time, plus a sine wobble of up to
            // ±0.4. At time 1000 it is 1.5 + 0.4·sin(10), so the wind direction turns slowly.
            double drift = time * 0.0015 + Math.sin(time * 0.01) * 0.4;
            // Horizontal wind speed runs from 0.45 to 0.8 as blizzard intensity goes from 0 to 1.
            double speed = 0.45 + 0.35 * blizz;
            Vec3 wind = new Vec3(Math.cos(drift) * speed, -0.12, Math.sin(drift) * speed);
            for (int i = count(28 * blizz * density, r); i > 0; i--) {
                // The spawn centre sits 8 wind-steps upwind of the camera, so flakes blow in
                // toward the player rather than away.
                Vec3 behind = cam.subtract(wind.scale(8.0));
                Vec3 p = outdoorPoint(level, behind, r, 12.0, 6.0);
                if (p == null) continue;
                double v = 0.8 + r.nextDouble() * 0.4;
                // Each flake moves at 0.8 to 1.2 times the wind vector, which keeps the snow from
                // drifting in lockstep.
                level.addParticle(ParticleTypes.SNOWFLAKE, p.x, p.y, p.z, wind.x * v, wind.y * v, wind.z * v);
            }
        }

        // Fog — drifting at ground level around the camera.
        float fog = ClientWeather.fog();
        if (fog > 0.01f) {
            // Fog spawns in a ring 5 to 19 blocks out. At full fog and a density of 1 the expected
            // rate is 1.5 per tick.
            for (int i = count(1.5 * fog * density, r); i > 0; i--) {
                double ang = r.nextDouble() * Math.PI * 2;
                double dist = 5 + r.nextDouble() * 14;
                double x = cam.x + Math.cos(ang) * dist;
                double z = cam.z + Math.sin(ang) * dist;
                // The floor is the ground but never lower than 3 below the camera, so fog stays
                // near eye level when the player is high above a drop.
                double floor = Math.max(ground(level, x, z), cam.y - 3);
                double y = floor + r.nextDouble() * 4.0;
                level.addParticle(FOG, x, y, z, (r.nextDouble() - 0.5) * 0.02, 0.002, (r.nextDouble() - 0.5) * 0.02);
            }
        }

        // Electrical storm — crackling sparks while the storm holds.
        float storm = ClientWeather.storm() * ClientWeather.outdoor();
        // Storm strength is scaled by how outdoors the client is, so sparks thin out under cover.
        if (storm > 0.01f) {
            for (int i = count(5 * storm * density, r); i > 0; i--) {
                Vec3 p = outdoorPoint(level, cam, r, 10.0, 5.0);
                if (p != null) {
                    if (GlowFx.on()) {
                        // About one spawn in three is a bolt glow and the rest are sparks.
                        GlowFx.drift(level, r.nextInt(3) == 0 ? "bolt" : "spark", p.x, p.y, p.z,
                                (r.nextDouble() - 0.5) * 0.05, r.nextDouble() * 0.04, (r.nextDouble() - 0.5) * 0.05,
                                0xA8C8FF, 0.22f, 0.05f, 6 + r.nextInt(6), 0.9f);
                    } else {
                        level.addParticle(ParticleTypes.ELECTRIC_SPARK, p.x, p.y, p.z,
                                (r.nextDouble() - 0.5) * 0.05, r.nextDouble() * 0.04, (r.nextDouble() - 0.5) * 0.05);
                    }
                }
            }
        }

        // Meteor shower — occasional streaks arcing across the sky.
        float meteor = ClientWeather.intensity(Phenomenon.METEOR_SHOWER) * ClientWeather.outdoor();
        // At most one shooting star spawns per tick. At full intensity and a density of 1 the
        // chance is 6%, about one every 17 ticks.
        if (meteor > 0.01f && r.nextDouble() < 0.06 * meteor * density) {
            shootingStar(level, cam, r);
        }

        // Ley surge — motes and rising sparks along the nearest lines around the camera.
        float ley = ClientWeather.intensity(Phenomenon.LEY_SURGE);
        // Ley glow needs the synced line data; without it the surge shows nothing.
        if (ley > 0.01f && ClientWeather.leyLines() != null) {
            leyGlow(level, cam, r, ClientWeather.leyLines(), ley, density);
        }

        // Aurora — slow green/blue curtains high overhead.
        float aurora = ClientWeather.intensity(Phenomenon.AURORA) * ClientWeather.outdoor();
        if (aurora > 0.05f) {
            for (int i = count(0.8 * aurora * density, r); i > 0; i--) {
                // Points are sampled around a centre 18 blocks above the camera, ±24 horizontally
                // and ±6 vertically, so they sit 12 to 24 blocks overhead.
                Vec3 p = outdoorPoint(level, cam.add(0, 18.0, 0), r, 24.0, 6.0);
                if (p != null && p.distanceToSqr(cam) > 100) {
                    if (GlowFx.on()) {
                        GlowFx.drift(level, r.nextInt(3) == 0 ? "spark" : "glow", p.x, p.y, p.z,
                                0, -0.012, 0, r.nextBoolean() ? 0x6BFFB8 : 0x9FD8FF, r.nextBoolean() ? 0.5f : 0.3f, 0.12f, 40 + r.nextInt(30), 0.3f);
                    } else {
                        level.addParticle(r.nextBoolean() ? AURORA_A : AURORA_B, p.x, p.y, p.z, 0, -0.02, 0);
                    }
                }
            }
        }

        // Fireflies — gated on the opt-in.
        float flies = QClientConfig.get(QClientConfig.COZY_FIREFLY_NIGHT) ? ClientWeather.fireflies() : 0f;
        // Fireflies show only when the cozy-night opt-in is enabled, because the intensity is
        // zeroed otherwise.
        if (flies > 0.05f) {
            fireflies(level, cam, r, flies, density);
        }

        // Blood moon — dim embers seeping from the ground.
        float blood = ClientWeather.intensity(Phenomenon.BLOOD_MOON) * ClientWeather.outdoor();
        if (blood > 0.05f) {
            for (int i = count(1.2 * blood * density, r); i > 0; i--) {
                double a = r.nextDouble() * Math.PI * 2;
                double dist = 3 + r.nextDouble() * 12;
                double x = cam.x + Math.cos(a) * dist;
                double z = cam.z + Math.sin(a) * dist;
                if (GlowFx.on()) {
                    // Embers spawn 0 to 2 blocks above the ground, in a ring 3 to 15 blocks from
                    // the camera.
                    GlowFx.drift(level, "mote", x, ground(level, x, z) + r.nextDouble() * 2.0, z, 0, 0.006, 0, 0xC01828, 0.14f, 0.04f, 36 + r.nextInt(20), 0.75f);
                } else {
                    level.addParticle(BLOOD, x, ground(level, x, z) + r.nextDouble() * 2.0, z, 0, 0.005, 0);
                }
            }
        }
    }

    /** Drifting warm motes around the camera. */
    private static void fireflies(ClientLevel level, Vec3 cam, RandomSource r, float intensity, double density) {
        // Density is capped at 1.5 here, so high density settings raise firefly counts less than
        // other effects.
        for (int i = count(0.9 * intensity * Math.min(density, 1.5), r); i > 0; i--) {
            double a = r.nextDouble() * Math.PI * 2;
            double dist = 2 + r.nextDouble() * 13;
            double x = cam.x + Math.cos(a) * dist;
            double z = cam.z + Math.sin(a) * dist;
            // The base is the ground but not below 4 under the camera, and flies hover 0.4 to 2.6
            // blocks above it.
            double y = Math.max(ground(level, x, z), cam.y - 4) + 0.4 + r.nextDouble() * 2.2;
            double vx = (r.nextDouble() - 0.5) * 0.012;
            // Vertical drift ranges from -0.0032 to 0.0048, which tilts fireflies slightly upward.
            double vy = (r.nextDouble() - 0.4) * 0.008;
            double vz = (r.nextDouble() - 0.5) * 0.012;
            if (GlowFx.on()) {
                GlowFx.drift(level, r.nextInt(4) == 0 ? "glow" : "mote", x, y, z, vx, vy, vz,
                        r.nextBoolean() ? 0xE6FF7A : 0xFFE27A, 0.16f + r.nextFloat() * 0.1f, 0.08f, 50 + r.nextInt(60), 0.9f);
            } else {
                level.addParticle(FIREFLY, x, y, z, vx, vy, vz);
            }
        }
    }

    private static void shootingStar(ClientLevel level, Vec3 cam, RandomSource r) {
        double a = r.nextDouble() * Math.PI * 2;
        // The star starts 60 to 120 blocks away horizontally and 70 to 110 blocks above the
        // camera.
        double dist = 60 + r.nextDouble() * 60;
        Vec3 start = cam.add(Math.cos(a) * dist, 70 + r.nextDouble() * 40, Math.sin(a) * dist);
        // The y component is fixed at -0.35 before normalizing, so every streak descends while its
        // horizontal heading is random.
        Vec3 dir = new Vec3(r.nextDouble() - 0.5, -0.35, r.nextDouble() - 0.5).normalize();
        int len = 18;
        if (GlowFx.on()) {
            for (int i = 0; i < len; i++) {
                // The trail has 18 points spaced 1.9 blocks apart. The head is a large flare,
                // sizes shrink by 0.04 per step, and lifetimes fall from 28 ticks at the head to
                // 11 at the tail.
                Vec3 p = start.add(dir.scale(i * 1.9));
                boolean head = i == 0;
                GlowFx.drift(level, head ? "flare" : i < 4 ? "glow" : "spark", p.x, p.y, p.z,
                        dir.x * 0.3, dir.y * 0.3, dir.z * 0.3, i < 4 ? 0xFFE0B0 : 0xFF9A50, head ? 2.2f : 1.0f - i * 0.04f, 0.1f, 10 + (len - i), 0.9f);
            }
            return;
        }
        // The fallback trail uses 14 points spaced 1.6 blocks apart. The `true` flag lets these
        // distant particles bypass the usual particle distance limit.
        for (int i = 0; i < len - 4; i++) {
            Vec3 p = start.add(dir.scale(i * 1.6));
            level.addAlwaysVisibleParticle(i < 3 ? ParticleTypes.END_ROD : EMBER, true,
                    p.x, p.y, p.z, dir.x * 0.05, dir.y * 0.05, dir.z * 0.05);
        }
    }

    /**
     * Ley glow: a soft violet glow following the nearest line of each family,
     * and bright vertical motes rising off the lines.
     */
    private static void leyGlow(ClientLevel level, Vec3 cam, RandomSource r, LeyLines lines, float intensity, double density) {
        // The line glow runs only on even game ticks, which halves its cost.
        if (level.getGameTime() % 2 == 0) {
            for (int family = 0; family < 2; family++) {
                // Each of the two families gives a point `c` on its nearest line and a direction
                // `d`, and positions are traced as `c + d·t`.
                double[] c = lines.nearest(family, cam.x, cam.z);
                double[] d = lines.along(family);
                // That makes 38 samples per family. Each is kept with probability intensity ×
                // min(1, density) and jittered up to 1.5 along the line.
                for (double t = -28; t <= 28; t += 1.5) {
                    if (r.nextFloat() > intensity * Math.min(1.0, density)) continue;
                    double x = c[0] + d[0] * (t + r.nextDouble() * 1.5);
                    double z = c[1] + d[1] * (t + r.nextDouble() * 1.5);
                    // Samples more than 28 blocks from the camera horizontally, or more than 24
                    // blocks off its height, are dropped.
                    if ((x - cam.x) * (x - cam.x) + (z - cam.z) * (z - cam.z) > 28.0 * 28.0) continue;
                    double y = ground(level, x, z);
                    if (Math.abs(y - cam.y) > 24.0) continue;
                    if (GlowFx.on()) {
                        GlowFx.drift(level, r.nextInt(3) == 0 ? "mote" : "glow", x, y + 0.1, z, 0, 0.003, 0,
                                r.nextInt(3) == 0 ? 0xE0D0FF : 0x9F73FF, 0.45f, 0.2f, 12 + r.nextInt(6), 0.4f);
                    } else {
                        level.addParticle(r.nextInt(3) == 0 ? LEY_CORE : LEY, x, y + 0.05, z, 0, 0, 0);
                    }
                }
            }
        }
        // Rising sparks come at an expected 4 × intensity × density per tick, each placed on a
        // random family's nearest line.
        for (int i = count(4 * intensity * density, r); i > 0; i--) {
            int family = r.nextInt(2);
            double[] c = lines.nearest(family, cam.x, cam.z);
            double[] d = lines.along(family);
            // The offset along the line is within ±20, and the 24-block radius check below trims
            // points near the ends.
            double t = (r.nextDouble() - 0.5) * 40;
            double x = c[0] + d[0] * t;
            double z = c[1] + d[1] * t;
            if ((x - cam.x) * (x - cam.x) + (z - cam.z) * (z - cam.z) > 24.0 * 24.0) continue;
            double y = ground(level, x, z);
            if (GlowFx.on()) {
                GlowFx.drift(level, "spark", x, y + 0.1, z, 0, 0.03 + r.nextDouble() * 0.05, 0,
                        0xD8C8FF, 0.24f, 0.05f, 22 + r.nextInt(10), 0.9f);
                if (r.nextInt(3) == 0) {
                    // One spark in three also gets a rune glyph 0.6 blocks above it.
                    GlowFx.drift(level, "rune", x, y + 0.6, z, 0, 0.02, 0, 0xB090FF, 0.2f, 0.26f, 30, 0.8f);
                }
            } else {
                level.addParticle(ParticleTypes.END_ROD, x, y + 0.1, z, 0, 0.03 + r.nextDouble() * 0.05, 0);
                if (r.nextInt(3) == 0) {
                    // The enchant particle spawns 1.5 blocks up with a downward velocity, so it
                    // streams down toward the line.
                    level.addParticle(ParticleTypes.ENCHANT, x, y + 1.5, z, 0, -0.8, 0);
                }
            }
        }
    }
}

/*
 * Keeps one client-side visitor in static fields that every handler shares. Each client tick,
 * onTick either draws the active visitor at a position computed from the ticks elapsed since
 * start, or, every 20 ticks while none is active, rolls whether begin should start a new one.
 * begin and force fill kind, anchor, dir, seed, wings, start and length before show reads them.
 * Ending a visit or logging out clears kind.
 */
package dev.zendera.quintessence.client.cozy;

import dev.zendera.quintessence.client.fx.glow.GlowFx;
import dev.zendera.quintessence.core.QClientConfig;
import dev.zendera.quintessence.magic.pocket.Pockets;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.common.ModConfigSpec;

import org.joml.Vector3f;

/// Small ambient visitors around the player's home: a moth at a light, a butterfly at a window, a spirit drifting past or a firefly swarm. Only one visits at a time; its path is recomputed from [Visits] every tick, and it leaves when its time is up, the player walks away or the config turns it off.
public final class HomeVisitors {
    /**
     * Moths and fireflies share these fixed dust options, but butterflies build a new one per
     * particle from a WINGS colour.
     */
    private static final DustParticleOptions MOTH = new DustParticleOptions(new Vector3f(0.9F, 0.89F, 0.8F), 0.4F);
    private static final DustParticleOptions FIREFLY = new DustParticleOptions(new Vector3f(0.92F, 1.0F, 0.45F), 0.55F);
    /**
     * Packed 0xRRGGBB colours: 0xFFA03C splits into red 255/255 = 1.0, green 160/255 ≈ 0.63 and
     * blue 60/255 ≈ 0.24.
     */
    private static final int[] WINGS = {0xFFA03C, 0x5AA0FF, 0xFF96C8, 0xFFE070};

    /**
     * Null means no visitor; when non-null, the fields below describe the current one.
     */
    private static Visits.Kind kind;
    /**
     * World position the path is computed around, as {x, y, z}; also the point for the 48-block
     * leave check.
     */
    private static double[] anchor;
    /**
     * Only begin sets this for SPIRIT and SWARM, and force sets it directly; moth and butterfly
     * paths do not read it.
     */
    private static double[] dir;
    private static long start;
    private static long length;
    /**
     * Halved so that game time minus this value stays within long range.
     */
    private static long lastEnd = Long.MIN_VALUE / 2;
    /**
     * Phase offset for the moth and butterfly paths: 0 to 6 from begin, fixed at 1.3 by force.
     */
    private static double seed;
    private static int wings;

    private HomeVisitors() {
    }

    /// Starts the given visitor right away at a fixed spot and direction, for 600 ticks.
    public static void force(Visits.Kind what, double[] at, double[] along) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) return;
        kind = what;
        anchor = at;
        dir = along;
        start = mc.level.getGameTime();
        length = 600;
        seed = 1.3;
        wings = 1;
    }

    /// What is passing right now, or null.
    public static Visits.Kind current() {
        return kind;
    }

    @SubscribeEvent
    public static void onTick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        ClientLevel level = mc.level;
        if (level == null || mc.player == null || mc.isPaused()) return;

        // Any of these three turning off also ends a visit already under way, on the next tick.
        boolean on = QClientConfig.get(QClientConfig.COZY)
                && QClientConfig.get(QClientConfig.COZY_VISITORS)
                && QClientConfig.particleDensity() > 0.0;
        long now = level.getGameTime();

        if (kind != null) {
            // Ends when disabled, when elapsed ticks reach length, or when the squared distance
            // passes 48 * 48 = 2304. Recording lastEnd lets mayBegin space out visits.
            if (!on || now - start >= length || mc.player.distanceToSqr(anchor[0], anchor[1], anchor[2]) > 48 * 48) {
                kind = null;
                lastEnd = now;
                return;
            }
            // A visit begun at tick N is first drawn one tick later, with t = 1.
            show(level, now - start);
        } else if (on && now % 20L == 0) {
            boolean pocket = level.dimension().location().equals(Pockets.DIMENSION);
            // visitors only come in the overworld or, if allowed, in a pocket
            if (!pocket && level.dimension() != Level.OVERWORLD) return;
            if (pocket && !QClientConfig.get(QClientConfig.COZY_POCKET)) return;
            // Maps the config enum onto Visits.Frequency by constant name, so both enums need the
            // same names; valueOf throws IllegalArgumentException otherwise.
            Visits.Frequency rate = Visits.Frequency.valueOf(QClientConfig.get(QClientConfig.COZY_VISITOR_RATE).name());
            if (!Visits.mayBegin(false, now, lastEnd, rate, level.random.nextDouble())) return;
            begin(level, mc, now, pocket);
        }
    }

    /**
     * MOTH, BUTTERFLY and SWARM index lights or windows with nextInt(size), which throws on an
     * empty list. They rely on pick honouring the has-light and has-window flags. When pick
     * returns null, no state changes.
     */
    private static void begin(ClientLevel level, Minecraft mc, long now, boolean pocket) {
        RandomSource random = level.random;
        List<BlockPos> lights = CozyAmbience.sources();
        List<BlockPos> windows = CozyAmbience.perches();
        boolean night = !level.isDay();
        Visits.Kind chosen = Visits.pick(night, pocket, !lights.isEmpty(), !windows.isEmpty(), random::nextDouble);
        if (chosen == null) return;

        // Drawn for every kind, though only moths and butterflies use seed and only butterflies
        // use wings.
        seed = random.nextDouble() * 6;
        wings = random.nextInt(WINGS.length);
        double px = mc.player.getX();
        double py = mc.player.getY();
        double pz = mc.player.getZ();
        switch (chosen) {
            case MOTH -> {
                BlockPos at = lights.get(random.nextInt(lights.size()));
                anchor = new double[]{at.getX() + 0.5, at.getY() + 0.6, at.getZ() + 0.5};
            }
            case BUTTERFLY -> {
                BlockPos at = windows.get(random.nextInt(windows.size()));
                anchor = new double[]{at.getX() + 0.5, at.getY() + 0.5, at.getZ() + 0.5};
            }
            case SPIRIT, SWARM -> {
                double a = random.nextDouble() * Math.PI * 2;
                if (chosen == Visits.Kind.SWARM) {
                    BlockPos at = windows.get(random.nextInt(windows.size()));
                    // For a = 0, dir is (1, 0.02, 0) and the anchor sits five blocks back along -x
                    // from the window's centre, 0.8 up.
                    dir = new double[]{Math.cos(a), 0.02, Math.sin(a)};
                    anchor = new double[]{at.getX() + 0.5 - dir[0] * 5, at.getY() + 0.8, at.getZ() + 0.5 - dir[2] * 5};
                } else {
                    // The spirit appears 6 to 8 blocks away at angle a, 1.2 to 2.0 above the
                    // player's feet. dir is the unit horizontal heading toward a point within one
                    // block of the player on each axis. len is at least 6 − √2 ≈ 4.6, so it is
                    // never zero.
                    double d = 6 + random.nextDouble() * 2;
                    anchor = new double[]{px + Math.cos(a) * d, py + 1.2 + random.nextDouble() * 0.8, pz + Math.sin(a) * d};
                    double tx = px + (random.nextDouble() - 0.5) * 2;
                    double tz = pz + (random.nextDouble() - 0.5) * 2;
                    double len = Math.hypot(tx - anchor[0], tz - anchor[2]);
                    dir = new double[]{(tx - anchor[0]) / len, 0, (tz - anchor[2]) / len};
                }
            }
        }
        kind = chosen;
        start = now;
        // Spirits and swarms are capped at 560 ticks; moths and butterflies keep the full rolled
        // length.
        length = Visits.length(random.nextDouble());
        if (chosen == Visits.Kind.SPIRIT || chosen == Visits.Kind.SWARM) {
            length = Math.min(length, 560);
        }
    }

    private static void show(ClientLevel level, long t) {
        RandomSource random = level.random;
        // Capped at 1.5 and read only by the swarm.
        double density = Math.min(1.5, QClientConfig.particleDensity());
        switch (kind) {
            case MOTH -> {
                double[] p = Visits.moth(anchor, t, seed);
                // A moth puffs only on even ticks.
                if (t % 2 == 0) {
                    level.addParticle(MOTH, p[0], p[1], p[2], 0, 0, 0);
                }
            }
            case BUTTERFLY -> {
                double[] p = Visits.butterfly(anchor, t, seed);
                int c = WINGS[wings];
                // |sin| runs 0 to 1, so the wing offset swings between 0.08 and 0.14 along world
                // x, whatever way the butterfly moves.
                float flap = 0.08F + 0.06F * (float) Math.abs(Math.sin(t * 0.7));
                for (int side = -1; side <= 1; side += 2) {
                    level.addParticle(
                            new DustParticleOptions(new Vector3f((c >> 16 & 0xFF) / 255F, (c >> 8 & 0xFF) / 255F, (c & 0xFF) / 255F), 0.45F),
                            p[0] + side * flap, p[1], p[2], 0, 0, 0
                    );
                }
            }
            case SPIRIT -> {
                double[] p = Visits.spirit(anchor, dir, t);
                // With GlowFx off, one vanilla END_ROD particle stands in for the glow and motes.
                if (GlowFx.on()) {
                    GlowFx.drift(level, "glow", p[0], p[1], p[2], 0, 0, 0, 0xA48CFF, 0.34F, 0.2F, 12, 0.85F);
                    // Every third tick a mote is added 0.1 below, sinking at 0.004 per tick.
                    if (t % 3 == 0) {
                        GlowFx.drift(level, "mote", p[0], p[1] - 0.1, p[2], 0, -0.004, 0, 0xFFE8B0, 0.18F, 0.05F, 30, 0.8F);
                    }
                } else {
                    level.addParticle(ParticleTypes.END_ROD, p[0], p[1], p[2], 0, 0, 0);
                }
            }
            case SWARM -> {
                // Draws on every third tick, then passes when nextDouble ≤ density. A density of 1
                // or more always passes, and 0.5 skips about half.
                if (t % 3 != 0 || random.nextDouble() > density) return;
                for (int i = 0; i < 6; i++) {
                    double[] p = Visits.swarm(anchor, dir, t, i);
                    if (GlowFx.on()) {
                        GlowFx.drift(level, "mote", p[0], p[1], p[2], 0, 0, 0, 0xE6FF7A, 0.14F, 0.07F, 12, 0.9F);
                    } else {
                        level.addParticle(FIREFLY, p[0], p[1], p[2], 0, 0, 0);
                    }
                }
            }
        }
    }

    @SubscribeEvent
    public static void onLogout(ClientPlayerNetworkEvent.LoggingOut event) {
        // Resetting lastEnd treats the next world as if no visit had ever ended.
        kind = null;
        lastEnd = Long.MIN_VALUE / 2;
    }
}

package dev.zendera.quintessence.client.fx;

import dev.zendera.quintessence.core.QClientConfig;
import dev.zendera.quintessence.magic.path.ManaPath;
import dev.zendera.quintessence.magic.path.PathData;
import dev.zendera.quintessence.magic.path.Paths;
import dev.zendera.quintessence.registry.QAttachments;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;

import org.joml.Vector3f;

/** Faint motes around awakened players, tinted by their mana path.
 *
 *  <p>Budget:
 *  <ul>
 *    <li>candidates: awakened players within {@value #RADIUS} blocks, capped at
 *        {@value #MAX_PLAYERS}, nearest first;</li>
 *    <li>spawns: a probability per client tick, scaled by the particle-density
 *        option;</li>
 *    <li>count: at most one mote per player per tick.</li>
 *  </ul>
 *
 *  <p>Other players' motes are shown only with the {@code AURA_OTHERS} option;
 *  your own are hidden in first person. */
public final class AwakeningAura {
    static final double RADIUS = 32.0;
    static final int MAX_PLAYERS = 12;
    /** Lowest path stage that shows motes. */
    static final int MIN_STAGE = 2;

    private AwakeningAura() {}

    /** Chance per tick of a mote at the given stage; doubles per stage up to stage 4. */
    public static double rate(int stage) {
        // Stage 2 gives 0.08, stage 3 gives 0.16, and stage 4 or higher gives 0.32. Below
        // MIN_STAGE the rate is 0.
        return stage < MIN_STAGE ? 0.0 : 0.08 * Math.pow(2.0, Math.min(stage, 4) - MIN_STAGE);
    }

    /**
     * Returns 0 when paths are disabled, the player has no path data, or no path is chosen.
     */
    public static int stageOf(Player p) {
        if (!Paths.enabled() || !p.hasData(QAttachments.PATHS)) return 0;
        PathData d = p.getData(QAttachments.PATHS);
        var path = d.path();
        return path == null ? 0 : d.stage(path);
    }

    @SubscribeEvent
    public static void onTick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        ClientLevel level = mc.level;
        if (level == null || mc.player == null || mc.isPaused()) return;
        double density = QClientConfig.particleDensity();
        if (density <= 0.0) return;
        boolean others = QClientConfig.get(QClientConfig.AURA_OTHERS);

        List<Player> near = new ArrayList<>();
        for (Player p : level.players()) {
            if (p.isInvisible() || p.isSpectator()) continue;
            if (stageOf(p) < MIN_STAGE) continue;
            if (p != mc.player && !others) continue;
            if (p == mc.player && mc.options.getCameraType().isFirstPerson()) continue;
            // Squared distances skip the root: 32² = 1024.
            if (p.distanceToSqr(mc.player) > RADIUS * RADIUS) continue;
            near.add(p);
        }
        // Nearest first, so the MAX_PLAYERS cap keeps the closest players.
        near.sort(Comparator.comparingDouble(o -> o.distanceToSqr(mc.player)));

        RandomSource random = level.random;
        // At most 12 rolls per tick, so at most 12 motes per tick.
        for (Player p : near.subList(0, Math.min(MAX_PLAYERS, near.size()))) {
            // Density scales the chance. For example, stage 4 with density 2 gives 0.64, and a
            // product of 1 or more always spawns.
            if (random.nextDouble() >= rate(stageOf(p)) * density) continue;
            mote(level, p, random);
        }
    }

    /**
     * Only called for players at MIN_STAGE or above. stageOf returns that only when a path is set,
     * so path is non-null here.
     */
    private static void mote(ClientLevel level, Player p, RandomSource random) {
        PathData d = p.getData(QAttachments.PATHS);
        ManaPath path = d.path();
        double angle = random.nextDouble() * Math.PI * 2;
        // Motes start on a ring 0.45 to 0.8 blocks from the player's axis.
        double r = 0.45 + random.nextDouble() * 0.35;
        double x = p.getX() + Math.cos(angle) * r;
        double z = p.getZ() + Math.sin(angle) * r;
        // The local player's motes (third person only) rise to at most 1.1 above the feet; others'
        // rise to 1.6.
        double y = p.getY() + 0.1 + random.nextDouble() * (p == Minecraft.getInstance().player ? 1.0 : 1.5);

        ParticleOptions particle;
        double vx = 0, vy = 0.02, vz = 0;
        switch (path) {
            case BLOOD -> {
                particle = new DustParticleOptions(
                        new Vector3f(0.75f, 0.05f, 0.10f), 1.0f);
                vy = 0.035;
            }
            case TECHNICAL -> {
                particle = random.nextInt(4) == 0 ? ParticleTypes.CLOUD : ParticleTypes.ELECTRIC_SPARK;
                vx = (random.nextDouble() - 0.5) * 0.03;
                vz = (random.nextDouble() - 0.5) * 0.03;
                vy = particle == ParticleTypes.CLOUD ? 0.03 : 0;
            }
            default -> {
                particle = new DustParticleOptions(
                        new Vector3f(0.79f, 0.66f, 1.00f), 1.0f);
                // This velocity is perpendicular to the spawn direction, so default-path motes
                // drift around the player.
                vx = -Math.sin(angle) * 0.008;
                vz = Math.cos(angle) * 0.008;
            }
        }
        level.addParticle(particle, x, y, z, vx, vy, vz);
    }
}

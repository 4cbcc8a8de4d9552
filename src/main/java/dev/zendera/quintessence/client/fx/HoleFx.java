package dev.zendera.quintessence.client.fx;

import dev.zendera.quintessence.core.QClientConfig;
import dev.zendera.quintessence.network.HoleSyncPayload;
import dev.zendera.quintessence.registry.QSounds;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;

import org.joml.Vector3f;

/**
 * Black holes, drawn client-side from the synced holes: a core of black dust,
 * a spinning ring of orange dust as the accretion disc, and portal particles
 * pulled inward. Low effect quality thins them out.
 */
public final class HoleFx {

	/**
	 * Keyed by hole id. Each payload replaces the whole set, so a hole left out of it disappears.
	 */
	private static final Map<UUID, HoleSyncPayload.Info> HOLES = new HashMap<>();
	private static final DustParticleOptions BLACK = new DustParticleOptions(
			new Vector3f(0.02f, 0f, 0.05f), 2.6f);
	// the glow: a warm ring whose dust spins about the void
	private static final DustParticleOptions RING = new DustParticleOptions(
			new Vector3f(1f, 0.62f, 0.25f), 0.9f);

	private HoleFx() {}

	public static void onPayload(HoleSyncPayload payload) {
		HOLES.clear();
		for (var h : payload.holes()) HOLES.put(h.id(), h);
	}

	public static List<HoleSyncPayload.Info> holes() {
		// A snapshot, so callers do not see later payloads.
		return List.copyOf(HOLES.values());
	}

	/**
	 * Advances only while holes exist. It drives the disc spin, the low-quality skipping and the
	 * hum timing.
	 */
	private static int tick;

	@SubscribeEvent
	public static void onTick(ClientTickEvent.Post event) {
		Minecraft mc = Minecraft.getInstance();
		// Leaving the world drops all holes.
		if (mc.level == null || mc.player == null) {
			HOLES.clear();
			return;
		}
		if (HOLES.isEmpty()) return;
		tick++;
		boolean low = QClientConfig.get(QClientConfig.EFFECT_QUALITY)
				== QClientConfig.EffectQuality.LOW;
		RandomSource r = mc.level.random;
		for (var h : HOLES.values()) {
			double dist = Math.sqrt(mc.player.distanceToSqr(h.x(), h.y(), h.z()));
			// Beyond 128 blocks a hole spawns nothing and plays no sound.
			if (dist > 128) continue;
			// Core spread is 0.45 of the horizon with a floor of 0.8; a horizon of 4 gives 1.8.
			double rad = Math.max(0.8, h.horizon() * 0.45);
			// the void: a ball of black dust
			int ball = low ? 3 : 8;
			for (int i = 0; i < ball; i++) {
				double dx = r.nextGaussian() * rad * 0.45, dy = r.nextGaussian() * rad * 0.45,
						dz = r.nextGaussian() * rad * 0.45;
				mc.level.addParticle(BLACK, h.x() + dx, h.y() + dy, h.z() + dz, 0, 0, 0);
			}
			// the disc: tilted ring of dust at the hole's radius, spinning slowly
			int ring = low ? 6 : 18;
			// At 0.12 radians per tick the disc turns once in about 52 ticks. The tilt is 0.45
			// radians.
			double spin = tick * 0.12, tilt = 0.45;
			for (int i = 0; i < ring; i++) {
				double a = spin + i * (2 * Math.PI / ring);
				double rr = h.horizon() * 0.9;
				double x = Math.cos(a) * rr, z = Math.sin(a) * rr;
				// The flat ring point is tilted about the x axis, with its z split between y and
				// z.
				mc.level.addParticle(RING, h.x() + x,
						h.y() + z * Math.sin(tilt), h.z() + z * Math.cos(tilt), 0, 0, 0);
			}
			// the inflow: portal motes falling into it
			if (!low || tick % 2 == 0) {
				// On low quality this block runs only on even ticks, so two streams every other
				// tick.
				int streams = low ? 2 : 6;
				for (int i = 0; i < streams; i++) {
					double a = r.nextDouble() * Math.PI * 2;
					double b = r.nextDouble() * Math.PI - Math.PI / 2;
					// Starts between 35% and 100% of the pull distance. A portal mote starts at
					// its position plus its velocity and drifts to its position, so it is placed
					// at the centre with the offset as velocity.
					double d = h.pull() * (0.35 + 0.65 * r.nextDouble());
					double px = Math.cos(a) * Math.cos(b) * d, py = Math.sin(b) * d,
							pz = Math.sin(a) * Math.cos(b) * d;
					mc.level.addParticle(ParticleTypes.PORTAL,
							h.x(), h.y(), h.z(), px, py, pz);
				}
			}
			// Every 60 ticks within 64 blocks. Volume is 1.2 at the centre and falls to 0.2 at 64
			// blocks; at 32 blocks it is 0.7.
			if (tick % 60 == 0 && dist < 64)
				mc.level.playLocalSound(h.x(), h.y(), h.z(), QSounds.HOLE_HUM.get(),
						SoundSource.AMBIENT,
						(float) (1.2 - dist / 64), 1f, false);
		}
	}
}

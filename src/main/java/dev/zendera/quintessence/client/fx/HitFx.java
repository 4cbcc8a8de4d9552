/*
 * Turns one hit payload into a particle burst. Density is scaled by the client's effect quality,
 * the style is split into a family and a crit flag, and the family picks which GlowFx particles
 * are spawned around the hit point. Crits add a flash on top, and grounded styles whose family
 * marks also leave a ground mark, plus a ring for some families. Nothing spawns while GlowFx is
 * off or while the scaled density is not positive.
 */
package dev.zendera.quintessence.client.fx;

import dev.zendera.quintessence.client.fx.glow.GlowFx;
import dev.zendera.quintessence.core.QClientConfig;
import dev.zendera.quintessence.magic.spells.HitFamily;
import dev.zendera.quintessence.network.FxPayload;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.util.RandomSource;

/**
 * Impact particles for a spell hit, chosen by the hit's family, with an
 * extra flash on crits and an optional mark left on the ground.
 */
final class HitFx {

	private HitFx() {}

	static void play(ClientLevel level, FxPayload fx, double density) {
		if (!GlowFx.on()) return;
		// the client's effect quality scales the hit itself
		density *= QClientConfig.get(QClientConfig.EFFECT_QUALITY).scale;
		// A non-positive product stops everything, including the crit flash and the ground mark.
		if (density <= 0) return;
		RandomSource r = level.random;
		int family = HitFamily.family(fx.style());
		boolean crit = HitFamily.crit(fx.style());
		// Particles spread from y up to y plus h, so the 0.4 floor keeps even tiny hits 0.4 blocks
		// tall.
		float h = Math.max(0.4f, fx.scale());
		double x = fx.x(), y = fx.y(), z = fx.z();
		int rgb = fx.rgb() & 0xFFFFFF;
		// Main particle count, floored at 3: density 1 gives 8, or 14 on a crit, and density 0.2
		// rounds to 2 and is raised to 3. Secondary loops use n/3 or n/2 with integer division, so
		// n 3 gives one ember.
		int n = (int) Math.max(3, Math.round((crit ? 14 : 8) * density));

		switch (family) {
			case HitFamily.FLAME -> { // rising flames and embers
				for (int i = 0; i < n; i++) {
					// Flames start on a ring 0.3 to 0.5 blocks out and rise straight up.
					double a = r.nextDouble() * Math.PI * 2;
					double rr = 0.3 + r.nextDouble() * 0.2;
					GlowFx.drift(level, "flame",
							x + Math.cos(a) * rr, y + r.nextDouble() * h,
							z + Math.sin(a) * rr,
							0, 0.05 + r.nextDouble() * 0.04, 0,
							0xFF7A2A, 0.22f, 0.04f, 12, 0.9f);
				}
				for (int i = 0; i < n / 3; i++)
					GlowFx.drift(level, "ember",
							x + r.nextGaussian() * 0.3, y + r.nextDouble() * h,
							z + r.nextGaussian() * 0.3,
							0, 0.06, 0, 0xFFC060, 0.08f, 0.02f, 18, 0.9f);
			}
			case HitFamily.DARK -> { // drifting smoke with a few sparks
				for (int i = 0; i < n; i++)
					GlowFx.drift(level, "smoke",
							x + r.nextGaussian() * 0.25, y + r.nextDouble() * h,
							z + r.nextGaussian() * 0.25,
							r.nextGaussian() * 0.02, 0.03, r.nextGaussian() * 0.02,
							0x4A2A6A, 0.15f, 0.5f, 18, 0.7f);
				for (int i = 0; i < n / 3; i++)
					GlowFx.drift(level, "spark",
							x + r.nextGaussian() * 0.25, y + r.nextDouble() * h,
							z + r.nextGaussian() * 0.25,
							0, 0.02, 0, 0xB070E0, 0.08f, 0.02f, 14, 0.9f);
			}
			case HitFamily.FROST -> { // a ring of shards and falling snow
				for (int i = 0; i < n; i++) {
					double a = r.nextDouble() * Math.PI * 2;
					// Shards sit 0.25 to 0.5 blocks out and drift slowly outward along their own
					// angle.
					double rr = 0.25 + r.nextDouble() * 0.25;
					GlowFx.drift(level, "shard",
							x + Math.cos(a) * rr, y + r.nextDouble() * h,
							z + Math.sin(a) * rr,
							Math.cos(a) * 0.01, 0, Math.sin(a) * 0.01,
							0xBFEFFF, 0.04f, 0.2f, 16, 0.9f);
				}
				for (int i = 0; i < n / 2; i++)
					GlowFx.drift(level, "snow",
							x + r.nextGaussian() * 0.3, y + h * r.nextDouble(),
							z + r.nextGaussian() * 0.3,
							0, -0.01, 0, 0xFFFFFF, 0.08f, 0.05f, 22, 0.9f);
			}
			case HitFamily.SHOCK -> { // scattered streaks and a soft bloom
				for (int i = 0; i < n; i++) {
					double a = r.nextDouble() * Math.PI * 2;
					double rr = 0.25 + r.nextDouble() * 0.2;
					// Streaks fly in random directions rather than outward, and one bloom in the
					// payload colour follows them.
					double vx = r.nextGaussian() * 0.12, vy = (r.nextDouble() - 0.5) * 0.25,
							vz = r.nextGaussian() * 0.12;
					GlowFx.streak(level, x + Math.cos(a) * rr,
							y + r.nextDouble() * h, z + Math.sin(a) * rr,
							vx, vy, vz, 0xE6F4FF, 0.07f, 4f, 4, 1f);
				}
				GlowFx.bloom(level, x, y + h * 0.5, z, rgb, 0.2f, 0.9f, 4, 0.7f);
			}
			case HitFamily.STONE -> { // thrown rock and low smoke
				for (int i = 0; i < n; i++)
					GlowFx.drift(level, "rock",
							x + r.nextGaussian() * 0.25, y + r.nextDouble() * h,
							z + r.nextGaussian() * 0.25,
							r.nextGaussian() * 0.06, 0.05 + r.nextDouble() * 0.05,
							r.nextGaussian() * 0.06, rgb, 0.1f, 0.06f, 16, 0.95f);
				for (int i = 0; i < n / 2; i++)
					GlowFx.drift(level, "smoke",
							x + r.nextGaussian() * 0.2, y + h * 0.3,
							z + r.nextGaussian() * 0.2,
							0, 0.02, 0, 0xB8A890, 0.15f, 0.4f, 14, 0.45f);
			}
			case HitFamily.WATER -> { // splashing drops and bubbles
				for (int i = 0; i < n; i++) {
					// Drops start on a fixed 0.2 ring and are thrown outward at 0.1 along that
					// angle while rising.
					double a = r.nextDouble() * Math.PI * 2;
					GlowFx.drift(level, "drop",
							x + Math.cos(a) * 0.2, y + h * (0.3 + r.nextDouble() * 0.5),
							z + Math.sin(a) * 0.2,
							Math.cos(a) * 0.1, 0.06 + r.nextDouble() * 0.04,
							Math.sin(a) * 0.1, 0x7ACBFF, 0.10f, 0.06f, 14, 0.95f);
				}
				for (int i = 0; i < n / 3; i++)
					GlowFx.drift(level, "bubble",
							x + r.nextGaussian() * 0.25, y + h * r.nextDouble(),
							z + r.nextGaussian() * 0.25,
							0, 0.03, 0, 0xCFF0FF, 0.07f, 0.1f, 18, 0.8f);
			}
			case HitFamily.LIGHT -> { // a bloom with rising motes
				GlowFx.bloom(level, x, y + h * 0.55, z, rgb, 0.25f, 1.2f, 8, 0.85f);
				for (int i = 0; i < n; i++)
					GlowFx.drift(level, "mote",
							x + r.nextGaussian() * 0.25, y + r.nextDouble() * h,
							z + r.nextGaussian() * 0.25,
							0, 0.04, 0, rgb, 0.1f, 0.02f, 18, 0.9f);
			}
			case HitFamily.NATURE -> { // sinking motes
				for (int i = 0; i < n; i++)
					GlowFx.drift(level, "mote",
							x + r.nextGaussian() * 0.3, y + h * (0.4 + r.nextDouble() * 0.6),
							z + r.nextGaussian() * 0.3,
							r.nextGaussian() * 0.02, -0.03, r.nextGaussian() * 0.02,
							0x7FD66A, 0.12f, 0.08f, 22, 0.9f);
			}
			default -> // physical and unknown
				GlowFx.bloom(level, x, y + h * 0.5, z, rgb, 0.15f, 0.7f, 6, 0.7f);
		}
		// The flash is added for every family, including the default one.
		if (crit) {
			// a warm flash on top of the hit
			GlowFx.bloom(level, x, y + h * 0.6, z, 0xFFE14D, 0.2f, 1.1f, 6, 0.9f);
		}
		if (HitFamily.grounded(fx.style()) && HitFamily.marks(family))
			mark(level, family, x, y, z, rgb, h);
	}

	private static void mark(ClientLevel level, int family, double x, double y, double z,
			int rgb, float h) {
		int life = HitFamily.markLife(family);
		// Mark radius grows with size and caps at 1.1: h 0.4 gives 0.4, h 2 gives 0.8, and h 3.2
		// or more gives 1.1.
		float r = Math.min(1.1f, 0.3f + h * 0.25f);
		// Five families get fixed mark colours; the rest use the payload colour.
		int colour = switch (family) {
			case HitFamily.FLAME -> 0x2A1608;
			case HitFamily.DARK -> 0x2A1040;
			case HitFamily.STONE -> 0x5A4A3A;
			case HitFamily.NATURE -> 0x4FA64A;
			case HitFamily.FROST -> 0xCFF2FF;
			default -> rgb;
		};
		// The inner radius is 70% of r and the mark sits 0.03 above y; the final flag is true only
		// for flame, dark and stone. The ring that follows uses the payload colour, radii r/2 to r
		// and half the mark's life.
		GlowFx.mark(level, x, y + 0.03, z, r * 0.7f, r, colour, life,
				family == HitFamily.FLAME || family == HitFamily.DARK || family == HitFamily.STONE);
		// families 6 and 2 also leave a ring around the mark
		if (family == HitFamily.LIGHT || family == HitFamily.FROST)
			GlowFx.groundRing(level, x, y + 0.04, z, r * 0.5f, r, rgb, life / 2, 0.6f, 0.02f);
	}
}

package dev.zendera.quintessence.magic.weather;

import dev.zendera.quintessence.api.FxKind;
import dev.zendera.quintessence.core.QConfig;
import dev.zendera.quintessence.network.Fx;
import dev.zendera.quintessence.registry.QSounds;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.village.poi.PoiManager;
import net.minecraft.world.entity.ai.village.poi.PoiTypes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * What the phenomena do to players: warned strikes during a magic storm,
 * frost during a blizzard, and meteors that fall near players during a
 * meteor shower.
 */
public final class Hazards {
	/** Ticks from the strike warning to the bolt. */
	public static final int STRIKE_WARNING = 40;
	/** Ticks a meteor flies before it lands. */
	public static final int METEOR_FLIGHT = 60;

	/** A lightning rod this close to the aimed spot takes the strike. */
	static final double STRIKE_ROD_RADIUS = 16;
	/** Blocks from the impact within which living entities are hurt. */
	static final double METEOR_RADIUS = 4;

	private Hazards() {}

	/**
	 * A scheduled bolt: the block it lands on, the tick it fires on, and whether a lightning rod
	 * took it, which decides the visual-only height offset.
	 */
	record PendingStrike(BlockPos pos, long at, boolean rod) {}

	/**
	 * A meteor in flight from its start point to its target; at is always launched plus
	 * METEOR_FLIGHT.
	 */
	record PendingMeteor(Vec3 from, Vec3 target, long launched, long at) {}

	/**
	 * Absolute tick of each player's next strike roll. It is not paused while a player is skipped,
	 * so a roll that is already due fires on the first tick they are vulnerable again.
	 */
	private static final Map<UUID, Long> NEXT_STRIKE = new HashMap<>();
	private static final List<PendingStrike> STRIKES = new ArrayList<>();
	private static final List<PendingMeteor> METEORS = new ArrayList<>();
	private static long nextMeteor;

	/**
	 * Drops every pending strike and meteor unfired; a zero nextMeteor lets the next shower roll
	 * at once.
	 */
	static void clear() {
		NEXT_STRIKE.clear();
		STRIKES.clear();
		METEORS.clear();
		nextMeteor = 0;
	}

	/**
	 * Only the strike timer is dropped, so a returning player waits a freshly rolled gap.
	 */
	static void forget(UUID player) {
		NEXT_STRIKE.remove(player);
	}

	/** Hazard multiplier: 2 at hazard level 2, otherwise 1. */
	private static int speed() {
		return QConfig.get(QConfig.WEATHER_HAZARD) == 2 ? 2 : 1;
	}

	/** Strikes and frost skip dead, creative and spectating players. */
	static boolean vulnerable(ServerPlayer player) {
		return player.isAlive() && !player.isSpectator() && !player.isCreative();
	}

	static void tick(ServerLevel level, WeatherState state, long now) {
		ActivePhenomenon storm = state.get(Phenomenon.MAGIC_STORM);
		if (storm != null) stormTick(level, storm.intensity(now), now);
		ActivePhenomenon blizzard = state.get(Phenomenon.BLIZZARD);
		if (blizzard != null && QConfig.get(QConfig.WEATHER_HAZARD) > 0) {
			for (ServerPlayer player : level.players()) {
				if (vulnerable(player) && Shelter.exposed(player)
						&& Shelter.precipitation(level, player.blockPosition()) == Biome.Precipitation.SNOW) {
					freeze(player, blizzard.intensity(now));
				}
			}
		}
		ActivePhenomenon meteors = state.get(Phenomenon.METEOR_SHOWER);
		if (meteors != null) meteorTick(level, meteors.intensity(now), now);

		// A strike is removed before it fires, so one whose spot is unloaded at that tick is lost,
		// not retried.
		Iterator<PendingStrike> it = STRIKES.iterator();
		while (it.hasNext()) {
			PendingStrike s = it.next();
			if (now >= s.at()) {
				it.remove();
				strike(level, s);
				continue;
			}
			// Every 10 ticks the circle is redrawn, shrinking as the bolt nears: 30 ticks left
			// gives 0.6 + 30/40 = 1.35, 10 ticks left gives 0.85.
			if ((s.at() - now) % 10 == 0) {
				Fx.play(level, FxKind.CAST_CIRCLE, Vec3.atBottomCenterOf(s.pos()).add(0, 0.05, 0),
						Phenomenon.MAGIC_STORM.color(), 0.6f + (s.at() - now) / (float) STRIKE_WARNING);
			}
		}
		Iterator<PendingMeteor> meteorIt = METEORS.iterator();
		while (meteorIt.hasNext()) {
			PendingMeteor m = meteorIt.next();
			if (now >= m.at()) {
				meteorIt.remove();
				impact(level, m.target(), now);
				continue;
			}
			if (now % 2 == 0) flight(level, m, now);
		}
	}

	private static long strikeGap(net.minecraft.util.RandomSource random) {
		int min = QConfig.get(QConfig.STORM_STRIKE_MIN);
		int max = Math.max(min, QConfig.get(QConfig.STORM_STRIKE_MAX));
		// Config values are seconds; max is raised to min so the bound stays positive. Min 20, max
		// 40 gives 400 to 800 ticks, halved at hazard level 2.
		return (min + random.nextInt(max - min + 1)) * 20L / speed();
	}

	/** Counts down each player's own strike timer; the timer is rolled on first sight. */
	private static void stormTick(ServerLevel level, float intensity, long now) {
		for (ServerPlayer player : level.players()) {
			if (!vulnerable(player)) continue;
			// A player first seen during a storm waits one full gap before any roll.
			long next = NEXT_STRIKE.computeIfAbsent(player.getUUID(), u -> now + strikeGap(level.random));
			if (now < next) continue;
			// The timer is rerolled whether or not the strike chance succeeds.
			NEXT_STRIKE.put(player.getUUID(), now + strikeGap(level.random));
			if (Boons.stormBlesses(player) && level.random.nextFloat() < 0.5f * intensity) {
				warnStrike(level, player.blockPosition(), now);
			}
		}
	}

	/**
	 * Schedules a bolt near {@code around} after the warning: the nearest
	 * lightning rod topping the surface within radius takes the strike,
	 * otherwise it lands on the surface at {@code around}.
	 */
	public static void warnStrike(ServerLevel level, BlockPos around, long now) {
		Optional<BlockPos> rod = level.getPoiManager().findClosest(p -> p.is(PoiTypes.LIGHTNING_ROD),
				p -> p.getY() == level.getHeight(net.minecraft.world.level.levelgen.Heightmap.Types.WORLD_SURFACE,
						p.getX(), p.getZ()) - 1,
				around, (int) STRIKE_ROD_RADIUS, PoiManager.Occupancy.ANY);
		BlockPos target = rod.map(BlockPos::above)
				.orElseGet(() -> level.getHeightmapPos(net.minecraft.world.level.levelgen.Heightmap.Types.MOTION_BLOCKING, around));
		STRIKES.add(new PendingStrike(target, now + STRIKE_WARNING, rod.isPresent()));
		level.playSound(null, target, QSounds.STORM_CHARGE.get(), net.minecraft.sounds.SoundSource.WEATHER, 1.6f, 1f);
		Fx.play(level, FxKind.CAST_CIRCLE, Vec3.atBottomCenterOf(target).add(0, 0.05, 0),
				Phenomenon.MAGIC_STORM.color(), 1.6f);
		WeatherDirector.log("strike warning at {} (rod: {})", target.toShortString(), rod.isPresent());
	}

	/**
	 * Fires a scheduled bolt. Without world damage the bolt is visual only and
	 * its entity hits are applied here instead.
	 */
	static void strike(ServerLevel level, PendingStrike s) {
		// The pending entry is already removed, so an unloaded spot skips the bolt and its
		// rewards.
		if (!level.isLoaded(s.pos())) return;
		LightningBolt bolt = EntityType.LIGHTNING_BOLT.create(level);
		if (bolt == null) return;
		// With world damage on, the bolt is a normal one and does its own hits and fire; otherwise
		// hits are applied below.
		boolean vanilla = QConfig.get(QConfig.WEATHER_WORLD_DAMAGE);
		// Visual-only bolts away from a rod are raised half a block.
		double y = s.pos().getY() + (vanilla || s.rod() ? 0 : 0.5);
		bolt.moveTo(s.pos().getX() + 0.5, y, s.pos().getZ() + 0.5);
		bolt.setVisualOnly(!vanilla);
		level.addFreshEntity(bolt);
		if (!vanilla && QConfig.get(QConfig.WEATHER_HAZARD) > 0) {
			// The hit box reaches 3 blocks sideways and below the bolt and 9 above it.
			AABB box = new AABB(bolt.getX() - 3, bolt.getY() - 3, bolt.getZ() - 3,
					bolt.getX() + 3, bolt.getY() + 9, bolt.getZ() + 3);
			for (Entity entity : level.getEntities(bolt, box, Entity::isAlive)) {
				// A cancelled lightning event spares that entity.
				if (!net.neoforged.neoforge.event.EventHooks.onEntityStruckByLightning(entity, bolt)) {
					entity.thunderHit(level, bolt);
				}
			}
		}
		// Storm rewards drop where the bolt fell.
		for (ItemEntity drop : Rewards.dropAt(level, Phenomenon.MAGIC_STORM, Vec3.atBottomCenterOf(s.pos()),
				level.getNearestPlayer(s.pos().getX(), s.pos().getY(), s.pos().getZ(), 16, false))) {
			drop.setInvulnerable(true); // the bolt must not destroy the drops
		}
	}

	/**
	 * Adds frost to a player who can freeze and is not kept warm, scaled by
	 * intensity, config and hazard level, capped just above full freeze.
	 */
	public static void freeze(ServerPlayer player, float intensity) {
		if (!player.canFreeze() || Shelter.warm(player)) return;
		double gain = QConfig.get(QConfig.BLIZZARD_FREEZE) * intensity * speed();
		// The fractional part of gain is the chance of one extra tick. Gain 1.5 adds 3 or 4 ticks
		// with equal odds.
		int add = 2 + (int) gain + (player.getRandom().nextDouble() < gain - (int) gain ? 1 : 0);
		// The cap keeps frost just past full freeze rather than piling up.
		player.setTicksFrozen(Math.min(player.getTicksRequiredToFreeze() + 4, player.getTicksFrozen() + add));
	}

	private static void meteorTick(ServerLevel level, float intensity, long now) {
		// Below 0.05 intensity nothing is scheduled, and nextMeteor only moves once it has passed.
		if (intensity < 0.05f || now < nextMeteor) return;
		// Interval seconds times 20, scaled by 0.5 to 1.5 and divided by intensity floored at 0.2.
		// Interval 60 at full intensity gives 600 to 1800 ticks; at intensity 0.1 it is five times
		// longer.
		double gap = QConfig.get(QConfig.METEOR_INTERVAL) * 20 * (0.5 + level.random.nextDouble())
				/ Math.max(0.2, intensity) / speed();
		nextMeteor = now + (long) gap;
		// Unlike strikes, creative players can draw meteors.
		List<ServerPlayer> players = level.players().stream()
				.filter(p -> p.isAlive() && !p.isSpectator()).toList();
		if (players.isEmpty()) return;
		BlockPos target = meteorTarget(level, players.get(level.random.nextInt(players.size())).blockPosition(),
				level.random);
		// The gap is spent even when no player or no open spot was found.
		if (target != null) launch(level, Vec3.atBottomCenterOf(target), now);
	}

	/**
	 * Up to six random picks between 24 and 64 blocks out in loaded chunks;
	 * the first one under open sky wins.
	 */
	@Nullable
	static BlockPos meteorTarget(ServerLevel level, BlockPos around, net.minecraft.util.RandomSource random) {
		for (int attempt = 0; attempt < 6; attempt++) {
			double angle = random.nextDouble() * Math.PI * 2;
			double dist = 24 + random.nextDouble() * 40;
			int x = around.getX() + Mth.floor(Math.cos(angle) * dist);
			int z = around.getZ() + Mth.floor(Math.sin(angle) * dist);
			// Columns in unloaded chunks are skipped before the heightmap lookup.
			if (!level.hasChunkAt(new BlockPos(x, 0, z))) continue;
			BlockPos top = level.getHeightmapPos(net.minecraft.world.level.levelgen.Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
					new BlockPos(x, 0, z));
			if (!level.canSeeSky(top)) continue; // a meteor needs open sky
			return top;
		}
		return null;
	}

	/** The meteor starts 50 blocks aside and 90 up; its whistle sounds above the target. */
	public static void launch(ServerLevel level, Vec3 target, long now) {
		double angle = level.random.nextDouble() * Math.PI * 2;
		Vec3 start = target.add(Math.cos(angle) * 50, 90, Math.sin(angle) * 50);
		METEORS.add(new PendingMeteor(start, target, now, now + METEOR_FLIGHT));
		level.playSound(null, target.x, target.y + 20, target.z, QSounds.METEOR_WHISTLE.get(),
				net.minecraft.sounds.SoundSource.WEATHER, 6f, 0.8f);
		WeatherDirector.log("meteor falling on {}", BlockPos.containing(target).toShortString());
	}

	/** The streak accelerates down its line (progress squared), dust behind it. */
	private static void flight(ServerLevel level, PendingMeteor m, long now) {
		// t runs from 0 toward 1; squaring it makes the streak accelerate. Halfway through the
		// flight it has covered a quarter of the line.
		double t = (now - m.launched()) / (double) METEOR_FLIGHT;
		Vec3 pos = m.from().lerp(m.target(), t * t);
		for (ServerPlayer p : level.players()) {
			// Forced particles let them show up to 200 blocks away.
			if (p.distanceToSqr(pos) < 200.0 * 200.0) {
				level.sendParticles(p, ParticleTypes.FLAME, true, pos.x, pos.y, pos.z, 6, 0.3, 0.3, 0.3, 0.02);
				level.sendParticles(p, ParticleTypes.LARGE_SMOKE, true, pos.x, pos.y, pos.z, 3, 0.4, 0.4, 0.4, 0.01);
				level.sendParticles(p, ParticleTypes.LAVA, true, pos.x, pos.y, pos.z, 1, 0.2, 0.2, 0.2, 0);
			}
		}
		// The warning ring on the target grows as the streak closes in.
		if (now % 10 == 0) {
			Fx.play(level, FxKind.RING, m.target().add(0, 0.1, 0), Phenomenon.METEOR_SHOWER.color(),
					(float) (0.5 + t * 2.2));
			level.playSound(null, pos.x, pos.y, pos.z, SoundEvents.FIRECHARGE_USE,
					net.minecraft.sounds.SoundSource.WEATHER, 3f, 0.5f + (float) t * 0.3f);
		}
	}

	/**
	 * Detonates: particles, shockwave, hurt and shoved bodies, an optional
	 * crater and dropped rewards. Returns how many entities were hurt.
	 */
	public static int impact(ServerLevel level, Vec3 at, long now) {
		// An unloaded spot gives no effects, damage, crater or rewards.
		if (!level.isLoaded(BlockPos.containing(at))) return 0;
		level.sendParticles(ParticleTypes.EXPLOSION_EMITTER, at.x, at.y + 0.5, at.z, 1, 0, 0, 0, 0);
		level.sendParticles(ParticleTypes.LAVA, at.x, at.y + 0.3, at.z, 24, 0.8, 0.3, 0.8, 0);
		level.sendParticles(ParticleTypes.LARGE_SMOKE, at.x, at.y + 0.5, at.z, 40, 1.2, 0.6, 1.2, 0.05);
		level.sendParticles(ParticleTypes.FLAME, at.x, at.y + 0.3, at.z, 30, 1.0, 0.2, 1.0, 0.04);
		Fx.play(level, FxKind.SHOCKWAVE, at.add(0, 0.2, 0), Phenomenon.METEOR_SHOWER.color(), 9f);
		level.playSound(null, at.x, at.y, at.z, QSounds.METEOR_IMPACT.get(),
				net.minecraft.sounds.SoundSource.WEATHER, 6f, 0.8f + level.random.nextFloat() * 0.3f);

		int hurt = 0;
		if (QConfig.get(QConfig.WEATHER_HAZARD) > 0) {
			float damage = (float) (QConfig.get(QConfig.METEOR_DAMAGE) * speed());
			for (LivingEntity entity : level.getEntitiesOfClass(LivingEntity.class,
					new AABB(at, at).inflate(METEOR_RADIUS))) {
				// The box is a cube; this keeps only entities inside the 4-block sphere.
				if (entity.position().distanceTo(at) > METEOR_RADIUS) continue;
				// Only entities the hit actually hurt are shoved and counted. One standing exactly
				// on the impact point gets no sideways push, only the lift.
				if (entity.hurt(level.damageSources().inFire(), damage)) {
					Vec3 push = entity.position().subtract(at).normalize().scale(0.6);
					entity.push(push.x, 0.35, push.z);
					// Marks the new velocity for sending to the client.
					entity.hurtMarked = true;
					hurt++;
				}
			}
		}
		if (QConfig.get(QConfig.CRATERS) && level.random.nextDouble() < QConfig.get(QConfig.CRATER_CHANCE)) {
			Craters.make(level, at, level.random);
		}
		for (ItemEntity drop : Rewards.dropAt(level, Phenomenon.METEOR_SHOWER, at, null)) {
			Rewards.glow(drop, now);
		}
		WeatherDirector.log("meteor impact at {}, {} hurt", BlockPos.containing(at).toShortString(), hurt);
		return hurt;
	}
}

package dev.zendera.quintessence.magic.weather;

import dev.zendera.quintessence.core.QConfig;
import dev.zendera.quintessence.network.WeatherPayload;

import java.util.ArrayList;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;

import org.jetbrains.annotations.Nullable;

/**
 * The referee. Once per overworld tick (server): reaps ended storms and the
 * fade frame, starts due ones, keeps the daylight plan fed, and mirrors
 * vanilla rain/thunder transitions onto the active phenomenon — natural
 * storms roll for their ⚡ ley promotion. Everything else goes through
 * {@link #start}/{@link #end}/{@link #clearNow}; those bypass the daylight
 * gate.
 */
public final class WeatherDirector {
	/**
	 * Compared in sync to skip unchanged broadcasts; null makes the next unforced sync send.
	 */
	@Nullable private static WeatherPayload lastSent;

	/** Blend intensities, one slot per type; rewritten every tick. */
	private static final float[] INTENSITY = new float[Phenomenon.values().length];

	/** The ley site's seed, cached for the world seed it was derived from. */
	private static long leySeed;
	/**
	 * Compared against the level seed; a different world in the same process recomputes.
	 */
	private static long leySeedOf = Long.MIN_VALUE;

	private WeatherDirector() {}

	public static boolean on() {
		return QConfig.get(QConfig.WEATHER);
	}

	public static float intensity(Phenomenon p) {
		return INTENSITY[p.ordinal()];
	}

	/** All types minus those listed in the disabled config. */
	public static java.util.Set<Phenomenon> enabled() {
		java.util.Set<Phenomenon> out = java.util.EnumSet.allOf(Phenomenon.class);
		for (String id : QConfig.strings(QConfig.WEATHER_DISABLED)) {
			Phenomenon p = Phenomenon.byId(id.trim());
			if (p != null) out.remove(p);
		}
		return out;
	}

	/** The ley site's seed for the level's world seed, computed once per seed. */
	public static long leySeed(ServerLevel level) {
		long seed = level.getSeed();
		if (seed != leySeedOf) {
			leySeed = leySeedOfWorld(seed);
			leySeedOf = seed;
		}
		return leySeed;
	}

	/**
	 * SHA-256 of {@code "quintessence:ley:" + worldSeed}, first eight bytes
	 * big-endian.
	 */
	public static long leySeedOfWorld(long seed) {
		try {
			byte[] d = java.security.MessageDigest.getInstance("SHA-256")
				.digest(("quintessence:ley:" + seed).getBytes(java.nio.charset.StandardCharsets.UTF_8));
			return java.nio.ByteBuffer.wrap(d).getLong();
		} catch (java.security.NoSuchAlgorithmException e) {
			// Every JVM ships SHA-256; this is only a fallback.
			return seed * 0x9e3779b97f4a7c15L;
		}
	}

	/** Drops the last sent payload and the intensities. */
	static void reset() {
		lastSent = null;
		java.util.Arrays.fill(INTENSITY, 0f);
	}

	public static void tick(ServerLevel level) {
		var st = WeatherState.get(level.getServer());
		long now = level.getGameTime();
		boolean raining = level.getLevelData().isRaining();
		boolean storm = raining && level.getLevelData().isThundering();
		boolean changed = false;

		// The first tick only records vanilla state, so loading a world mid-rain is not taken as a
		// rain start and rolls nothing.
		if (!st.initialized) {
			st.initialized = true;
			st.wasRaining = raining;
			st.wasStorm = storm;
			st.setDirty();
		}

		// Storm is handled before rain: when both begin on one tick, a promoted storm takes the
		// precipitation slot and the rain start is skipped.
		if (storm != st.wasStorm) {
			changed |= storm
				? precipStarted(level, st, now, Phenomenon.MAGIC_STORM, "thunderstorm")
				: precipEnded(level, st, now, Phenomenon.MAGIC_STORM);
			st.wasStorm = storm;
			st.setDirty();
		}
		if (raining != st.wasRaining) {
			changed |= raining
				? precipStarted(level, st, now, Phenomenon.BLIZZARD, "rain")
				: precipEnded(level, st, now, null);
			// Runs after precipEnded, so a phenomenon just ended is already closing and does not
			// block fog.
			if (!raining) changed |= fogAfterRain(level, st, now);
			st.wasRaining = raining;
			st.setDirty();
		}

		// Housekeeping and planning run once a second.
		if (now % 20 == 0) changed |= housekeeping(level, st, now, raining, storm);

		// Refreshed every tick even without changes so fades blend smoothly.
		for (var p : Phenomenon.values())
			INTENSITY[p.ordinal()] = st.intensity(p, now);

		if (changed) st.setDirty();
		// The unforced once-a-second sync sends only when the payload differs.
		if (changed || now % 20 == 0) sync(level, st, changed);

		Hazards.tick(level, st, now);
		Boons.tick(level, st, now);
		Rewards.tick(level, now);
		Phenomena.tick(level, st, now);
	}

	private static boolean precipRunning(WeatherState st) {
		return st.active != null && st.active.type().precip() && st.active.open();
	}

	private static boolean precipStarted(ServerLevel level, WeatherState st, long now, Phenomenon p, String what) {
		// Only one precipitation phenomenon at a time; a disabled type never rolls.
		if (precipRunning(st) || !enabled().contains(p)) return false;
		// Natural vanilla weather: roll whether it becomes the ley phenomenon.
		boolean promoted = Rolls.promote(level.getSeed(), now, p, PhenomenonDefs.get(p).chance(), st.salt);
		log("{} began at {}: {}", what, now, promoted ? p.id() : "plain");
		// It ends when vanilla weather lifts, through precipEnded or housekeeping, not after a
		// drawn duration.
		if (promoted) start(level, st, p, now, -1);
		return promoted;
	}

	private static boolean precipEnded(ServerLevel level, WeatherState st, long now, @Nullable Phenomenon only) {
		// Rain ending (only == null) ends any precipitation type; thunder ending ends only a magic
		// storm.
		if (precipRunning(st) && (only == null || st.active.type() == only)) {
			end(level, st, now);
			return true;
		}
		return false;
	}

	// When vanilla rain stops, fog may roll in, subject to its cooldown and
	// the configured chance.
	private static boolean fogAfterRain(ServerLevel level, WeatherState st, long now) {
		if (!enabled().contains(Phenomenon.FOG)) return false;
		// Fog never cuts into a phenomenon that is not already fading.
		if (st.active != null && !st.active.closing(now)) return false;
		if (!st.gapAllows(Phenomenon.FOG, now, QConfig.get(QConfig.FOG_MIN_DAYS) * 24000L)) return false;
		if (level.random.nextDouble() >= QConfig.get(QConfig.FOG_AFTER_RAIN)) return false;

		// Spend the fog cooldown on this start.
		st.lastStart.put(Phenomenon.FOG, now);
		var def = PhenomenonDefs.get(Phenomenon.FOG);
		// With max below min the span is 0, so fog lasts exactly minDuration instead of nextInt
		// throwing.
		int span = Math.max(0, def.maxDuration() - def.minDuration());
		start(level, st, Phenomenon.FOG, now,
			now + def.minDuration() + (span > 0 ? level.random.nextInt(span + 1) : 0));
		return true;
	}

	private static boolean housekeeping(ServerLevel level, WeatherState st, long now, boolean raining, boolean storm) {
		boolean changed = false;
		var enabled = enabled();

		if (st.fading != null && st.fading.over(now)) {
			st.fading = null;
			changed = true;
		}
		var active = st.active;
		if (active != null) {
			if (active.over(now)) {
				Boons.finish(level, active, now);
				log("{} ended", active.type().id());
				st.active = null;
				changed = true;
			} else if (!active.closing(now)
				&& (!enabled.contains(active.type())
					|| (active.type() == Phenomenon.MAGIC_STORM && !storm)
					|| (active.type() == Phenomenon.BLIZZARD && !raining)
					|| !active.type().fitsTime(daylight(level)))) {
				// Disabled mid-flight, or vanilla lifted / wrong time of day:
				// hand off to fade, never a hard cut.
				end(level, st, now);
				changed = true;
			}
		}

		// The queue is kept sorted by start, so the first future entry ends the drain.
		var it = st.queue.iterator();
		while (it.hasNext()) {
			var s = it.next();
			if (s.start() > now) break;
			it.remove();
			changed = true;
			// Due entries are removed whether or not they start.
			if (now >= s.end() || !enabled.contains(s.type())) continue; // missed window, off-limits: dropped without a word
			if (precipRunning(st)) {
				log("{} skipped: {} is running", s.type().id(), st.active.type().id());
				continue;
			}
			if (!s.type().fitsTime(daylight(level))) {
				log("{} skipped: wrong time of day", s.type().id());
				continue;
			}
			// Skipped entries leave the cooldown untouched; only a real start spends it.
			st.lastStart.put(s.type(), now); // every start spends the cooldown
			start(level, st, s.type(), now, s.end());
		}

		// Planning runs after the drain so entries just consumed are not counted against the
		// horizon.
		changed |= Rolls.plan(st, level.getSeed(), now, level.getDayTime(),
			level.getGameRules().getBoolean(net.minecraft.world.level.GameRules.RULE_DAYLIGHT),
			QConfig.get(QConfig.WEATHER_PLAN_DAYS), PhenomenonDefs.all(), enabled, gaps());
		return changed;
	}

	/** The config cooldowns as the planner's law, in ticks. */
	static java.util.Map<Phenomenon, Long> gaps() {
		return java.util.Map.of(
			Phenomenon.FOG, QConfig.get(QConfig.FOG_MIN_DAYS) * 24000L,
			Phenomenon.METEOR_SHOWER, QConfig.get(QConfig.METEOR_MIN_DAYS) * 24000L,
			Phenomenon.BLOOD_MOON, QConfig.get(QConfig.BLOOD_MOON_MIN_DAYS) * 24000L,
			Phenomenon.FIREFLY_NIGHT, QConfig.get(QConfig.FIREFLY_MIN_DAYS) * 24000L);
	}

	/** Day for the world clock's day-time. */
	static boolean daylight(ServerLevel level) {
		long t = Math.floorMod(level.getDayTime(), 24000L);
		// Example: 23600 and 6000 are day, 13000 is night.
		return t >= 23500L || t < 12500L;
	}

	/** Starts {@code type} now; the previous phenomenon, if any, fades out. */
	public static void start(ServerLevel level, WeatherState st, Phenomenon type, long now, long end) {
		if (st.active != null) {
			// A type hand-off is a full end for the outgoing boon.
			if (!st.active.closing(now)) Boons.finish(level, st.active, now);
			// Only one phenomenon fades at a time; an earlier fade is replaced.
			st.fading = st.active.endingAt(now);
		}
		st.active = new ActivePhenomenon(type, now, end, PhenomenonDefs.get(type).fadeTicks());
		st.setDirty();
		log("{} started", type.id());
		// Action-bar announcement to every player in the level.
		var where = Component.translatable("quintessence.weather.start." + type.id())
			.withStyle(s -> s.withColor(type.color()).withItalic(true));
		// true sends it to the action bar, not chat.
		for (var p : level.players()) p.displayClientMessage(where, true);
		sync(level, st, true);
	}

	/** Moves the active phenomenon into its fade. No-op when it is already closing. */
	public static void end(ServerLevel level, WeatherState st, long now) {
		if (st.active != null && !st.active.closing(now)) {
			Boons.finish(level, st.active, now);
			st.active = st.active.endingAt(now);
			st.setDirty();
			// Logs the type after the reassignment, which keeps the same type.
			log("{} ending", st.active.type().id());
			sync(level, st, true);
		}
	}

	/**
	 * <strong>Hard stop</strong>: drops the active and fading phenomena at
	 * once, without a fade. Everything else goes through {@link #end}.
	 */
	public static void clearNow(ServerLevel level) {
		var st = WeatherState.get(level.getServer());
		st.active = null;
		st.fading = null;
		st.setDirty();
		// Zeroed now instead of waiting for the next tick's refresh.
		java.util.Arrays.fill(INTENSITY, 0f);
		// No end runs here, so revert boons on every player directly.
		for (var player : level.getServer().getPlayerList().getPlayers())
			Boons.clear(player);
		sync(level, st, true);
	}

	static void log(String fmt, Object... args) {
		if (QConfig.get(QConfig.WEATHER_LOG))
			dev.zendera.quintessence.core.Quintessence.LOG.info("Quintessence weather: " + fmt, args);
	}

	static WeatherPayload payload(ServerLevel level, WeatherState st) {
		// Horizon in game ticks; at most eight entries, in queue order, are sent.
		long horizon = level.getGameTime() + 24000L * Math.max(1, QConfig.get(QConfig.WEATHER_PLAN_DAYS));
		var planned = new ArrayList<WeatherPayload.Planned>();
		for (var s : st.queue) {
			if (s.start() <= horizon && planned.size() < 8)
				planned.add(new WeatherPayload.Planned(s.type().ordinal(), s.start(), s.duration()));
		}
		return new WeatherPayload(on(), java.util.Optional.ofNullable(st.active),
			java.util.Optional.ofNullable(st.fading), planned, leySeed(level));
	}

	static void sync(ServerLevel level, WeatherState st, boolean force) {
		var p = payload(level, st);
		// force always sends, even an identical payload.
		if (!force && p.equals(lastSent)) return;
		lastSent = p;
		PacketDistributor.sendToAllPlayers(p);
	}

	/** On login: bring the new player up to the director's now. */
	public static void send(ServerPlayer player) {
		// Always the overworld state, whatever dimension the player joins in.
		PacketDistributor.sendToPlayer(player, payload(player.server.overworld(), WeatherState.get(player.server)));
	}
}

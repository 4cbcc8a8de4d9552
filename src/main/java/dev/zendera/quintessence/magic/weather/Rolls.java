package dev.zendera.quintessence.magic.weather;

import java.util.Map;
import java.util.Set;

import net.minecraft.util.RandomSource;

/**
 * Seed-derived planning: would phenomenon P happen on day D? Pure functions of
 * {@code (worldSeed, day, type, salt)}. No ley state, no dimension.
 */
public final class Rolls {
	/** Day-time offset jumps bigger than this many ticks count as a clock change. */
	static final long JUMP_TOLERANCE = 40L;

	private Rolls() {}

	/** SplitMix64 finalizer — one full-avalanche mix step. */
	public static long mix(long z) {
		z = (z ^ (z >>> 30)) * 0xbf58476d1ce4e5b9L;
		z = (z ^ (z >>> 27)) * 0x94d049bb133111ebL;
		return z ^ (z >>> 31);
	}

	static RandomSource random(long worldSeed, long key, Phenomenon p, int salt) {
		// Multiplying the salt before mixing spreads salts apart, so the same key under salt 0 and
		// salt 1 gives unrelated streams.
		long mixedKey = mix(key + 0x9e3779b97f4a7c15L * salt);
		return RandomSource.create(mix(worldSeed ^ mixedKey ^ p.salt()));
	}

	public record DayPlan(long startDayTime, int duration) {}

	/**
	 * Is phenomenon {@code p} scheduled on absolute day {@code day}? Null if
	 * not. Same seed, same verdict, at any point in time.
	 */
	public static DayPlan planDay(long worldSeed, long day, Phenomenon p, PhenomenonDef def, int salt) {
		// floorMod keeps negative days on the same eight-day grid: day -8 qualifies, day -1 does
		// not.
		if (p == Phenomenon.BLOOD_MOON && Math.floorMod(day, 8) != 0) return null; // every eighth day

		var random = random(worldSeed, day, p, salt);
		if (random.nextDouble() >= def.chance()) return null;

		// Example: day 3, windowStart 13000, windowLength 500 gives a start from 85000 to 85500
		// inclusive. A negative windowLength makes nextInt throw.
		long start = day * 24000L + def.windowStart() + random.nextInt(def.windowLength() + 1);
		// Same inclusive draw; maxDuration below minDuration makes nextInt throw.
		int duration = def.minDuration()
			+ random.nextInt(def.maxDuration() - def.minDuration() + 1);
		return new DayPlan(start, duration);
	}

	/**
	 * Independent second roll that promotes a draw to ⚡ ley weather.
	 * {@code chance <= 0}: never.
	 */
	public static boolean promote(long worldSeed, long startTime, Phenomenon p, double chance, int salt) {
		// The short-circuit means a zero chance never builds a RandomSource. The key is the start
		// tick, not the day.
		return chance > 0 && random(worldSeed, startTime, p, salt).nextDouble() < chance;
	}

	/**
	 * Extend the plan through {@code horizonDays} beyond today. Only walks
	 * days not yet planned, so a steady clock plans each day once. When the
	 * world clock jumps while the daylight cycle is on, the queue is cleared
	 * and replanned from today — rolls are pure seed functions, so the same
	 * world plans the same future. Returns whether the queue changed.
	 */
	public static boolean plan(WeatherState state, long worldSeed, long now, long dayTime,
							   boolean daylightCycle, int horizonDays,
							   Map<Phenomenon, PhenomenonDef> defs, Set<Phenomenon> enabled) {
		return plan(state, worldSeed, now, dayTime, daylightCycle, horizonDays, defs, enabled, Map.of());
	}

	/**
	 * As {@link #plan(WeatherState, long, long, long, boolean, int, Map, Set)},
	 * but honoring cooldowns: a draw landing in its type's gap is dropped
	 * instead of being queued. Dropped draws still consume their day.
	 *
	 * @param gaps per-type cooldown in ticks (defaults to none)
	 */
	public static boolean plan(WeatherState state, long worldSeed, long now, long dayTime,
							   boolean daylightCycle, int horizonDays,
							   Map<Phenomenon, PhenomenonDef> defs, Set<Phenomenon> enabled,
							   Map<Phenomenon, Long> gaps) {
		boolean changed = false;
		// Game time and day-time advance together, so this offset stays constant until the
		// day-time is set or jumps.
		long offset = dayTime - now;
		long today = Math.floorDiv(dayTime, 24000L);

		// Re-anchor only when the daylight cycle is on and the clock jumped.
		if (daylightCycle && state.plannedThroughDay != Long.MIN_VALUE
			&& Math.abs(offset - state.dayOffset) > JUMP_TOLERANCE) {
			changed = !state.queue.isEmpty();
			state.queue.clear();
			// today - 1 makes the loop below restart at today.
			state.plannedThroughDay = today - 1;
		}
		state.dayOffset = offset;

		// Days that passed while nothing was planned are skipped, never planned late.
		long from = state.plannedThroughDay == Long.MIN_VALUE
			? today : Math.max(state.plannedThroughDay + 1, today);
		// A horizon of zero or less still plans today and tomorrow.
		long to = today + Math.max(1, horizonDays);
		for (long day = from; day <= to; day++) {
			for (var p : Phenomenon.values()) {
				// Precipitation types and fog start from vanilla rain transitions, never from the
				// plan.
				if (p.precip() || p == Phenomenon.FOG || !enabled.contains(p)) continue;
				var roll = planDay(worldSeed, day, p, defs.getOrDefault(p, PhenomenonDef.defaults(p)), state.salt);
				if (roll == null) continue;
				// Example: now 1000, dayTime 25000, roll start 30000 gives world start 6000.
				long start = now + (roll.startDayTime() - dayTime); // world time (can shift)
				if (start <= now) continue; // only future windows are queued
				if (!state.gapAllows(p, start, gaps.getOrDefault(p, 0L))) continue; // cooldown: day consumed, draw dropped
				state.queue.add(new WeatherState.Scheduled(p, start, roll.duration()));
				changed = true;
			}
		}
		// plannedThroughDay only grows here; only a jump moves it back.
		if (to > state.plannedThroughDay) state.plannedThroughDay = to;
		if (changed) state.sortQueue();
		return changed;
	}
}

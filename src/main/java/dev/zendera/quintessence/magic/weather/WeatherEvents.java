/*
 * Connects the weather code to the event bus. Each post-tick of the overworld server level drives
 * the director, but only while weather is on. A login sends the new player the current payload.
 * Leaving the overworld or logging out reverts that player's boons, and a logout also drops their
 * per-player caches. Server stop resets the static caches. Fog, in proportion to its intensity,
 * makes exposed players harder for hostile mobs to see.
 */
package dev.zendera.quintessence.magic.weather;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.AddReloadListenerEvent;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.living.LivingDropsEvent;
import net.neoforged.neoforge.event.entity.living.LivingEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.LevelTickEvent;

/**
 * Bus wiring for the referee and every consumer of its moods.
 */
public final class WeatherEvents {
	/** Share of hostile detection lost by exposed players at full fog. */
	static final double FOG_DETECTION_CUT = 0.4;

	private WeatherEvents() {}

	// The level tick is timed through Perf.
	private static final int PERF_ONLEVELTICK = dev.zendera.quintessence.core.Perf.section("WeatherEvents.onLevelTick");
	@SubscribeEvent
	public static void onLevelTick(LevelTickEvent.Post event) {
		// Timing starts before the overworld check, so every level's tick is timed, even ones that
		// do nothing; the finally block closes the section even if the tick throws.
		long perfStart = dev.zendera.quintessence.core.Perf.start();
		try {
			// Overworld only: the referee's truth (rain, time of day, ley site)
			// is overworld truth.
			if (event.getLevel() instanceof ServerLevel level
				&& level.dimension() == Level.OVERWORLD
				&& WeatherDirector.on()) WeatherDirector.tick(level);
		} finally {
			dev.zendera.quintessence.core.Perf.stop(PERF_ONLEVELTICK, perfStart);
		}
	}

	@SubscribeEvent
	public static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
		if (event.getEntity() instanceof ServerPlayer player) WeatherDirector.send(player);
	}

	@SubscribeEvent
	public static void onDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
		// Boons are reverted only on a move to a dimension other than the overworld.
		if (event.getEntity() instanceof ServerPlayer player
			&& event.getTo() != Level.OVERWORLD) Boons.clear(player);
	}

	@SubscribeEvent
	public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
		if (event.getEntity() instanceof ServerPlayer player) {
			// Revert the leaver's boons and drop their per-player caches.
			Boons.clear(player);
			Boons.forget(player.getUUID());
			Shelter.forget(player.getUUID());
			Hazards.forget(player.getUUID());
			Phenomena.forget(player.getUUID());
		}
	}

	@SubscribeEvent
	public static void onStopped(ServerStoppedEvent event) {
		Phenomena.clear();
		// Per-server caches are dropped so a relaunch in the same process
		// starts clean.
		WeatherDirector.reset();
		Hazards.clear();
		Rewards.clear();
		Shelter.clear();
		Boons.reset();
		WeatherRite.reset();
	}

	@SubscribeEvent
	public static void onReloadListeners(AddReloadListenerEvent event) {
		// A new definitions listener is registered each time reload listeners are gathered.
		event.addListener(new PhenomenonDefs());
	}

	@SubscribeEvent
	public static void onJoin(EntityJoinLevelEvent event) {
		Phenomena.onJoin(event);
	}

	@SubscribeEvent
	public static void onDrops(LivingDropsEvent event) {
		Rewards.onDrops(event);
	}

	@SubscribeEvent
	public static void onVisibility(LivingEvent.LivingVisibilityEvent event) {
		float fog = WeatherDirector.intensity(Phenomenon.FOG);
		// Zero intensity skips all the checks below; the intensity is the blend the director
		// rewrites each tick.
		if (fog <= 0) return;
		var target = event.getEntity();
		// Exposure is tested one block above the feet and is not cached. At fog 1.0 the visibility
		// factor is 1 - 0.4 = 0.6; at fog 0.5 it is 0.8.
		if (target instanceof Player
			&& event.getLookingEntity() instanceof Enemy
			&& !target.level().isClientSide
			&& target.level().dimension() == Level.OVERWORLD
			&& Shelter.exposedAt(target.level(), target.blockPosition().above()))
			event.modifyVisibility(1.0 - FOG_DETECTION_CUT * fog);
	}
}

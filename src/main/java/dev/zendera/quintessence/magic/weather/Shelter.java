package dev.zendera.quintessence.magic.weather;

import dev.zendera.quintessence.core.Quintessence;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.registries.Registries;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

/**
 * Is the player under the sky? Cached 10 ticks. Also provides the biome
 * precipitation lookup and the nearby-warmth check.
 */
public final class Shelter {
	/** Block tag of heat sources that keep nearby players warm. */
	public static final TagKey<Block> HEAT_SOURCES =
		TagKey.create(Registries.BLOCK, Quintessence.id("heat_sources"));
	private static final int EXPOSURE_TICKS = 10;
	private static final int WARMTH_TICKS = 20;
	private static final int WARMTH_RADIUS = 6;

	/**
	 * Static caches keyed by UUID; entries stay until forget or clear.
	 */
	private record Cached(long tick, boolean value) {}
	private static final Map<UUID, Cached> EXPOSED = new HashMap<>();
	private static final Map<UUID, Cached> WARM = new HashMap<>();

	private Shelter() {}

	/** Raw column query: no motion-blocking block above the position. */
	public static boolean exposedAt(Level level, net.minecraft.core.BlockPos pos) {
		// The heightmap gives the first free Y above the top motion-blocking block, so a height at
		// or below pos's Y means open sky.
		return level.getHeight(
			net.minecraft.world.level.levelgen.Heightmap.Types.MOTION_BLOCKING,
			pos.getX(), pos.getZ()) <= pos.getY();
	}

	/** Cached per-player view of {@link #exposedAt}. */
	public static boolean exposed(ServerPlayer player) {
		long now = player.level().getGameTime();
		var c = EXPOSED.get(player.getUUID());
		// now < tick catches game time running backwards, which would otherwise keep a stale entry
		// forever.
		if (c == null || now - c.tick() >= EXPOSURE_TICKS || now < c.tick()) {
			// Tested at the eye, so a block at head height counts as shelter.
			c = new Cached(now, exposedAt(player.level(), net.minecraft.core.BlockPos.containing(player.getEyePosition())));
			EXPOSED.put(player.getUUID(), c);
		}
		return c.value();
	}

	public static Biome.Precipitation precipitation(Level level, net.minecraft.core.BlockPos pos) {
		return level.getBiome(pos).value().getPrecipitationAt(pos);
	}

	/** Within {@link #WARMTH_RADIUS} of a lit {@link #HEAT_SOURCES} block; cached 20 ticks. */
	public static boolean warm(ServerPlayer player) {
		long now = player.level().getGameTime();
		var c = WARM.get(player.getUUID());
		if (c == null || now - c.tick() >= WARMTH_TICKS || now < c.tick()) {
			// Centered on the feet block, unlike exposure.
			c = new Cached(now, heatNear(player.level(), player.blockPosition(), WARMTH_RADIUS));
			WARM.put(player.getUUID(), c);
		}
		return c.value();
	}

	/** Scans the cube around {@code center} for a heat source that is lit or has no lit state. */
	public static boolean heatNear(Level level, net.minecraft.core.BlockPos center, int radius) {
		// Radius 6 is a 13×13×13 cube, 2197 lookups per refresh, which is why the result is
		// cached.
		for (var pos : net.minecraft.core.BlockPos.betweenClosed(
			center.offset(-radius, -radius, -radius), center.offset(radius, radius, radius))) {
			var state = level.getBlockState(pos);
			if (state.is(HEAT_SOURCES)
				&& (!state.hasProperty(BlockStateProperties.LIT) || state.getValue(BlockStateProperties.LIT)))
				return true;
		}
		return false;
	}

	static void forget(UUID player) {
		EXPOSED.remove(player);
		WARM.remove(player);
	}

	static void clear() {
		EXPOSED.clear();
		WARM.clear();
	}
}

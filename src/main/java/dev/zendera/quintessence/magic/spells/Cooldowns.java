/*
 * Keeps, per spell id, the game tick at which that spell becomes castable again; start stores that
 * tick, remaining and ready compare it with the caller's current tick, and prune drops entries
 * already reached.
 */
package dev.zendera.quintessence.magic.spells;

import com.mojang.serialization.Codec;

import io.netty.buffer.ByteBuf;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.ResourceLocation;

/** Cooldown ledger: readyAt game-tick per spell. */
public final class Cooldowns {
	public static final int VERSION = 1;
	public static final Codec<Cooldowns> CODEC =
			Codec.unboundedMap(ResourceLocation.CODEC, Codec.LONG).xmap(Cooldowns::new, c -> c.readyAt);
	public static final StreamCodec<ByteBuf, Cooldowns> STREAM_CODEC =
			ByteBufCodecs.map(HashMap::new, ResourceLocation.STREAM_CODEC, ByteBufCodecs.VAR_LONG)
					.map(Cooldowns::new, c -> new HashMap<>(c.readyAt));

	private final Map<ResourceLocation, Long> readyAt;

	public Cooldowns() { this(Map.of()); }

	/**
	 * Copying into a HashMap keeps put, remove and clear working even when given the immutable
	 * Map.of() or a decoded map.
	 */
	private Cooldowns(Map<ResourceLocation, Long> map) { readyAt = new HashMap<>(map); }

	public boolean ready(ResourceLocation spell, long now) { return remaining(spell, now) <= 0; }

	public long remaining(ResourceLocation spell, long now) {
		Long t = readyAt.get(spell);
		// With readyAt 120: at now 100 this gives 20; at now 130 it clamps to 0, so ready is true.
		return t == null ? 0 : Math.max(0, t - now);
	}

	public void start(ResourceLocation spell, long now, int ticks) {
		// Zero or negative ticks leave any earlier entry untouched; a positive value replaces it,
		// even if the new tick is sooner.
		if (ticks > 0) readyAt.put(spell, now + ticks);
	}

	public void forget(ResourceLocation spell) { readyAt.remove(spell); }

	public void clear() { readyAt.clear(); }

	/** Drop expired entries; true if anything changed. */
	public boolean prune(long now) { return readyAt.values().removeIf(t -> t <= now); }
}

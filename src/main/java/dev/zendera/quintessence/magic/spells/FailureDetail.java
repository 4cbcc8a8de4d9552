package dev.zendera.quintessence.magic.spells;

import dev.zendera.quintessence.core.PlayerCleanup;

import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.network.chat.Component;

/**
 * Per-player detail for a failed cast: whoever notices the reason leaves a line here,
 * and the failure message picks it up. The map is tracked by {@link PlayerCleanup}.
 */
public final class FailureDetail {
	/**
	 * A ConcurrentHashMap rejects null values, so set() with null text throws instead of storing
	 * it.
	 */
	private static final Map<UUID, Component> DETAIL =
			PlayerCleanup.track(new ConcurrentHashMap<>());

	private FailureDetail() {}

	public static void set(UUID player, Component text) { DETAIL.put(player, text); }

	/** Take (and remove) the detail left for this attempt. */
	public static Optional<Component> take(UUID player) {
		// Removing the line means it belongs to this one failure and is not shown again for a
		// later one.
		return Optional.ofNullable(DETAIL.remove(player));
	}

	public static void clear(UUID player) { DETAIL.remove(player); }
}

package dev.zendera.quintessence.core;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The maps that hold per-player state by UUID, kept in one list so that a
 * player can be removed from all of them at once.
 */
public final class PlayerCleanup {

	/**
	 * The lock guards only this list. Each map must itself accept remove() from whichever thread
	 * calls forget.
	 */
	private static final List<Map<UUID, ?>> MAPS = new ArrayList<>();

	private PlayerCleanup() {
	}

	/** Register a per-player map, and hand it back for the field. */
	public static <M extends Map<UUID, ?>> M track(M map) {
		synchronized (MAPS) {
			// A map tracked twice is simply removed from twice.
			MAPS.add(map);
		}
		return map;
	}

	/** Drop everything kept for one player in every tracked map. */
	public static void forget(UUID player) {
		synchronized (MAPS) {
			for (Map<UUID, ?> m : MAPS)
				m.remove(player);
		}
	}

	/** How many maps are tracked. */
	public static int tracked() {
		synchronized (MAPS) {
			return MAPS.size();
		}
	}
}

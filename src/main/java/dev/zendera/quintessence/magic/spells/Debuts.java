package dev.zendera.quintessence.magic.spells;

import com.mojang.serialization.Codec;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * First-demonstration memory: which things this player has already been shown, so the
 * same one is never announced twice. Keys are opaque ints, kept in insertion order.
 */
public final class Debuts {
	/** Bound on remembered firsts; the oldest are dropped beyond it. */
	public static final int MAX = 512;

	public static final Codec<Debuts> CODEC =
			Codec.INT.listOf().xmap(Debuts::new, Debuts::list);

	private final Set<Integer> seen = new LinkedHashSet<>();

	public Debuts() {}
	/**
	 * Decoding trims as well, so a saved list longer than MAX keeps only its newest MAX keys.
	 */
	private Debuts(List<Integer> list) { for (int id : list) seen.add(id); trim(); }

	private List<Integer> list() { return new ArrayList<>(seen); }

	/**
	 * Iteration order of a LinkedHashSet is insertion order, so this drops the oldest key.
	 * Re-adding a known key does not refresh its position.
	 */
	private void trim() { while (seen.size() > MAX) seen.remove(seen.iterator().next()); }

	/**
	 * Remember a first; returns true the one time this is called for {@code key} — i.e.
	 * when the demonstration is due now.
	 */
	public boolean first(int key) {
		boolean added = seen.add(key);
		// Trimming can evict an old key, and that key then counts as a first again.
		if (added) trim();
		return added;
	}

	/** Forget a key, so its demonstration is due again. */
	public void forget(int key) { seen.remove(key); }

	public boolean has(int key) { return seen.contains(key); }

	public int size() { return seen.size(); }
}

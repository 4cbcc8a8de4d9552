package dev.zendera.quintessence.magic.spells;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import io.netty.buffer.ByteBuf;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.ResourceLocation;

/**
 * Clues the player holds toward spells not yet learned: per formula, a set of bits for
 * what has been seen of it (pattern, focus, which focus, element).
 */
public final class FormulaClues {
	/** Link pattern seen. */
	public static final int LINKS = 1;
	/** Shape seen — what kind of effect it is. */
	public static final int FOCUS = 2;
	/** Which focus. */
	public static final int WHICH_FOCUS = 4;
	/** Element seen. */
	public static final int ELEMENT = 8;
	/**
	 * ALL = 15. Bits above it are masked off on every add and decode.
	 */
	public static final int ALL = LINKS | FOCUS | WHICH_FOCUS | ELEMENT;
	/** What reading a scroll reveals: the pattern and the shape. */
	public static final int SCROLL = LINKS | FOCUS;

	private record Entry(ResourceLocation formula, int bits) {
		static final Codec<Entry> CODEC = RecordCodecBuilder.create(i -> i.group(
				ResourceLocation.CODEC.fieldOf("formula").forGetter(Entry::formula),
				Codec.intRange(0, ALL).fieldOf("bits").forGetter(Entry::bits))
				.apply(i, Entry::new));
		static final StreamCodec<ByteBuf, Entry> STREAM = StreamCodec.composite(
				ResourceLocation.STREAM_CODEC, Entry::formula,
				ByteBufCodecs.VAR_INT, Entry::bits, Entry::new);
	}

	public static final Codec<FormulaClues> CODEC =
			Entry.CODEC.listOf().xmap(FormulaClues::new, FormulaClues::entries);
	public static final StreamCodec<ByteBuf, FormulaClues> STREAM_CODEC =
			Entry.STREAM.apply(ByteBufCodecs.list()).map(FormulaClues::new, FormulaClues::entries);

	/** Version of this clue map. */
	public static final int VERSION = 1;

	/**
	 * Insertion order makes entries() encode in the order clues were first earned.
	 */
	private final Map<ResourceLocation, Integer> bits = new LinkedHashMap<>();

	public FormulaClues() {}

	private FormulaClues(List<Entry> entries) {
		// Zero entries are skipped. Duplicate formulas merge by OR, e.g. 1 and 8 become 9.
		for (Entry e : entries) if (e.bits() != 0) bits.merge(e.formula(), e.bits() & ALL, (a, b) -> a | b);
	}

	private List<Entry> entries() {
		return bits.entrySet().stream().map(e -> new Entry(e.getKey(), e.getValue())).toList();
	}

	public int get(ResourceLocation formula) { return bits.getOrDefault(formula, 0); }
	/**
	 * Every bit of clue must be set, e.g. has(f, SCROLL) needs both LINKS and FOCUS.
	 */
	public boolean has(ResourceLocation formula, int clue) { return (get(formula) & clue) == clue; }

	/** Merge clues; false once nothing new was added. */
	public boolean add(ResourceLocation formula, int clues) {
		int old = get(formula);
		int now = old | (clues & ALL);
		// Nothing is stored when nothing is new, which includes clues of 0. A false result lets
		// callers skip syncing.
		if (now == old) return false;
		bits.put(formula, now);
		return true;
	}

	public boolean clear(ResourceLocation formula) { return bits.remove(formula) != null; }

	/**
	 * Counts set bits, e.g. one formula at 9 contributes 2.
	 */
	public int total() { return bits.values().stream().mapToInt(Integer::bitCount).sum(); }

	/**
	 * A read-only view that still reflects later changes.
	 */
	public Map<ResourceLocation, Integer> all() { return Collections.unmodifiableMap(bits); }
}

package dev.zendera.quintessence.magic;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

/** A mana pool: current mana plus max. Nothing outside may rewrite {@code mana} directly. */
public final class ManaPool {
	/** Persisted data format version. */
	public static final int VERSION = 1;
	/**
	 * Marks a pool that has not ticked yet. mana() reports it as 0.
	 */
	static final float UNSET = -1f;

	/**
	 * Only mana is saved, and max comes back on the next tick. A save without mana loads as UNSET,
	 * so the first tick fills the pool.
	 */
	public static final Codec<ManaPool> CODEC = RecordCodecBuilder.create(i -> i.group(
			Codec.FLOAT.optionalFieldOf("mana", UNSET).forGetter(p -> p.mana)
	).apply(i, ManaPool::new));

	/**
	 * Unlike the saved form, the network form carries both mana and max.
	 */
	public static final StreamCodec<ByteBuf, ManaPool> STREAM_CODEC = StreamCodec.composite(
			ByteBufCodecs.FLOAT, p -> p.mana,
			ByteBufCodecs.FLOAT, p -> p.max,
			ManaPool::new
	);

	private float mana;
	private float max;
	/**
	 * NaN equals nothing, so the first shouldSend after creation is always true.
	 */
	private float lastSentMana = Float.NaN;
	private float lastSentMax = Float.NaN;
	private int ticksSinceSend;

	public ManaPool() { this(UNSET); }
	private ManaPool(float mana) { this.mana = mana; }
	private ManaPool(float mana, float max) { this.mana = mana; this.max = max; }

	public float mana() { return Math.max(0, mana); }
	public float max() { return max; }

	/** Advance one server tick toward an externally supplied capacity. The supplier owns all evolution rules. */
	public void tick(float newMax, float regenPerTick) {
		this.max = Math.max(0, newMax);
		// The first tick after creation or loading without mana starts the pool full.
		if (mana == UNSET) mana = max;
		// Regen may be negative. The result is always clamped to 0..max.
		mana = Math.min(max, Math.max(0, mana + regenPerTick));
		ticksSinceSend++;
	}

	public boolean canAfford(float cost) { return mana() >= cost; }

	public boolean spend(float cost) {
		// Negative costs are refused so that spend can never add mana.
		if (cost < 0 || !canAfford(cost)) return false;
		mana -= cost;
		return true;
	}

	/** Sanitised set: never negative, and capped at max once a max is known. */
	public void set(float value) {
		// While max is still 0 (before the first tick), the value is kept uncapped.
		mana = Math.max(0, max > 0 ? Math.min(max, value) : value);
	}

	/** True when max changed, mana reached full or empty, or mana changed and the interval has passed. */
	public boolean shouldSend(int interval) {
		if (max != lastSentMax) return true;
		// Once max is unchanged, nothing is sent unless mana actually moved.
		if (mana == lastSentMana) return false;
		// Full and empty are sent at once so the client shows the exact end state.
		if (mana == max || mana == 0) return true;
		return ticksSinceSend >= interval;
	}

	public void markSent() {
		lastSentMana = mana;
		lastSentMax = max;
		ticksSinceSend = 0;
	}
}

/*
 * Immutable record of a portal: owner, kind, up to two ends, their colours, the time it shuts and
 * the slot to fill next. The codec gives defaults for missing fields, so an old entry reads as a
 * conjured gate that never shuts, with next 0. Changes return copies; of starts a gate with a
 * random id and no ends.
 */
package dev.zendera.quintessence.magic.gate;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.UUIDUtil;

/**
 * A portal: its kind, up to two open mouths, and when it shuts.
 */
public record Gate(UUID id,
                   Optional<UUID> owner,
                   String kind,
                   Optional<GateEnd> a,
                   Optional<GateEnd> b,
                   int colorA,
                   int colorB,
                   /** the gate clock time it shuts at, or -1 for a gate that never shuts on its own. */
                   long closesAt,
                   /** the end to fill next: 0 = a, 1 = b. */
                   int next) {
    /**
     * The kind is stored as plain text, and a missing kind reads back as CONJURED.
     */
    public static final String CONJURED = "conjured";
    public static final String DOOR = "door";
    public static final String POCKET = "pocket";
    public static final String FRAME = "frame";

    public static final Codec<Gate> CODEC = RecordCodecBuilder.create(i -> i.group(
            UUIDUtil.CODEC.fieldOf("id").forGetter(Gate::id),
            UUIDUtil.CODEC.optionalFieldOf("owner").forGetter(Gate::owner),
            Codec.STRING.optionalFieldOf("kind", CONJURED).forGetter(Gate::kind),
            GateEnd.CODEC.optionalFieldOf("a").forGetter(Gate::a),
            GateEnd.CODEC.optionalFieldOf("b").forGetter(Gate::b),
            Codec.INT.optionalFieldOf("color_a", 0x3FA9FF).forGetter(Gate::colorA),
            Codec.INT.optionalFieldOf("color_b", 0xFF9A3C).forGetter(Gate::colorB),
            Codec.LONG.optionalFieldOf("closes_at", -1L).forGetter(Gate::closesAt),
            Codec.INT.optionalFieldOf("next", 0).forGetter(Gate::next)
    ).apply(i, Gate::new));

    public boolean linked() {
        return a.isPresent() && b.isPresent();
    }

    /**
     * Any index other than 0 selects end b, here and in color.
     */
    public Optional<GateEnd> end(int index) {
        return index == 0 ? a : b;
    }

    public int color(int index) {
        return index == 0 ? colorA : colorB;
    }

    /**
     * next becomes the other slot, so filling a points to b and filling b points back to a.
     */
    public Gate withEnd(int index, GateEnd end) {
        return new Gate(id, owner, kind,
                index == 0 ? Optional.of(end) : a, index == 0 ? b : Optional.of(end),
                colorA, colorB, closesAt, 1 - index);
    }

    /**
     * next becomes the emptied slot, so the next fill puts an end back where one was removed.
     */
    public Gate withoutEnd(int index) {
        return new Gate(id, owner, kind,
                index == 0 ? Optional.empty() : a, index == 0 ? b : Optional.empty(),
                colorA, colorB, closesAt, index);
    }

    /** same gate, different shutting time; -1 leaves it open for good. */
    public Gate closingAt(long time) {
        return new Gate(id, owner, kind, a, b, colorA, colorB, time, next);
    }

    public static Gate of(Optional<UUID> owner, String kind, int colorA, int colorB, long closesAt) {
        return new Gate(UUID.randomUUID(), owner, kind, Optional.empty(), Optional.empty(),
                colorA, colorB, closesAt, 0);
    }
}

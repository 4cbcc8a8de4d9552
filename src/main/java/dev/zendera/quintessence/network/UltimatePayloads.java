/*
 * Encodes the state of an ultimate cast as three custom payloads, each with a hand-written codec
 * that writes fixed-width primitives and reads them back in the same order. The shared UUID
 * helpers write two longs, most significant half first, and both Sync and Beams use them for the
 * caster. The lists in Marks and Beams are prefixed with a count and truncated on write, so the
 * decoded list can be shorter than the list that was sent.
 */
package dev.zendera.quintessence.network;

import dev.zendera.quintessence.core.Quintessence;

import io.netty.buffer.ByteBuf;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * Ultimate cast packets, written with primitives only: a {@link Sync} plus
 * {@link Marks} and {@link Beams} updates.
 */
public final class UltimatePayloads {

    private UltimatePayloads() {}

    /**
     * Writes 16 bytes with the most significant half first, matching the read order in readUuid.
     */
    private static void writeUuid(ByteBuf b, UUID u) {
        b.writeLong(u.getMostSignificantBits());
        b.writeLong(u.getLeastSignificantBits());
    }

    /**
     * Java evaluates constructor arguments left to right, so the first readLong fills the most
     * significant half.
     */
    private static UUID readUuid(ByteBuf b) {
        return new UUID(b.readLong(), b.readLong());
    }

    /** Cast identity + timing: caster, phase, spell timing, column geometry, circles, color, yaw. */
    public record Sync(UUID caster, int phase, long start, int ascentTicks, int revealTicks,
                       double baseY, double top, double x, double z,
                       int circles, int color, float yaw) implements CustomPacketPayload {

        public static final Type<Sync> TYPE = new Type<>(Quintessence.id("ultimate_sync"));
        /**
         * The reader below must consume the fields in exactly this order and width, so adding or
         * moving a field means changing both lambdas together.
         */
        public static final StreamCodec<ByteBuf, Sync> CODEC = StreamCodec.of((b, v) -> {
            writeUuid(b, v.caster);
            // Phase is sent as one byte and read back signed, so only values from -128 to 127
            // survive unchanged.
            b.writeByte(v.phase);
            b.writeLong(v.start);
            // The tick counts and circles are sent as shorts and read unsigned, giving a range of
            // 0 to 65535; a value of 70000 would arrive as 4464.
            b.writeShort(v.ascentTicks);
            b.writeShort(v.revealTicks);
            b.writeDouble(v.baseY);
            b.writeDouble(v.top);
            b.writeDouble(v.x);
            b.writeDouble(v.z);
            b.writeShort(v.circles);
            b.writeInt(v.color);
            b.writeFloat(v.yaw);
        }, b -> new Sync(readUuid(b), b.readByte(), b.readLong(),
                b.readUnsignedShort(), b.readUnsignedShort(),
                b.readDouble(), b.readDouble(), b.readDouble(), b.readDouble(),
                b.readUnsignedShort(), b.readInt(), b.readFloat()));

        @Override
        public Type<Sync> type() {
            return TYPE;
        }
    }

    /** Marked entities by network id, each flagged as player or not; at most 400 are written. */
    public record Marks(List<Mark> marks) implements CustomPacketPayload {

        public static final Type<Marks> TYPE = new Type<>(Quintessence.id("ultimate_marks"));
        public static final StreamCodec<ByteBuf, Marks> CODEC = StreamCodec.of((b, v) -> {
            // The count is capped at 400 and written as a short. The reader trusts whatever count
            // arrives and does not check the cap again.
            int n = Math.min(v.marks.size(), 400);
            b.writeShort(n);
            for (int i = 0; i < n; i++) {
                b.writeInt(v.marks.get(i).entity);
                b.writeBoolean(v.marks.get(i).player);
            }
        }, b -> {
            int n = b.readUnsignedShort();
            List<Mark> out = new ArrayList<>(n);
            for (int i = 0; i < n; i++) {
                out.add(new Mark(b.readInt(), b.readBoolean()));
            }
            return new Marks(out);
        });

        @Override
        public Type<Marks> type() {
            return TYPE;
        }

        public record Mark(int entity, boolean player) {}
    }

    /** Caster plus (circle, entity) beam pairs; at most 255 are written. */
    public record Beams(UUID caster, List<Beam> beams) implements CustomPacketPayload {

        public static final Type<Beams> TYPE = new Type<>(Quintessence.id("ultimate_beams"));
        public static final StreamCodec<ByteBuf, Beams> CODEC = StreamCodec.of((b, v) -> {
            writeUuid(b, v.caster);
            // The count must fit in a single unsigned byte, so a list of 300 beams sends only its
            // first 255.
            int n = Math.min(v.beams.size(), 255);
            b.writeByte(n);
            for (int i = 0; i < n; i++) {
                b.writeShort(v.beams.get(i).circle);
                b.writeInt(v.beams.get(i).target);
            }
        }, b -> {
            UUID caster = readUuid(b);
            int n = b.readUnsignedByte();
            List<Beam> out = new ArrayList<>(n);
            for (int i = 0; i < n; i++) {
                out.add(new Beam(b.readUnsignedShort(), b.readInt()));
            }
            return new Beams(caster, out);
        });

        @Override
        public Type<Beams> type() {
            return TYPE;
        }

        public record Beam(int circle, int target) {}
    }
}

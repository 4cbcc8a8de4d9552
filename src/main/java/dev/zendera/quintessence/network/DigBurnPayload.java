/*
 * Carries dug block positions from server to client, along with an appearance code, a puff flag, a
 * color, a burn duration and a float center point. A hand-written codec writes fixed-width fields
 * in declaration order and caps the position list at MAX_BLOCKS on both write and read. The chunks
 * helper splits a longer BlockPos list into slices that each fit that cap, so a sender can cover
 * every block with several payloads. Positions travel as raw longs; this record does not convert
 * them to or from BlockPos.
 */
package dev.zendera.quintessence.network;

import dev.zendera.quintessence.core.Quintessence;

import io.netty.buffer.ByteBuf;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** Server to client: dug block positions for the client to show burn effects at. At most
 * {@link #MAX_BLOCKS} positions are written per payload. */
public record DigBurnPayload(int look, boolean puff, int rgb, int burnTicks,
                             float cx, float cy, float cz, List<Long> positions) implements CustomPacketPayload {

    /**
     * Values for look; look is written as a single byte, so only codes 0 to 255 survive the trip.
     */
    public static final int EARTH = 0;
    public static final int FIRE = 1;
    public static final int WATER = 2;
    public static final int AIR = 3;
    public static final int AETHER = 4;
    public static final int OTHER = 5;
    public static final int MAX_BLOCKS = 64;

    public static final Type<DigBurnPayload> TYPE =
            new Type<>(Quintessence.id("dig_burn"));

    public static final StreamCodec<ByteBuf, DigBurnPayload> CODEC = StreamCodec.of(
            (buf, p) -> {
                buf.writeByte(p.look);
                buf.writeBoolean(p.puff);
                buf.writeInt(p.rgb);
                // burnTicks is also one byte and is read back unsigned, so values above 255 wrap:
                // 300 arrives as 44.
                buf.writeByte(p.burnTicks);
                buf.writeFloat(p.cx);
                buf.writeFloat(p.cy);
                buf.writeFloat(p.cz);
                // Positions past the 64th are dropped without notice; the count then fits in the
                // one-byte length field.
                int n = Math.min(MAX_BLOCKS, p.positions.size());
                buf.writeByte(n);
                for (int i = 0; i < n; i++) buf.writeLong(p.positions.get(i));
            },
            buf -> {
                int look = buf.readUnsignedByte();
                boolean puff = buf.readBoolean();
                int rgb = buf.readInt();
                int ticks = buf.readUnsignedByte();
                float cx = buf.readFloat();
                float cy = buf.readFloat();
                float cz = buf.readFloat();
                int n = Math.min(MAX_BLOCKS, buf.readUnsignedByte());
                List<Long> out = new ArrayList<>(n);
                for (int i = 0; i < n; i++) out.add(buf.readLong());
                // List.copyOf makes the decoded list unmodifiable, so client handlers cannot alter
                // it.
                return new DigBurnPayload(look, puff, rgb, ticks, cx, cy, cz, List.copyOf(out));
            });

    /** Splits {@code blocks} into consecutive chunks of at most {@link #MAX_BLOCKS}. */
    public static List<List<BlockPos>> chunks(List<BlockPos> blocks) {
        List<List<BlockPos>> out = new ArrayList<>();
        for (int i = 0; i < blocks.size(); i += MAX_BLOCKS) {
            // Each chunk is a subList view backed by blocks, so blocks must not change in size
            // while the chunks are in use; 130 blocks give chunks of 64, 64 and 2, and an empty
            // list gives no chunks.
            out.add(blocks.subList(i, Math.min(blocks.size(), i + MAX_BLOCKS)));
        }
        return out;
    }

    @Override
    public Type<DigBurnPayload> type() {
        return TYPE;
    }
}

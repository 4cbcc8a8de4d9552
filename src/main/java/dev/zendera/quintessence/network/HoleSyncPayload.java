/*
 * Packs a list of hole records into one custom packet payload. Each Info is encoded field by field
 * by its own composite codec. The payload codec wraps that codec in a list codec, so on the wire
 * the payload is a VarInt count followed by that many Info entries.
 */
package dev.zendera.quintessence.network;

import dev.zendera.quintessence.core.Quintessence;

import io.netty.buffer.ByteBuf;

import java.util.List;
import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** The list of holes sent to the client. */
public record HoleSyncPayload(List<Info> holes) implements CustomPacketPayload {

    /** One hole: its id, position, pull and horizon. */
    public record Info(UUID id, double x, double y, double z, float pull, float horizon) {
        /**
         * Fields go out and come back in exactly this order: id, x, y, z, pull, horizon.
         * Reordering one side alone would misread every later field.
         */
        public static final StreamCodec<ByteBuf, Info> CODEC = StreamCodec.composite(
                net.minecraft.core.UUIDUtil.STREAM_CODEC,   Info::id,
                ByteBufCodecs.DOUBLE,  Info::x,
                ByteBufCodecs.DOUBLE,  Info::y,
                ByteBufCodecs.DOUBLE,  Info::z,
                ByteBufCodecs.FLOAT,   Info::pull,
                ByteBufCodecs.FLOAT,   Info::horizon,
                Info::new);
    }

    public static final Type<HoleSyncPayload> TYPE = new Type<>(Quintessence.id("hole_sync"));
    /**
     * map turns the decoded list into a payload, and uses the holes accessor to pull the list back
     * out when encoding.
     */
    public static final StreamCodec<ByteBuf, HoleSyncPayload> CODEC =
            Info.CODEC.apply(ByteBufCodecs.list()).map(HoleSyncPayload::new, HoleSyncPayload::holes);

    @Override public Type<HoleSyncPayload> type() { return TYPE; }
}

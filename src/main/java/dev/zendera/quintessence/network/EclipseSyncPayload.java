/*
 * Sends the set of eclipse domes from server to client, each a center point and a radius. The
 * whole payload is encoded as just the list of domes, with no other fields.
 */
package dev.zendera.quintessence.network;

import dev.zendera.quintessence.core.Quintessence;

import io.netty.buffer.ByteBuf;

import java.util.List;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** Server to client: the eclipse domes to show, up to 32, each a center and a radius. */
public record EclipseSyncPayload(List<Dome> domes) implements CustomPacketPayload {

    /**
     * The center is written as three doubles and the radius as one float, so each dome takes 28
     * bytes after the list's length prefix.
     */
    public record Dome(double x, double y, double z, float radius) {
        public static final StreamCodec<ByteBuf, Dome> CODEC = StreamCodec.composite(
                ByteBufCodecs.DOUBLE, Dome::x,
                ByteBufCodecs.DOUBLE, Dome::y,
                ByteBufCodecs.DOUBLE, Dome::z,
                ByteBufCodecs.FLOAT, Dome::radius,
                Dome::new);
    }

    public static final Type<EclipseSyncPayload> TYPE =
            new Type<>(Quintessence.id("eclipse_sync"));

    /**
     * list(32) throws on encode or decode when there are more than 32 domes, so the sender must
     * cap the list itself; map then wraps the list into the record.
     */
    public static final StreamCodec<ByteBuf, EclipseSyncPayload> CODEC =
            Dome.CODEC.apply(ByteBufCodecs.list(32))
                    .map(EclipseSyncPayload::new, EclipseSyncPayload::domes);

    @Override
    public Type<EclipseSyncPayload> type() {
        return TYPE;
    }
}

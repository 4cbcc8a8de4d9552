/*
 * Carries two flags from server to client, written as two booleans in record order; ClientSink has
 * a control hook typed for this payload.
 */
package dev.zendera.quintessence.network;

import dev.zendera.quintessence.core.Quintessence;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** Server to client: whether control is active for this player, and whether to warn them. */
public record ControlPayload(boolean active, boolean warn) implements CustomPacketPayload {

    public static final Type<ControlPayload> TYPE =
            new Type<>(Quintessence.id("control"));

    /**
     * The order of the composite fixes the wire layout: active first, then warn, one byte each.
     */
    public static final StreamCodec<ByteBuf, ControlPayload> CODEC = StreamCodec.composite(
            ByteBufCodecs.BOOL, ControlPayload::active,
            ByteBufCodecs.BOOL, ControlPayload::warn,
            ControlPayload::new);

    @Override
    public Type<ControlPayload> type() {
        return TYPE;
    }
}

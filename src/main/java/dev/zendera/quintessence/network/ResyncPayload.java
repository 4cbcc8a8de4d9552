/*
 * Data-free request packet: its codec writes no bytes, and every decode yields the shared
 * INSTANCE.
 */
package dev.zendera.quintessence.network;

import dev.zendera.quintessence.core.Quintessence;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** "Send me everything again." Carries no data. */
public record ResyncPayload() implements CustomPacketPayload {

    public static final ResyncPayload INSTANCE = new ResyncPayload();

    public static final Type<ResyncPayload> TYPE = new Type<>(Quintessence.id("resync"));

    /**
     * StreamCodec.unit writes nothing and checks on encode that the value equals INSTANCE. Any
     * ResyncPayload passes, since records without components are all equal.
     */
    public static final StreamCodec<ByteBuf, ResyncPayload> CODEC = StreamCodec.unit(INSTANCE);

    @Override
    public Type<ResyncPayload> type() {
        return TYPE;
    }
}

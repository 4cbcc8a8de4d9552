/*
 * Defines a client-to-server packet with no fields, identified by the blink id. A unit codec
 * writes zero bytes and decoding always returns the shared INSTANCE.
 */
package dev.zendera.quintessence.network;

import dev.zendera.quintessence.core.Quintessence;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** Client to server: a Blink request. Carries no data. */
public record BlinkPayload() implements CustomPacketPayload {

    public static final BlinkPayload INSTANCE = new BlinkPayload();

    public static final Type<BlinkPayload> TYPE =
            new Type<>(Quintessence.id("blink"));

    /**
     * Since the record has no components, every BlinkPayload equals INSTANCE, so the unit codec
     * accepts any of them on encode.
     */
    public static final StreamCodec<ByteBuf, BlinkPayload> CODEC = StreamCodec.unit(INSTANCE);

    @Override
    public Type<BlinkPayload> type() {
        return TYPE;
    }
}

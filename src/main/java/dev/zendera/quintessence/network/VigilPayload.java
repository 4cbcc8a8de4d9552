/*
 * Sends one float progress value as a custom payload. The library FLOAT codec is mapped onto the
 * record, so the record's body is just the float's four bytes.
 */
package dev.zendera.quintessence.network;

import dev.zendera.quintessence.core.Quintessence;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * Vigil progress, sent as a single float.
 */
public record VigilPayload(float progress) implements CustomPacketPayload {

    public static final Type<VigilPayload> TYPE = new Type<>(Quintessence.id("vigil"));

    /**
     * Any float, including NaN or values outside 0 to 1, round-trips unchanged, because nothing
     * here clamps it.
     */
    public static final StreamCodec<ByteBuf, VigilPayload> CODEC =
            ByteBufCodecs.FLOAT.map(VigilPayload::new, VigilPayload::progress);

    @Override
    public Type<VigilPayload> type() {
        return TYPE;
    }
}

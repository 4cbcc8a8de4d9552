/*
 * Defines a client-to-server packet holding a single rune id, identified by the carve id.
 */
package dev.zendera.quintessence.network;

import dev.zendera.quintessence.core.Quintessence;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Client to server: a request to carve the given rune. */
public record CarvePayload(ResourceLocation rune) implements CustomPacketPayload {

    public static final Type<CarvePayload> TYPE =
            new Type<>(Quintessence.id("carve"));

    /**
     * The codec reuses the ResourceLocation wire format and maps it to and from the record, so the
     * packet body is exactly one encoded id.
     */
    public static final StreamCodec<ByteBuf, CarvePayload> CODEC =
            ResourceLocation.STREAM_CODEC.map(CarvePayload::new, CarvePayload::rune);

    @Override
    public Type<CarvePayload> type() {
        return TYPE;
    }
}

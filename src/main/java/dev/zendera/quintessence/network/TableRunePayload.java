/*
 * Packet that sets or clears the rune in one socket: a socket number, then an optional rune id.
 */
package dev.zendera.quintessence.network;

import dev.zendera.quintessence.core.Quintessence;

import io.netty.buffer.ByteBuf;

import java.util.Optional;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Set or clear (empty) the rune in {@code socket}. */
public record TableRunePayload(int socket, Optional<ResourceLocation> rune) implements CustomPacketPayload {

    public static final Type<TableRunePayload> TYPE = new Type<>(Quintessence.id("table_rune"));

    /**
     * optional writes a presence boolean, then the id only when present. An empty Optional, the
     * clear case, costs just that boolean.
     */
    public static final StreamCodec<ByteBuf, TableRunePayload> CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, TableRunePayload::socket,
            ResourceLocation.STREAM_CODEC.apply(ByteBufCodecs::optional), TableRunePayload::rune,
            TableRunePayload::new);

    @Override
    public Type<TableRunePayload> type() {
        return TYPE;
    }
}

/*
 * Packet pairing a caster's entity id with the rune ids that form its circles. Decoding and direct
 * construction both pass through the compact constructor, which stores an unmodifiable copy of the
 * list.
 */
package dev.zendera.quintessence.network;

import dev.zendera.quintessence.core.Quintessence;

import io.netty.buffer.ByteBuf;

import java.util.List;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** A caster's rune circles, sent as the runes that make them up. */
public record RuneCirclesPayload(int caster, List<ResourceLocation> runes) implements CustomPacketPayload {

    public static final Type<RuneCirclesPayload> TYPE = new Type<>(Quintessence.id("rune_circles"));

    /**
     * list(8): more than eight runes fails to encode or decode.
     */
    public static final StreamCodec<ByteBuf, RuneCirclesPayload> CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, RuneCirclesPayload::caster,
            ResourceLocation.STREAM_CODEC.apply(ByteBufCodecs.list(8)), RuneCirclesPayload::runes,
            RuneCirclesPayload::new);

    /**
     * List.copyOf throws on a null list or a null element, so such input fails at construction.
     */
    public RuneCirclesPayload {
        runes = List.copyOf(runes);   // immutable copy
    }

    @Override
    public Type<RuneCirclesPayload> type() {
        return TYPE;
    }
}

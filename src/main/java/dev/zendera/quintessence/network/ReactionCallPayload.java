/*
 * Packet naming a target and source entity id, a reaction id and a color int. Source travels
 * shifted up by one because -1 as a VAR_INT takes five bytes, while 0 takes one.
 */
package dev.zendera.quintessence.network;

import dev.zendera.quintessence.core.Quintessence;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * "A reaction just happened between these entities, in that tint."
 * Sources ride along +1 (so -1 is sent as 0).
 */
public record ReactionCallPayload(int target, int source, ResourceLocation reaction, int color)
        implements CustomPacketPayload {

    public static final Type<ReactionCallPayload> TYPE = new Type<>(Quintessence.id("reaction_call"));

    /**
     * Encoding adds 1 to source and decoding subtracts 1, so -1 goes out as 0 and comes back as
     * -1. Color is a fixed four-byte INT.
     */
    public static final StreamCodec<ByteBuf, ReactionCallPayload> CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, ReactionCallPayload::target,
            ByteBufCodecs.VAR_INT, p -> p.source() + 1,
            ResourceLocation.STREAM_CODEC, ReactionCallPayload::reaction,
            ByteBufCodecs.INT, ReactionCallPayload::color,
            (t, s, r, c) -> new ReactionCallPayload(t, s - 1, r, c));

    @Override
    public Type<ReactionCallPayload> type() {
        return TYPE;
    }
}

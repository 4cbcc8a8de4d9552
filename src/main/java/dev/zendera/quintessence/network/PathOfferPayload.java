/*
 * Carries the road choices shown to a player: an altar flag, a list of road names, the current
 * road, the cost of switching and a spark-hint flag, written in that order.
 */
package dev.zendera.quintessence.network;

import dev.zendera.quintessence.core.Quintessence;

import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** The roads on offer, the current one and the cost of switching. */
public record PathOfferPayload(boolean altar, List<String> roads, String current, int switchCost,
                               boolean sparkHint) implements CustomPacketPayload {
    public static final Type<PathOfferPayload> TYPE = new Type<>(Quintessence.id("path_offer"));
    /**
     * Each field codec here works on a plain ByteBuf, but the payload codec is typed on
     * RegistryFriendlyByteBuf. It can only be used where such a buffer is supplied.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, PathOfferPayload> CODEC = StreamCodec.composite(
            ByteBufCodecs.BOOL, PathOfferPayload::altar,
            ByteBufCodecs.STRING_UTF8.apply(ByteBufCodecs.list(8)), PathOfferPayload::roads,
            ByteBufCodecs.STRING_UTF8, PathOfferPayload::current,
            ByteBufCodecs.VAR_INT, PathOfferPayload::switchCost,
            ByteBufCodecs.BOOL, PathOfferPayload::sparkHint,
            PathOfferPayload::new);

    @Override public Type<PathOfferPayload> type() { return TYPE; }
}

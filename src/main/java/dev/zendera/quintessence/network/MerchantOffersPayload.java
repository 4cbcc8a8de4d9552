/*
 * Carries one merchant's line, its current offers and a map of integer counts keyed by resource
 * location. The codec writes the merchant id, the line, the offers and the map, in that order. It
 * works on a RegistryFriendlyByteBuf because the Component codec it chains requires that buffer
 * type.
 */
package dev.zendera.quintessence.network;

import dev.zendera.quintessence.core.Quintessence;
import dev.zendera.quintessence.magic.merchant.Offer;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentSerialization;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** A merchant's line and current trades. */
public record MerchantOffersPayload(int merchant, Component line, List<Offer> offers,
                                    Map<ResourceLocation, Integer> free) implements CustomPacketPayload {
    public static final Type<MerchantOffersPayload> TYPE = new Type<>(Quintessence.id("merchant_offers"));
    public static final StreamCodec<RegistryFriendlyByteBuf, MerchantOffersPayload> CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.VAR_INT, MerchantOffersPayload::merchant,
                    ComponentSerialization.STREAM_CODEC, MerchantOffersPayload::line,
                    Offer.STREAM_CODEC.apply(ByteBufCodecs.list(32)), MerchantOffersPayload::offers,
                    ByteBufCodecs.map(HashMap::new, ResourceLocation.STREAM_CODEC, ByteBufCodecs.VAR_INT, 64),
                    MerchantOffersPayload::free,
                    MerchantOffersPayload::new);

    @Override public Type<MerchantOffersPayload> type() { return TYPE; }
}

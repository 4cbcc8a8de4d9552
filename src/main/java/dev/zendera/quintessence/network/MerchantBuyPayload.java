/*
 * Carries a purchase request that names a merchant by an int and one of its offers by index. Both
 * are written as VarInts, merchant first.
 */
package dev.zendera.quintessence.network;

import dev.zendera.quintessence.core.Quintessence;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** The client buys the {@code index}-th offer of a merchant. */
public record MerchantBuyPayload(int merchant, int index) implements CustomPacketPayload {
    public static final Type<MerchantBuyPayload> TYPE = new Type<>(Quintessence.id("merchant_buy"));
    /**
     * The codec does not check index against the merchant's offers, so a negative or oversized
     * value decodes unchanged.
     */
    public static final StreamCodec<ByteBuf, MerchantBuyPayload> CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, MerchantBuyPayload::merchant,
            ByteBufCodecs.VAR_INT, MerchantBuyPayload::index,
            MerchantBuyPayload::new);

    @Override public Type<MerchantBuyPayload> type() { return TYPE; }
}

/*
 * Tells a client that something was discovered, as a kind code plus a resource id, identified by
 * the discovery id. The kind is sent as a VAR_INT ahead of the id. It is one of the six constants,
 * which name spells, formulas, elements, runes, cores and secrets.
 */
package dev.zendera.quintessence.network;

import dev.zendera.quintessence.core.Quintessence;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Server to client: this player discovered {@code id}, of the given {@code kind}. */
public record DiscoveryPayload(int kind, ResourceLocation id) implements CustomPacketPayload {

    /**
     * Kind codes are small non-negative values, so each one fits in a single VAR_INT byte.
     */
    public static final int SPELL = 0;
    public static final int FORMULA = 1;
    public static final int ELEMENT = 2;
    public static final int RUNE = 3;
    public static final int CORE = 4;
    public static final int SECRET = 5;

    public static final Type<DiscoveryPayload> TYPE =
            new Type<>(Quintessence.id("discovery"));

    public static final StreamCodec<ByteBuf, DiscoveryPayload> CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, DiscoveryPayload::kind,
            ResourceLocation.STREAM_CODEC, DiscoveryPayload::id,
            DiscoveryPayload::new);

    @Override
    public Type<DiscoveryPayload> type() {
        return TYPE;
    }
}

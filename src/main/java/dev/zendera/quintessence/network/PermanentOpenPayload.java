/*
 * Carries a single spell id, as a resource location, in one custom packet payload.
 */
package dev.zendera.quintessence.network;

import dev.zendera.quintessence.core.Quintessence;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** A permanent spell to open. */
public record PermanentOpenPayload(ResourceLocation spell) implements CustomPacketPayload {
    public static final Type<PermanentOpenPayload> TYPE = new Type<>(Quintessence.id("permanent_open"));
    /**
     * ResourceLocation's codec works on a plain ByteBuf, but this payload codec is typed on
     * RegistryFriendlyByteBuf. It can only be used where such a buffer is supplied.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, PermanentOpenPayload> CODEC =
            StreamCodec.composite(ResourceLocation.STREAM_CODEC, PermanentOpenPayload::spell,
                    PermanentOpenPayload::new);

    @Override public Type<PermanentOpenPayload> type() { return TYPE; }
}

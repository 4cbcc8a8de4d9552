/*
 * Wraps one string id in a custom packet payload, and type() hands back the fixed TYPE so the
 * networking layer can match it to its registered id.
 */
package dev.zendera.quintessence.network;

import dev.zendera.quintessence.core.Quintessence;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public record HintPayload(String id) implements CustomPacketPayload {
    public static final Type<HintPayload> TYPE = new Type<>(Quintessence.id("hint"));
    /**
     * The id is written and read as a single UTF-8 string, and map converts it to the record and
     * back.
     */
    public static final StreamCodec<ByteBuf, HintPayload> CODEC =
            ByteBufCodecs.STRING_UTF8.map(HintPayload::new, HintPayload::id);

    @Override public Type<HintPayload> type() { return TYPE; }
}

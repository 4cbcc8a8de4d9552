/*
 * Carries a single mob UUID as a custom payload. The codec maps the library's UUID stream codec
 * onto the record, so encoding writes only the UUID and decoding wraps the UUID it reads back into
 * the record.
 */
package dev.zendera.quintessence.network;

import dev.zendera.quintessence.core.Quintessence;

import io.netty.buffer.ByteBuf;

import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * Tame action aimed at a mob, identified by its UUID.
 */
public record TameActionPayload(UUID mob) implements CustomPacketPayload {

    public static final Type<TameActionPayload> TYPE = new Type<>(Quintessence.id("tame_action"));

    public static final StreamCodec<ByteBuf, TameActionPayload> CODEC =
            UUIDUtil.STREAM_CODEC.map(TameActionPayload::new, TameActionPayload::mob);

    @Override
    public Type<TameActionPayload> type() {
        return TYPE;
    }
}

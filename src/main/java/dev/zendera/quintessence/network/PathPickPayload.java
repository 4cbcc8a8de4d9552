/*
 * Carries the player's chosen path as a single string.
 */
package dev.zendera.quintessence.network;

import dev.zendera.quintessence.core.Quintessence;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** The player's choice of path. */
public record PathPickPayload(String path) implements CustomPacketPayload {
    public static final Type<PathPickPayload> TYPE = new Type<>(Quintessence.id("path_pick"));
    public static final StreamCodec<ByteBuf, PathPickPayload> CODEC = StreamCodec.composite(
            ByteBufCodecs.stringUtf8(32), PathPickPayload::path,
            PathPickPayload::new);

    @Override public Type<PathPickPayload> type() { return TYPE; }
}

/*
 * Carries the magnet filter's mode and its rule strings, written as a boolean followed by a list
 * of strings.
 */
package dev.zendera.quintessence.network;

import dev.zendera.quintessence.core.Quintessence;

import io.netty.buffer.ByteBuf;

import java.util.List;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** The player's magnet filter: a white/blacklist choice and the rules. */
public record MagnetListPayload(boolean white, List<String> entries) implements CustomPacketPayload {
    public static final Type<MagnetListPayload> TYPE = new Type<>(Quintessence.id("magnet_list"));
    public static final StreamCodec<ByteBuf, MagnetListPayload> CODEC = StreamCodec.composite(
            ByteBufCodecs.BOOL, MagnetListPayload::white,
            ByteBufCodecs.stringUtf8(100).apply(ByteBufCodecs.list(64)), MagnetListPayload::entries,
            MagnetListPayload::new);

    @Override public Type<MagnetListPayload> type() { return TYPE; }
}

/*
 * Carries one pocket-settings action as an int code, a string argument and a boolean flag, written
 * in that order.
 */
package dev.zendera.quintessence.network;

import dev.zendera.quintessence.core.Quintessence;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * One action on a pocket's settings, with a string argument and a flag.
 */
public record PocketActionPayload(int action, String arg, boolean flag) implements CustomPacketPayload {
    /**
     * These are the codes for the action field. The payload neither checks a received code against
     * them nor ties any code to arg or flag.
     */
    public static final int REQUEST = 0, ADD_ALLOW = 1, ADD_DENY = 2, REMOVE_ALLOW = 3, REMOVE_DENY = 4,
            EVERYONE = 5, TEAM = 6, KICK_ALL = 7, WALL = 8, SEE_OUTSIDE = 9;

    public static final Type<PocketActionPayload> TYPE = new Type<>(Quintessence.id("pocket_action"));
    /**
     * Decoding rejects an argument longer than 64 characters, while the action code is read as an
     * unchecked VarInt.
     */
    public static final StreamCodec<ByteBuf, PocketActionPayload> CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, PocketActionPayload::action,
            ByteBufCodecs.stringUtf8(64), PocketActionPayload::arg,
            ByteBufCodecs.BOOL, PocketActionPayload::flag,
            PocketActionPayload::new);

    @Override public Type<PocketActionPayload> type() { return TYPE; }
}

/*
 * Sends a duel action code and an optional target player from client to server, identified by the
 * duel_action id. The composite codec writes the action as a VAR_INT, then the target as an
 * optional UUID.
 */
package dev.zendera.quintessence.network;

import dev.zendera.quintessence.core.Quintessence;

import io.netty.buffer.ByteBuf;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** Client to server: a duel action (challenge, accept, decline, forfeit or info), optionally
 * aimed at {@code target}. */
public record DuelActionPayload(int action, Optional<UUID> target) implements CustomPacketPayload {

    /**
     * Action codes written as the VAR_INT that precedes the target.
     */
    public static final int CHALLENGE = 0;
    public static final int ACCEPT = 1;
    public static final int DECLINE = 2;
    public static final int FORFEIT = 3;
    public static final int INFO = 4;

    public static final Type<DuelActionPayload> TYPE =
            new Type<>(Quintessence.id("duel_action"));

    /**
     * optional writes a presence boolean first, so an empty target costs one byte and a present
     * one adds the 16-byte UUID.
     */
    public static final StreamCodec<ByteBuf, DuelActionPayload> CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, DuelActionPayload::action,
            UUIDUtil.STREAM_CODEC.apply(ByteBufCodecs::optional), DuelActionPayload::target,
            DuelActionPayload::new);

    @Override
    public Type<DuelActionPayload> type() {
        return TYPE;
    }
}

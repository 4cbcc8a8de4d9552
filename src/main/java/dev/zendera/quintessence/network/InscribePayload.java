/*
 * Carries a slot number and an optional spell matrix in one custom packet payload. The slot is
 * written as a VarInt, and the matrix goes through SpellMatrix's own stream codec wrapped in an
 * optional codec.
 */
package dev.zendera.quintessence.network;

import dev.zendera.quintessence.core.Quintessence;
import dev.zendera.quintessence.magic.pentagram.SpellMatrix;

import io.netty.buffer.ByteBuf;

import java.util.Optional;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * A slot and the spell matrix to inscribe there, if any.
 */
public record InscribePayload(int slot, Optional<SpellMatrix> matrix) implements CustomPacketPayload {
    public static final Type<InscribePayload> TYPE = new Type<>(Quintessence.id("inscribe"));
    /**
     * The optional codec writes a presence flag first. An empty Optional costs one boolean, and
     * the matrix codec runs only when a matrix is present.
     */
    public static final StreamCodec<ByteBuf, InscribePayload> CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, InscribePayload::slot,
            ByteBufCodecs.optional(SpellMatrix.STREAM_CODEC), InscribePayload::matrix,
            InscribePayload::new);

    @Override public Type<InscribePayload> type() { return TYPE; }
}

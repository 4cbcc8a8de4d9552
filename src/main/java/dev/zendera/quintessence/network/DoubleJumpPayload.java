package dev.zendera.quintessence.network;

import dev.zendera.quintessence.core.Quintessence;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** Client to server: a jump in mid-air, for mana boots, a free jump or a wing boost. Carries no data. */
public record DoubleJumpPayload() implements CustomPacketPayload {

    public static final DoubleJumpPayload INSTANCE = new DoubleJumpPayload();

    public static final Type<DoubleJumpPayload> TYPE =
            new Type<>(Quintessence.id("double_jump"));

    public static final StreamCodec<ByteBuf, DoubleJumpPayload> CODEC = StreamCodec.unit(INSTANCE);

    @Override
    public Type<DoubleJumpPayload> type() {
        return TYPE;
    }
}

package dev.zendera.quintessence.network;

import dev.zendera.quintessence.core.Quintessence;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** Server to client: a floating damage number over {@code target}, with its color and kind. */
public record DamageNumberPayload(int target, int source, float amount, int color, int kind) implements CustomPacketPayload {

    public static final Type<DamageNumberPayload> TYPE =
            new Type<>(Quintessence.id("damage_number"));

    /**
     * kind travels as one signed byte, so only -128 to 127 survive; a kind of 200 arrives as -56.
     * color uses a fixed four-byte INT, so all 32 bits come through.
     */
    public static final StreamCodec<ByteBuf, DamageNumberPayload> CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, DamageNumberPayload::target,
            // Shifted by one so a source of -1 (none) is sent as a non-negative VAR_INT.
            ByteBufCodecs.VAR_INT, p -> p.source + 1,
            ByteBufCodecs.FLOAT, DamageNumberPayload::amount,
            ByteBufCodecs.INT, DamageNumberPayload::color,
            ByteBufCodecs.BYTE, p -> (byte) p.kind,
            (Integer t, Integer s, Float a, Integer c, Byte k)
                    -> new DamageNumberPayload(t, s - 1, a, c, k));

    @Override
    public Type<DamageNumberPayload> type() {
        return TYPE;
    }
}

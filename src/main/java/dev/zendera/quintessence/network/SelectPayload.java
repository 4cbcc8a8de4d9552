/*
 * Single-number packet announcing a selected slot, sent as one VAR_INT.
 */
package dev.zendera.quintessence.network;

import dev.zendera.quintessence.core.Quintessence;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** "slot is now selected." */
public record SelectPayload(int slot) implements CustomPacketPayload {

    public static final Type<SelectPayload> TYPE = new Type<>(Quintessence.id("select"));

    /**
     * Maps the varint straight onto the record, so the wire form is the slot alone. Slots 0 to 127
     * take one byte.
     */
    public static final StreamCodec<ByteBuf, SelectPayload> CODEC = ByteBufCodecs.VAR_INT
            .map(SelectPayload::new, SelectPayload::slot);

    @Override
    public Type<SelectPayload> type() {
        return TYPE;
    }
}

/*
 * Single-number packet naming the slot whose spell is shared, sent as one VAR_INT.
 */
package dev.zendera.quintessence.network;

import dev.zendera.quintessence.core.Quintessence;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** Share the spell in the given slot. */
public record ShareSpellPayload(int slot) implements CustomPacketPayload {

    public static final Type<ShareSpellPayload> TYPE = new Type<>(Quintessence.id("share_spell"));

    /**
     * The wire form is the slot alone. Values 0 to 127 take one byte, and a negative slot takes
     * five.
     */
    public static final StreamCodec<ByteBuf, ShareSpellPayload> CODEC = ByteBufCodecs.VAR_INT
            .map(ShareSpellPayload::new, ShareSpellPayload::slot);

    @Override
    public Type<ShareSpellPayload> type() {
        return TYPE;
    }
}

/*
 * Packet saying whether the outside can be seen, with a day-time value and a fresh flag. The
 * composite codec writes them in field order: a boolean, a variable-length long, then a boolean.
 */
package dev.zendera.quintessence.network;

import dev.zendera.quintessence.core.Quintessence;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** Whether the outside can be seen from the pocket, and its day time. */
public record PocketOutlookPayload(boolean see, long dayTime, boolean fresh) implements CustomPacketPayload {

    public static final Type<PocketOutlookPayload> TYPE = new Type<>(Quintessence.id("pocket_outlook"));

    /**
     * VAR_LONG keeps small dayTime values short, while a negative value takes the full ten bytes.
     */
    public static final StreamCodec<ByteBuf, PocketOutlookPayload> CODEC = StreamCodec.composite(
            ByteBufCodecs.BOOL, PocketOutlookPayload::see,
            ByteBufCodecs.VAR_LONG, PocketOutlookPayload::dayTime,
            ByteBufCodecs.BOOL, PocketOutlookPayload::fresh,
            PocketOutlookPayload::new);

    @Override
    public Type<PocketOutlookPayload> type() {
        return TYPE;
    }
}

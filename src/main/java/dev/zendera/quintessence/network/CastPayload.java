package dev.zendera.quintessence.network;

import dev.zendera.quintessence.core.Quintessence;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** Client to server: one phase of a held cast for the spell in {@code slot}; {@code action} is
 *  one of {@link #START}, {@link #RELEASE} or {@link #CANCEL}. */
public record CastPayload(int slot, int action, boolean self) implements CustomPacketPayload {

    /** The hold began. */
    public static final int START = 0;
    /** The hold was released. */
    public static final int RELEASE = 1;
    /** The hold was cancelled. */
    public static final int CANCEL = 2;

    public static final Type<CastPayload> TYPE =
            new Type<>(Quintessence.id("cast"));

    /**
     * Wire order is slot, action, self. action decodes as any int, not only START, RELEASE or
     * CANCEL. Negative values still encode, but VAR_INT spends five bytes on them.
     */
    public static final StreamCodec<ByteBuf, CastPayload> CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, CastPayload::slot,
            ByteBufCodecs.VAR_INT, CastPayload::action,
            ByteBufCodecs.BOOL, CastPayload::self,
            CastPayload::new);

    @Override
    public Type<CastPayload> type() {
        return TYPE;
    }
}

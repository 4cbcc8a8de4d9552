/*
 * Sends duel standings from server to client: an enabled flag, a range, this player's own row and
 * a list of top rows. Each Row is a name followed by four VAR_INT counters, and the same Row codec
 * serves both the own row and the list entries. The list is limited to ten entries by the codec
 * itself.
 */
package dev.zendera.quintessence.network;

import dev.zendera.quintessence.core.Quintessence;

import io.netty.buffer.ByteBuf;

import java.util.List;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** Server to client: duel standings, with this player's own row and up to ten top rows. */
public record DuelInfoPayload(boolean enabled, double range, Row own,
                              List<Row> top) implements CustomPacketPayload {

    /**
     * name is a UTF-8 string limited to the codec's default maximum length; a negative VAR_INT
     * field would cost five bytes.
     */
    public record Row(String name, int rating, int wins, int losses, int draws) {
        public static final StreamCodec<ByteBuf, Row> CODEC = StreamCodec.composite(
                ByteBufCodecs.STRING_UTF8, Row::name,
                ByteBufCodecs.VAR_INT, Row::rating,
                ByteBufCodecs.VAR_INT, Row::wins,
                ByteBufCodecs.VAR_INT, Row::losses,
                ByteBufCodecs.VAR_INT, Row::draws,
                Row::new);
    }

    public static final Type<DuelInfoPayload> TYPE =
            new Type<>(Quintessence.id("duel_info"));

    public static final StreamCodec<ByteBuf, DuelInfoPayload> CODEC = StreamCodec.composite(
            ByteBufCodecs.BOOL, DuelInfoPayload::enabled,
            ByteBufCodecs.DOUBLE, DuelInfoPayload::range,
            Row.CODEC, DuelInfoPayload::own,
            Row.CODEC.apply(ByteBufCodecs.list(10)), DuelInfoPayload::top,
            DuelInfoPayload::new);

    @Override
    public Type<DuelInfoPayload> type() {
        return TYPE;
    }
}

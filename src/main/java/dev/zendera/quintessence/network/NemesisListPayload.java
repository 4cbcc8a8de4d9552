/*
 * Carries the nemesis book's contents as plain values: an enabled flag, a list of View records and
 * a list of FallenView records. View has a hand-written codec on FriendlyByteBuf. FallenView uses
 * a composite codec on any ByteBuf. The payload codec chains a boolean and two list codecs built
 * from these. Every field travels as a boolean, a VarInt, a UTF-8 string or a list of strings.
 */
package dev.zendera.quintessence.network;

import dev.zendera.quintessence.core.Quintessence;

import io.netty.buffer.ByteBuf;

import java.util.List;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * The nemesis book's contents as plain values: the feature toggle, the living nemeses and the
 * fallen ones.
 */
public record NemesisListPayload(boolean enabled, List<View> nemeses, List<FallenView> fallen) implements CustomPacketPayload {
    public static final Type<NemesisListPayload> TYPE = new Type<>(Quintessence.id("nemeses"));
    /**
     * Because View's codec needs a FriendlyByteBuf, the whole payload codec is typed on
     * FriendlyByteBuf. FallenView's ByteBuf codec still fits because FriendlyByteBuf extends
     * ByteBuf.
     */
    public static final StreamCodec<FriendlyByteBuf, NemesisListPayload> CODEC = StreamCodec.composite(
            ByteBufCodecs.BOOL, NemesisListPayload::enabled,
            View.CODEC.apply(ByteBufCodecs.list()), NemesisListPayload::nemeses,
            FallenView.CODEC.apply(ByteBufCodecs.list()), NemesisListPayload::fallen,
            NemesisListPayload::new);

    public record View(int id, String first, String epithet, String type, int rank, String element,
                       List<String> strengths, List<String> weaknesses, List<String> scars, List<String> victims,
                       String target, String dim, int x, int y, int z, int escapes) {
        /**
         * Writer and reader must keep the same field order. Java evaluates constructor arguments
         * left to right, so the reader's argument list mirrors the writes one for one.
         */
        public static final StreamCodec<FriendlyByteBuf, View> CODEC = StreamCodec.of(
                (buf, v) -> {
                    buf.writeVarInt(v.id);
                    buf.writeUtf(v.first); buf.writeUtf(v.epithet); buf.writeUtf(v.type);
                    buf.writeVarInt(v.rank); buf.writeUtf(v.element);
                    // Each string list is written as a VarInt count followed by its strings.
                    // readList reads the count back and builds a list of that length.
                    buf.writeCollection(v.strengths, (b, s) -> b.writeUtf(s));
                    buf.writeCollection(v.weaknesses, (b, s) -> b.writeUtf(s));
                    buf.writeCollection(v.scars, (b, s) -> b.writeUtf(s));
                    buf.writeCollection(v.victims, (b, s) -> b.writeUtf(s));
                    buf.writeUtf(v.target); buf.writeUtf(v.dim);
                    // Coordinates go out as VarInts, so a negative coordinate such as y = -10
                    // takes the full five bytes.
                    buf.writeVarInt(v.x); buf.writeVarInt(v.y); buf.writeVarInt(v.z);
                    buf.writeVarInt(v.escapes);
                },
                buf -> new View(buf.readVarInt(), buf.readUtf(), buf.readUtf(), buf.readUtf(),
                        buf.readVarInt(), buf.readUtf(), buf.readList(b -> b.readUtf()),
                        buf.readList(b -> b.readUtf()), buf.readList(b -> b.readUtf()),
                        buf.readList(b -> b.readUtf()), buf.readUtf(), buf.readUtf(),
                        buf.readVarInt(), buf.readVarInt(), buf.readVarInt(), buf.readVarInt()));
    }

    public record FallenView(String first, String epithet, int rank, String slayer, int day) {
        /**
         * FallenView holds only strings and ints, so a composite codec covers it. Rank and day are
         * both VarInts.
         */
        public static final StreamCodec<ByteBuf, FallenView> CODEC = StreamCodec.composite(
                ByteBufCodecs.STRING_UTF8, FallenView::first,
                ByteBufCodecs.STRING_UTF8, FallenView::epithet,
                ByteBufCodecs.VAR_INT, FallenView::rank,
                ByteBufCodecs.STRING_UTF8, FallenView::slayer,
                ByteBufCodecs.VAR_INT, FallenView::day,
                FallenView::new);
    }

    @Override public Type<NemesisListPayload> type() { return TYPE; }
}

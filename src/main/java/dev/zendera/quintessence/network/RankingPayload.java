/*
 * Ranking packet used in both directions. request builds the empty form, where only the category
 * means anything. The answer adds up to MAX_ROWS entries plus the asker's place and value. Each
 * entry is a name of at most 64 characters and a variable-length long.
 */
package dev.zendera.quintessence.network;

import dev.zendera.quintessence.core.Quintessence;

import io.netty.buffer.ByteBuf;

import java.util.List;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * Ranking tabs, both ways. Request: category, empty rows. Answer: up to {@link #MAX_ROWS} names with
 * their values, and where the asker stands.
 */
public record RankingPayload(int category, List<Entry> rows, int myPlace, long myValue)
        implements CustomPacketPayload {

    /**
     * Also the codec's list cap: more than 50 rows fails to encode or decode.
     */
    public static final int MAX_ROWS = 50;

    public record Entry(String name, long value) {
        /**
         * stringUtf8(64) enforces the 64-character name limit on both write and read.
         */
        public static final StreamCodec<ByteBuf, Entry> CODEC = StreamCodec.composite(
                ByteBufCodecs.stringUtf8(64), Entry::name,
                ByteBufCodecs.VAR_LONG, Entry::value,
                Entry::new);
    }

    public static final Type<RankingPayload> TYPE = new Type<>(Quintessence.id("ranking"));

    public static final StreamCodec<ByteBuf, RankingPayload> CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, RankingPayload::category,
            Entry.CODEC.apply(ByteBufCodecs.list(MAX_ROWS)), RankingPayload::rows,
            ByteBufCodecs.VAR_INT, RankingPayload::myPlace,
            ByteBufCodecs.VAR_LONG, RankingPayload::myValue,
            RankingPayload::new);

    /** An empty request for the given category. */
    public static RankingPayload request(int category) {
        // Rows empty, place and value zero, so the request costs only the category and a few
        // bytes.
        return new RankingPayload(category, List.of(), 0, 0L);
    }

    @Override
    public Type<RankingPayload> type() {
        return TYPE;
    }
}

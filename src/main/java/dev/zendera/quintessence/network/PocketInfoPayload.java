/*
 * Carries the pocket dialog's state in one packet: existence and on flags, a door string, allow
 * and deny player lists, everyone and team flags, three ints and a see-outside flag. CODEC writes
 * each field by hand, and the reader rebuilds the record through its constructor. Java evaluates
 * constructor arguments left to right, so the reads line up with the writes only while both keep
 * this exact field order. Both player lists go through PEOPLE, where each person is a UUID
 * followed by a name.
 */
package dev.zendera.quintessence.network;

import dev.zendera.quintessence.core.Quintessence;

import io.netty.buffer.ByteBuf;

import java.util.List;
import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** Everything the pocket dialog needs to know. */
public record PocketInfoPayload(
        boolean exists, boolean on, String door,
        List<Person> allow, List<Person> deny,
        boolean everyone, boolean team,
        int size, int listCap, int wall, boolean seeOutside) implements CustomPacketPayload {

    /**
     * A ready-made value with exists false, both lists empty, size and wall 0, listCap 50 and
     * seeOutside true.
     */
    public static final PocketInfoPayload EMPTY = new PocketInfoPayload(
            false, false, "", List.of(), List.of(), false, false, 0, 50, 0, true);

    public static final Type<PocketInfoPayload> TYPE = new Type<>(Quintessence.id("pocket_info"));

    /**
     * Length-prefixed list codec: a list longer than 500 people fails to encode or decode, so
     * allow and deny each hold at most 500.
     */
    private static final StreamCodec<ByteBuf, List<Person>> PEOPLE =
            Person.CODEC.apply(ByteBufCodecs.list(500));

    public static final StreamCodec<ByteBuf, PocketInfoPayload> CODEC = StreamCodec.of(
            (buf, p) -> {
                buf.writeBoolean(p.exists);
                buf.writeBoolean(p.on);
                ByteBufCodecs.STRING_UTF8.encode(buf, p.door);
                PEOPLE.encode(buf, p.allow);
                PEOPLE.encode(buf, p.deny);
                buf.writeBoolean(p.everyone);
                buf.writeBoolean(p.team);
                // size, listCap and wall are written as fixed four-byte ints, not varints.
                buf.writeInt(p.size);
                buf.writeInt(p.listCap);
                buf.writeInt(p.wall);
                buf.writeBoolean(p.seeOutside);
            },
            buf -> new PocketInfoPayload(
                    buf.readBoolean(), buf.readBoolean(),
                    ByteBufCodecs.STRING_UTF8.decode(buf),
                    PEOPLE.decode(buf), PEOPLE.decode(buf),
                    buf.readBoolean(), buf.readBoolean(),
                    buf.readInt(), buf.readInt(), buf.readInt(), buf.readBoolean()));

    /** A named player on the allow/deny list. */
    public record Person(UUID id, String name) {
        /**
         * Each person is a UUID followed by a UTF-8 name, decoded back through the canonical
         * constructor.
         */
        public static final StreamCodec<ByteBuf, Person> CODEC = StreamCodec.composite(
                UUIDUtil.STREAM_CODEC, Person::id,
                ByteBufCodecs.STRING_UTF8, Person::name,
                Person::new);
    }

    @Override
    public Type<PocketInfoPayload> type() {
        return TYPE;
    }
}

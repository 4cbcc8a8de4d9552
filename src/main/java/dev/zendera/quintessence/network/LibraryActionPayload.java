/*
 * Sends one library-book action as four plain fields: an action code, an entry index, a slot and a
 * name. The codec writes the three ints as VarInts and the name as a UTF-8 string, in record
 * order.
 */
package dev.zendera.quintessence.network;

import dev.zendera.quintessence.core.Quintessence;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * An action on the library book's entries, with the entry index, the slot and a name.
 */
public record LibraryActionPayload(int action, int index, int slot, String name) implements CustomPacketPayload {
    /**
     * These are the action codes carried in the action field. The payload does not check that a
     * received code is one of them, or that index and slot are in range.
     */
    public static final int SAVE = 0, DELETE = 1, RENAME = 2, FAVOURITE = 3, TO_SLOT = 4, FUSE = 5;
    public static final Type<LibraryActionPayload> TYPE = new Type<>(Quintessence.id("library_action"));
    public static final StreamCodec<ByteBuf, LibraryActionPayload> CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, LibraryActionPayload::action,
            ByteBufCodecs.VAR_INT, LibraryActionPayload::index,
            ByteBufCodecs.VAR_INT, LibraryActionPayload::slot,
            ByteBufCodecs.STRING_UTF8, LibraryActionPayload::name,
            LibraryActionPayload::new);

    @Override public Type<LibraryActionPayload> type() { return TYPE; }
}

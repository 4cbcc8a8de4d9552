/*
 * Packet carrying a new name entered at the table, sent as a length-prefixed UTF-8 string.
 */
package dev.zendera.quintessence.network;

import dev.zendera.quintessence.core.Quintessence;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** A new {@code name} entered at the table (at most 64 characters). */
public record TableRenamePayload(String name) implements CustomPacketPayload {

    public static final Type<TableRenamePayload> TYPE = new Type<>(Quintessence.id("table_rename"));

    /**
     * stringUtf8(64) enforces the 64-character limit on both encode and decode, so a longer name
     * fails rather than being cut.
     */
    public static final StreamCodec<ByteBuf, TableRenamePayload> CODEC =
            ByteBufCodecs.stringUtf8(64).map(TableRenamePayload::new, TableRenamePayload::name);

    @Override
    public Type<TableRenamePayload> type() {
        return TYPE;
    }
}

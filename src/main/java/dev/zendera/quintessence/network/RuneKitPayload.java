/*
 * Rune kit edit packet whose action field selects SAVE or DELETE. One codec covers both, so the
 * save and delete factories fill the fields the action leaves unused with placeholders.
 */
package dev.zendera.quintessence.network;

import dev.zendera.quintessence.core.Quintessence;
import dev.zendera.quintessence.magic.spells.SpellFocus;

import io.netty.buffer.ByteBuf;

import java.util.List;
import java.util.Optional;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** Editing the rune kit: save a named circle of runes, or delete one by index. */
public record RuneKitPayload(int action, int index, String name, List<String> runes, Optional<SpellFocus> focus)
        implements CustomPacketPayload {

    public static final int SAVE = 0;
    public static final int DELETE = 1;

    public static final Type<RuneKitPayload> TYPE = new Type<>(Quintessence.id("rune_kit"));

    /**
     * runes is capped at five strings. name has only STRING_UTF8's default limit of 32767
     * characters. focus is sent as a presence boolean followed by the SpellFocus when present.
     */
    public static final StreamCodec<ByteBuf, RuneKitPayload> CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, RuneKitPayload::action,
            ByteBufCodecs.VAR_INT, RuneKitPayload::index,
            ByteBufCodecs.STRING_UTF8, RuneKitPayload::name,
            ByteBufCodecs.STRING_UTF8.apply(ByteBufCodecs.list(5)), RuneKitPayload::runes,
            ByteBufCodecs.optional(SpellFocus.STREAM_CODEC), RuneKitPayload::focus,
            RuneKitPayload::new);

    /** Save the given circle, name and all. */
    public static RuneKitPayload save(String name, List<String> runes, Optional<SpellFocus> focus) {
        // index is a filler 0 in a save.
        return new RuneKitPayload(SAVE, 0, name, runes, focus);
    }

    public static RuneKitPayload delete(int index) {
        // Placeholders keep the encode valid: an empty name, an empty rune list and an empty
        // focus.
        return new RuneKitPayload(DELETE, index, "", List.of(), java.util.Optional.empty());
    }

    @Override
    public Type<RuneKitPayload> type() {
        return TYPE;
    }
}

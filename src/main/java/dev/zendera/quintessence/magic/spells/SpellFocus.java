/*
 * Defines six spell focuses, each holding a display colour as a six-digit hex value, with codecs
 * for JSON and the network. JSON uses the lowercased name, the network the ordinal, and three
 * predicates sort the focuses into harmless, exclusive and friendly groups.
 */
package dev.zendera.quintessence.magic.spells;

import com.mojang.serialization.Codec;

import io.netty.buffer.ByteBuf;

import java.util.Locale;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.util.ByIdMap;
import net.minecraft.util.StringRepresentable;

/**
 * The focus of a spell; each one carries a display colour.
 */
public enum SpellFocus implements StringRepresentable {
    ATTACK(0xE0503C),
    PROTECTION(0xF2C14E),
    SUPPORT(0x5FD68A),
    CONTROL(0x9A7CFF),
    TRANSPORT(0x4FD6E0),
    UTILITY(0xC9A66B);

    public static final Codec<SpellFocus> CODEC = StringRepresentable.fromEnum(SpellFocus::values);
    /**
     * The wire value is the ordinal, so reordering the constants changes the network format; an
     * out-of-range id decodes to ordinal zero, ATTACK.
     */
    public static final StreamCodec<ByteBuf, SpellFocus> STREAM_CODEC = ByteBufCodecs.idMapper(
            ByIdMap.continuous(SpellFocus::ordinal, SpellFocus.values(), ByIdMap.OutOfBoundsStrategy.ZERO),
            SpellFocus::ordinal);

    private final int color;

    SpellFocus(final int color) {
        this.color = color;
    }

    public int color() {
        return this.color;
    }

    /// Transport and utility count as harmless.
    public boolean harmless() {
        return this == TRANSPORT || this == UTILITY;
    }

    /// Exclusive exactly when harmless.
    public boolean exclusive() {
        // Since it mirrors harmless, TRANSPORT and UTILITY are the only exclusive focuses.
        return this.harmless();
    }

    /// Protection and support count as friendly.
    public boolean friendly() {
        return this == PROTECTION || this == SUPPORT;
    }

    @Override
    public String getSerializedName() {
        // This lowercased name is the JSON string the codec reads and writes, e.g. PROTECTION as
        // "protection".
        return name().toLowerCase(Locale.ROOT);
    }
}

/*
 * Holds a player's selected form, which may be none; the codec stores the form under an optional
 * "form" key, and the network codec is built from that same codec.
 */
package dev.zendera.quintessence.magic.morph;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import io.netty.buffer.ByteBuf;

import java.util.Optional;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

/** The chosen form; cast reads it from here. */
public record MorphChoice(Optional<MorphForm> form) {

    /**
     * The empty choice; MorphSpell shows the "none" message when it reads this.
     */
    public static final MorphChoice NONE = new MorphChoice(Optional.empty());

    public static final Codec<MorphChoice> CODEC = RecordCodecBuilder.create(i -> i.group(
            MorphForm.CODEC.optionalFieldOf("form").forGetter(MorphChoice::form)
    ).apply(i, MorphChoice::new));

    public static final StreamCodec<ByteBuf, MorphChoice> STREAM_CODEC = ByteBufCodecs.fromCodec(CODEC);
}

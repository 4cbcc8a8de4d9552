/*
 * Records the worn form, if any, and the game time it was put on; NONE, with no form and time 0,
 * means not morphed. The network codec is built from the same codec.
 */
package dev.zendera.quintessence.magic.morph;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import io.netty.buffer.ByteBuf;

import java.util.Optional;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

/** The form being worn, and the game time it was put on. */
public record MorphState(Optional<MorphForm> active, long since) {

    public static final MorphState NONE = new MorphState(Optional.empty(), 0L);

    public static final Codec<MorphState> CODEC = RecordCodecBuilder.create(i -> i.group(
            MorphForm.CODEC.optionalFieldOf("active").forGetter(MorphState::active),
            Codec.LONG.optionalFieldOf("since", 0L).forGetter(MorphState::since)
    ).apply(i, MorphState::new));

    public static final StreamCodec<ByteBuf, MorphState> STREAM_CODEC = ByteBufCodecs.fromCodec(CODEC);

    /**
     * True exactly when a form is present; since plays no part.
     */
    public boolean on() {
        return active.isPresent();
    }
}

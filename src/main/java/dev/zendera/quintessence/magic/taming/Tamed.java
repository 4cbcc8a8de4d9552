/*
 * Pairs a mob's bond with a since value and gives a saved codec and a network codec built from it;
 * withBond copies the record with since unchanged.
 */
package dev.zendera.quintessence.magic.taming;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

public record Tamed(float bond, long since) {
    /**
     * Missing fields decode as 0, so an empty tag gives Tamed(0, 0).
     */
    public static final Codec<Tamed> CODEC = RecordCodecBuilder.create(i -> i.group(
            Codec.FLOAT.optionalFieldOf("bond", 0f).forGetter(Tamed::bond),
            Codec.LONG.optionalFieldOf("since", 0L).forGetter(Tamed::since)
    ).apply(i, Tamed::new));

    public static final StreamCodec<ByteBuf, Tamed> STREAM_CODEC = ByteBufCodecs.fromCodec(CODEC);

    public Tamed withBond(float bond) {
        return new Tamed(bond, since);
    }
}

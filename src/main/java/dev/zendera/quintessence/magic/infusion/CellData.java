/*
 * Describes a mana cell item's kind and stored mana as a record, with a named-field Codec for
 * saved data and a compact StreamCodec for network sync.
 */
package dev.zendera.quintessence.magic.infusion;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

/// On a mana cell item: `kind` identifies the cell kind, `mana` what the cell
/// holds.
public record CellData(int kind, int mana) {

    /**
     * Both fields are required, so an entry missing kind or mana fails to decode instead of taking
     * a default.
     */
    public static final Codec<CellData> CODEC = RecordCodecBuilder.create(i -> i.group(
            Codec.INT.fieldOf("kind").forGetter(CellData::kind),
            Codec.INT.fieldOf("mana").forGetter(CellData::mana)
    ).apply(i, CellData::new));

    /**
     * Writes kind and then mana as variable-length ints, so the reader must keep this order; a
     * negative value costs the full five bytes.
     */
    public static final StreamCodec<ByteBuf, CellData> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, CellData::kind,
            ByteBufCodecs.VAR_INT, CellData::mana,
            CellData::new
    );
}

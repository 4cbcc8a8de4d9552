package dev.zendera.quintessence.magic;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import io.netty.buffer.ByteBuf;

import java.util.Locale;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.StringRepresentable;

/**
 * The scroll's data component: what it teaches (kind and id), its tier (1–5), the original author
 * (empty if none) and how many copies away from the original it is.
 */
public record ScrollData(Kind kind, ResourceLocation id, int tier, String author, int generation) {
    /**
     * A fresh scroll: no author, generation 0.
     */
    public ScrollData(Kind kind, ResourceLocation id, int tier) { this(kind, id, tier, "", 0); }

    public enum Kind implements StringRepresentable {
        SPELL, ELEMENT, RUNE;

        public static final Codec<Kind> CODEC = StringRepresentable.fromEnum(Kind::values);

        @Override
        public String getSerializedName() {
            // The saved name is the lowercase constant, e.g. "spell", so renaming a constant
            // breaks saved scrolls.
            return name().toLowerCase(Locale.ROOT);
        }
    }


    /**
     * Only id is required. Decoding rejects tiers outside 1–5 and generations outside 0–1000. A
     * missing kind reads as SPELL.
     */
    public static final Codec<ScrollData> CODEC = RecordCodecBuilder.create(i -> i.group(
            Kind.CODEC.optionalFieldOf("kind", Kind.SPELL).forGetter(ScrollData::kind),
            ResourceLocation.CODEC.fieldOf("id").forGetter(ScrollData::id),
            Codec.intRange(1, 5).optionalFieldOf("tier", 1).forGetter(ScrollData::tier),
            Codec.STRING.optionalFieldOf("author", "").forGetter(ScrollData::author),
            Codec.intRange(0, 1000).optionalFieldOf("generation", 0).forGetter(ScrollData::generation)
    ).apply(i, ScrollData::new));

    /**
     * kind goes over the network by ordinal, so reordering Kind changes the wire format. The tier
     * and generation ranges are not checked on this path.
     */
    public static final StreamCodec<ByteBuf, ScrollData> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.idMapper(ordinal -> Kind.values()[ordinal], Kind::ordinal),
            ScrollData::kind,
            ResourceLocation.STREAM_CODEC, ScrollData::id,
            ByteBufCodecs.VAR_INT, ScrollData::tier,
            ByteBufCodecs.STRING_UTF8, ScrollData::author,
            ByteBufCodecs.VAR_INT, ScrollData::generation,
            ScrollData::new
    );

    /** A copy one generation further on; a scroll without an author takes the copyist as author. */
    public ScrollData copy(String copyist) {
        // The author is fixed once: the first copy of an authorless scroll records the copyist,
        // and later copies keep that author. Generation grows by one per copy.
        return new ScrollData(kind, id, tier, author.isEmpty() ? copyist : author, generation + 1);
    }

    /** Whether both scrolls teach the same thing. */
    public boolean sameTeaching(ScrollData other) {
        // Tier, author and generation are ignored, so an original and its copies teach the same
        // thing.
        return kind == other.kind && id.equals(other.id);
    }
}

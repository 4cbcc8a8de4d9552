package dev.zendera.quintessence.magic.infusion;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import io.netty.buffer.ByteBuf;

import java.util.Optional;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.ResourceLocation;

/// The infusion on a piece of gear: the charge's `aspect` (empty for none),
/// the `charge` left, the `resonance` rank it has been raised to, and the `xp`
/// it has earned by casting from its charge.
///
/// Charging with a different aspect REPLACES the charge but keeps the piece's
/// resonance and xp.
public record InfusionData(Optional<ResourceLocation> aspect, int charge, int resonance, int xp) {

    public static final InfusionData NONE = new InfusionData(Optional.empty(), 0, 0, 0);

    /**
     * Missing fields default to empty or 0. A resonance outside 0 to MAX_RESONANCE fails to
     * decode.
     */
    public static final Codec<InfusionData> CODEC = RecordCodecBuilder.create(i -> i.group(
            ResourceLocation.CODEC.optionalFieldOf("aspect").forGetter(InfusionData::aspect),
            Codec.INT.optionalFieldOf("charge", 0).forGetter(InfusionData::charge),
            Codec.intRange(0, Infusion.MAX_RESONANCE).optionalFieldOf("resonance", 0).forGetter(InfusionData::resonance),
            Codec.INT.optionalFieldOf("xp", 0).forGetter(InfusionData::xp)
    ).apply(i, InfusionData::new));

    /**
     * The field order must match the constructor order. Unlike CODEC, the wire form does not
     * range-check resonance.
     */
    public static final StreamCodec<ByteBuf, InfusionData> STREAM_CODEC = StreamCodec.composite(
            ResourceLocation.STREAM_CODEC.apply(ByteBufCodecs::optional), InfusionData::aspect,
            ByteBufCodecs.VAR_INT, InfusionData::charge,
            ByteBufCodecs.VAR_INT, InfusionData::resonance,
            ByteBufCodecs.VAR_INT, InfusionData::xp,
            InfusionData::new
    );

    /// Same aspect, new charge, clamped at zero.
    public InfusionData withCharge(int charge) {
        // A negative charge is stored as 0; aspect, resonance and xp are carried over unchanged.
        return new InfusionData(aspect, Math.max(0, charge), resonance, xp);
    }
}

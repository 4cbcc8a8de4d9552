package dev.zendera.quintessence.magic.travel;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import dev.zendera.quintessence.core.QCodecs;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.crafting.Ingredient;

/**
 * A datapack-defined travel destination: the dimension, the catalyst that binds a scroll to it, and its color.
 */
public record Destination(ResourceLocation dimension, Ingredient catalyst, int color) {

    /**
     * The catalyst must be a non-empty ingredient. The color defaults to 0x9A7CFF, the same
     * fallback the scroll uses for its effects.
     */
    public static final Codec<Destination> CODEC = RecordCodecBuilder.create(i -> i.group(
            ResourceLocation.CODEC.fieldOf("dimension").forGetter(Destination::dimension),
            Ingredient.CODEC_NONEMPTY.fieldOf("catalyst").forGetter(Destination::catalyst),
            QCodecs.COLOR.optionalFieldOf("color", 0x9A7CFF).forGetter(Destination::color)
    ).apply(i, Destination::new));
}

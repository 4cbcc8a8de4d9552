/*
 * Data-driven element reaction, read from the reaction datapack registry, in which every field is
 * optional.
 */
package dev.zendera.quintessence.magic.reactions;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import dev.zendera.quintessence.core.QCodecs;
import dev.zendera.quintessence.magic.effects.EffectSpec;

import java.util.List;
import java.util.Optional;

import net.minecraft.resources.ResourceLocation;

public record Reaction(
        List<ResourceLocation> first,
        List<ResourceLocation> second,
        boolean ordered,
        int color,
        Optional<ResourceLocation> sound,
        int priority,
        List<EffectSpec> effects
) {
    /**
     * An empty first or second list matches any element when scored. ordered false lets the pair
     * match either way round. priority only breaks ties between equal scores, and color defaults
     * to white.
     */
    public static final Codec<Reaction> CODEC = RecordCodecBuilder.create(i -> i.group(
            ResourceLocation.CODEC.listOf().optionalFieldOf("first", List.of()).forGetter(Reaction::first),
            ResourceLocation.CODEC.listOf().optionalFieldOf("second", List.of()).forGetter(Reaction::second),
            Codec.BOOL.optionalFieldOf("ordered", false).forGetter(Reaction::ordered),
            QCodecs.COLOR.optionalFieldOf("color", 0xFFFFFF).forGetter(Reaction::color),
            ResourceLocation.CODEC.optionalFieldOf("sound").forGetter(Reaction::sound),
            Codec.INT.optionalFieldOf("priority", 0).forGetter(Reaction::priority),
            EffectSpec.CODEC.listOf().optionalFieldOf("effects", List.of()).forGetter(Reaction::effects)
    ).apply(i, Reaction::new));
}

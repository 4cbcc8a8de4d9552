package dev.zendera.quintessence.magic.progress;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;

/** A declared attribute bonus in data: which attribute, how much, and how it is applied (added by default). */
public record ModifierSpec(ResourceLocation attribute, double amount, AttributeModifier.Operation operation) {

    public static final Codec<ModifierSpec> CODEC = RecordCodecBuilder.create(i -> i.group(
            ResourceLocation.CODEC.fieldOf("attribute").forGetter(ModifierSpec::attribute),
            Codec.DOUBLE.fieldOf("amount").forGetter(ModifierSpec::amount),
            AttributeModifier.Operation.CODEC.optionalFieldOf("operation", AttributeModifier.Operation.ADD_VALUE)
                    .forGetter(ModifierSpec::operation)
    ).apply(i, ModifierSpec::new));
}

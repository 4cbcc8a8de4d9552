package dev.zendera.quintessence.magic.progress;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import dev.zendera.quintessence.core.QCodecs;

import java.util.List;
import java.util.Locale;
import java.util.Optional;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.StringRepresentable;

/**
 * A title, earned by meeting a requirement and worn in front of the player's name. It may carry
 * bonus modifiers and a formula reward.
 */
public record TitleDef(
        Requirement requirement,
        int count,
        Optional<ResourceLocation> element,
        int color,
        int order,
        List<ModifierSpec> bonus,
        Optional<ResourceLocation> formula) {

    /**
     * count may not be negative, and a count of 0 is met on the first check. Color defaults to
     * 0xB98CFF, order to 0 and bonus to an empty list.
     */
    public static final Codec<TitleDef> CODEC = RecordCodecBuilder.create(i -> i.group(
            Requirement.CODEC.fieldOf("requirement").forGetter(TitleDef::requirement),
            Codec.intRange(0, Integer.MAX_VALUE).fieldOf("count").forGetter(TitleDef::count),
            ResourceLocation.CODEC.optionalFieldOf("element").forGetter(TitleDef::element),
            QCodecs.COLOR.optionalFieldOf("color", 0xB98CFF).forGetter(TitleDef::color),
            Codec.INT.optionalFieldOf("order", 0).forGetter(TitleDef::order),
            ModifierSpec.CODEC.listOf().optionalFieldOf("bonus", List.of()).forGetter(TitleDef::bonus),
            ResourceLocation.CODEC.optionalFieldOf("formula").forGetter(TitleDef::formula)
    ).apply(i, TitleDef::new));

    /**
     * Datapacks name these in lowercase, for example "mastery_top". Renaming a constant breaks
     * existing definitions.
     */
    public enum Requirement implements StringRepresentable {
        /** Total casts. */
        CASTS,
        /** Distinct spells learned. */
        SPELLS_KNOWN,
        /** Total reactions triggered. */
        REACTIONS,
        /** Total spell kills. */
        KILLS,
        /** Spells at the top mastery rank. */
        MASTERY_TOP,
        /** Creatures at their top hunter tier. */
        HUNTER_TOP,
        /** Affinity points in an element (the highest of any element when {@code element} is unset). */
        AFFINITY,
        /** Lifetime AP. */
        AP_EARNED,
        /** Highest stage reached on any mana path. */
        PATH_STAGE;

        /**
         * Looks values up by getSerializedName.
         */
        public static final Codec<Requirement> CODEC = StringRepresentable.fromEnum(Requirement::values);

        @Override
        public String getSerializedName() {
            return name().toLowerCase(Locale.ROOT);
        }
    }
}

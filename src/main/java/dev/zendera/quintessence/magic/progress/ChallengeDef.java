/*
 * Describes one weekly challenge as datapack data, decoded by CODEC. It gives the kind of event
 * counted, an optional element filter, and the count needed. It also sets the AP paid, optional
 * loot and formula rewards, and a draw weight used by the weekly pick.
 */
package dev.zendera.quintessence.magic.progress;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Locale;
import java.util.Optional;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.StringRepresentable;

/** Weekly challenge template; the active set for a week is a seeded pick from the whole datapackable pool. */
public record ChallengeDef(Goal goal, Optional<ResourceLocation> element, int count,
                           int ap, Optional<ResourceLocation> loot, int weight,
                           /** Formula learned on completion. */
                           Optional<ResourceLocation> formula) {

    /**
     * Six-argument form for code that builds a challenge with no formula reward; it sets formula
     * to empty.
     */
    public ChallengeDef(Goal goal, Optional<ResourceLocation> element, int count,
                        int ap, Optional<ResourceLocation> loot, int weight) {
        this(goal, element, count, ap, loot, weight, Optional.empty());
    }

    public enum Goal implements StringRepresentable {
        CAST, DAMAGE, REACTIONS, KILLS, MASTERY_RANKS; // any element counts when 'element' is unset

        public static final Codec<Goal> CODEC = StringRepresentable.fromEnum(Goal::values);

        @Override
        public String getSerializedName() {
            // Lower-cased constant name, so MASTERY_RANKS is written as "mastery_ranks" in the
            // "goal" field.
            return name().toLowerCase(Locale.ROOT);
        }
    }

    /**
     * Only goal and count are required, and count must be at least 1. ap defaults to 10, within
     * 0–100000. weight defaults to 1, within 0–1000, and Challenges.pick drops any entry of weight
     * 0 from the draw.
     */
    public static final Codec<ChallengeDef> CODEC = RecordCodecBuilder.create(i -> i.group(
            Goal.CODEC.fieldOf("goal").forGetter(ChallengeDef::goal),
            ResourceLocation.CODEC.optionalFieldOf("element").forGetter(ChallengeDef::element),
            Codec.intRange(1, Integer.MAX_VALUE).fieldOf("count").forGetter(ChallengeDef::count),
            Codec.intRange(0, 100_000).optionalFieldOf("ap", 10).forGetter(ChallengeDef::ap),
            ResourceLocation.CODEC.optionalFieldOf("loot").forGetter(ChallengeDef::loot),
            Codec.intRange(0, 1000).optionalFieldOf("weight", 1).forGetter(ChallengeDef::weight),
            ResourceLocation.CODEC.optionalFieldOf("formula").forGetter(ChallengeDef::formula)
    ).apply(i, ChallengeDef::new));
}

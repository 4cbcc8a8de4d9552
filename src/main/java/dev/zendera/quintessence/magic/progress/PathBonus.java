package dev.zendera.quintessence.magic.progress;

import dev.zendera.quintessence.core.Quintessence;

import java.util.Optional;

import net.minecraft.resources.ResourceLocation;

/**
 * Path → lead attribute mapping:
 *
 * <pre>
 *   POWER     → spell power
 *   RESOURCES → mana efficiency
 *   TEMPO     → cooldown reduction
 *   RESIST    → fire resistance
 *   SHAPE     → spell size
 *   SUMMON    → summon power
 *   MANA_PATH → mana regeneration
 *   SPELLS    → spell range
 * </pre>
 *
 * <p>Returns {@link Optional#empty()} for {@link dev.zendera.quintessence.magic.progress.PerkCard.Path#NONE}.
 */
public final class PathBonus {

    private PathBonus() {}

    /**
     * The switch covers every Path constant, so adding one will not compile until it is given a
     * case here.
     */
    public static Optional<ResourceLocation> lead(PerkCard.Path path) {
        return switch (path) {
            case POWER     -> Optional.of(id("spell_power"));
            case RESOURCES -> Optional.of(id("mana_efficiency"));
            case TEMPO     -> Optional.of(id("cooldown_reduction"));
            case RESIST    -> Optional.of(id("fire_resist"));
            case SHAPE     -> Optional.of(id("spell_size"));
            case SUMMON    -> Optional.of(id("summon_power"));
            case MANA_PATH -> Optional.of(id("mana_regen"));
            case SPELLS    -> Optional.of(id("spell_range"));
            case NONE      -> Optional.empty();
        };
    }

    private static ResourceLocation id(String path) {
        // Attribute ids live in the mod's namespace.
        return Quintessence.id(path);
    }
}

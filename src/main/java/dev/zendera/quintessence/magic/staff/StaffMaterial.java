/*
 * A staff material decoded from data: the ingredient that makes it, a color, a tier, an optional
 * element, an optional rune slot override, an optional head style, and attribute stats for each
 * part. The rune slot count and the level cost are both derived from the tier. The slot override
 * replaces the tier-based slot count.
 */
package dev.zendera.quintessence.magic.staff;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import dev.zendera.quintessence.core.QCodecs;

import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.item.crafting.Ingredient;

/**
 * A datapack-owned staff material with per-part stats.
 **/
public record StaffMaterial(
        Ingredient ingredient,
        int color,
        int tier,
        Optional<ResourceLocation> element,
        Optional<Integer> runeSlotsOverride,
        Optional<String> headStyle,
        Map<StaffPart, List<Stat>> parts
) {

    public static final ResourceLocation ELEMENT_POWER =
            ResourceLocation.fromNamespaceAndPath("quintessence", "element_power");

    /**
     * One attribute change. When "operation" is omitted it is ADD_VALUE.
     */
    public record Stat(ResourceLocation attribute, double amount, AttributeModifier.Operation operation) {
        public static final Codec<Stat> CODEC = RecordCodecBuilder.create(i -> i.group(
                ResourceLocation.CODEC.fieldOf("attribute").forGetter(Stat::attribute),
                Codec.DOUBLE.fieldOf("amount").forGetter(Stat::amount),
                AttributeModifier.Operation.CODEC
                        .optionalFieldOf("operation", AttributeModifier.Operation.ADD_VALUE)
                        .forGetter(Stat::operation)
        ).apply(i, Stat::new));
    }

    /**
     * The codec takes tier 1 to 5 (default 1) and rune_slots 0 to 5, requires a non-empty
     * ingredient, and treats missing parts as an empty map.
     */
    public static final Codec<StaffMaterial> CODEC = RecordCodecBuilder.create(i -> i.group(
            Ingredient.CODEC_NONEMPTY.fieldOf("ingredient").forGetter(StaffMaterial::ingredient),
            QCodecs.COLOR.fieldOf("color").forGetter(StaffMaterial::color),
            Codec.intRange(1, 5).optionalFieldOf("tier", 1).forGetter(StaffMaterial::tier),
            ResourceLocation.CODEC.optionalFieldOf("element").forGetter(StaffMaterial::element),
            Codec.intRange(0, 5).optionalFieldOf("rune_slots").forGetter(StaffMaterial::runeSlotsOverride),
            Codec.STRING.optionalFieldOf("head_style").forGetter(StaffMaterial::headStyle),
            Codec.unboundedMap(StaffPart.CODEC, Stat.CODEC.listOf())
                    .optionalFieldOf("parts", Map.of()).forGetter(StaffMaterial::parts)
    ).apply(i, StaffMaterial::new));

    public List<Stat> stats(StaffPart part) {
        // A part with no entry in the map has no stats.
        return parts.getOrDefault(part, List.of());
    }

    /** The material's rune slots plus a bonus. */
    public int runeSlots(int bonus) {
        // The sum is not capped: an override of 5 with a bonus of 1 gives 6.
        return runeSlots() + bonus;
    }

    /**
     * Tier 1 or 2 gives 1 slot, tier 3 or 4 gives 2, and tier 5 gives 3. An override of 0 gives 0
     * at any tier.
     */
    public int runeSlots() {
        // 1 below tier 3, +1 at 3, +1 at 5, unless the material overrides it.
        return runeSlotsOverride.orElse(1 + (tier >= 3 ? 1 : 0) + (tier >= 5 ? 1 : 0));
    }

    /** One level per tier above the first; tier 1 parts are free. */
    public int levelCost() {
        // Over the codec's tier range of 1 to 5, this gives 0 to 4.
        return tier - 1;
    }
}

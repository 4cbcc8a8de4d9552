package dev.zendera.quintessence.magic.elements;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import dev.zendera.quintessence.core.QCodecs;
import dev.zendera.quintessence.magic.effects.EffectSpec;

import java.util.List;
import java.util.Optional;

import net.minecraft.resources.ResourceLocation;

/**
 * An element in the element datapack registry. The {@code color} is a signature hue and
 * {@code icon} a small glyph.
 *
 * <p>An element with no {@code components} is a <em>base</em>; one with components is a
 * <em>hybrid</em>. {@code starter} rows are among those a player may choose at the start.
 *
 * <p>The effect columns ({@code onHit}, {@code guard}, {@code boon}, {@code control},
 * {@code behaviour}) may be left empty on a hybrid, which then inherits its components'
 * entries — see {@link Elements#focusEffects}.
 *
 * @param color the signature hue (packed RGB).
 * @param icon a small glyph; defaults to {@code minecraft:amethyst_shard}.
 * @param components base elements combining into this hybrid — empty for a base element.
 * @param starter whether this is an offered starter element.
 * @param opposite its opposite element, if any.
 * @param powerAttribute the attribute that raises its power.
 * @param resistAttribute the attribute that defends against it.
 * @param onHit {@link EffectSpec}s a strike of this element applies.
 * @param shape how its shots move; without one, a hybrid's shape is derived from its
 *     components' — see {@link Shape}.
 * @param guard {@link EffectSpec}s of the guard column.
 * @param boon {@link EffectSpec}s of the boon column.
 * @param control {@link EffectSpec}s of the control column.
 * @param behaviour {@link EffectSpec}s of the behaviour column.
 * @param basicSpell the element's basic spell, if any.
 */
public record Element(
        int color,
        ResourceLocation icon,
        List<ResourceLocation> components,
        boolean starter,
        Optional<ResourceLocation> opposite,
        Optional<ResourceLocation> powerAttribute,
        Optional<ResourceLocation> resistAttribute,
        List<EffectSpec> onHit,
        Optional<Shape> shape,
        List<EffectSpec> guard,
        List<EffectSpec> boon,
        List<EffectSpec> control,
        List<EffectSpec> behaviour,
        Optional<ResourceLocation> basicSpell
) {
    /**
     * Only color is required. Absent lists decode as empty, and an absent shape stays empty so
     * that Shape.of can derive one. A bare base therefore needs just a color.
     */
    public static final Codec<Element> CODEC = RecordCodecBuilder.create(i -> i.group(
            QCodecs.COLOR.fieldOf("color").forGetter(Element::color),
            ResourceLocation.CODEC.optionalFieldOf("icon", ResourceLocation.withDefaultNamespace("amethyst_shard")).forGetter(Element::icon),
            ResourceLocation.CODEC.listOf().optionalFieldOf("components", List.of()).forGetter(Element::components),
            Codec.BOOL.optionalFieldOf("starter", false).forGetter(Element::starter),
            ResourceLocation.CODEC.optionalFieldOf("opposite").forGetter(Element::opposite),
            ResourceLocation.CODEC.optionalFieldOf("power_attribute").forGetter(Element::powerAttribute),
            ResourceLocation.CODEC.optionalFieldOf("resist_attribute").forGetter(Element::resistAttribute),
            EffectSpec.CODEC.listOf().optionalFieldOf("on_hit", List.of()).forGetter(Element::onHit),
            Shape.CODEC.optionalFieldOf("shape").forGetter(Element::shape),
            EffectSpec.CODEC.listOf().optionalFieldOf("guard", List.of()).forGetter(Element::guard),
            EffectSpec.CODEC.listOf().optionalFieldOf("boon", List.of()).forGetter(Element::boon),
            EffectSpec.CODEC.listOf().optionalFieldOf("control", List.of()).forGetter(Element::control),
            EffectSpec.CODEC.listOf().optionalFieldOf("behaviour", List.of()).forGetter(Element::behaviour),
            ResourceLocation.CODEC.optionalFieldOf("basic_spell").forGetter(Element::basicSpell)
    ).apply(i, Element::new));

    /** Hybrid = a blend of base elements, derived from the components list. */
    public boolean isHybrid() {
        // A single component already makes a hybrid here, though the reverse index in Elements
        // only lists hybrids with two to five distinct components.
        return !components.isEmpty();
    }
}

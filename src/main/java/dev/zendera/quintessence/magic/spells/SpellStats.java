package dev.zendera.quintessence.magic.spells;

import dev.zendera.quintessence.core.QConfig;
import dev.zendera.quintessence.registry.QAttributes;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;

/** Derived trait attributes: one place to read what a caster/target is built to do. */
public final class SpellStats {
    private SpellStats() {}

    public static double get(LivingEntity entity, Holder<Attribute> attribute) {
        // A null entity, or one lacking the attribute, counts as 0 rather than failing.
        return entity != null && entity.getAttributes().hasAttribute(attribute)
                ? entity.getAttributeValue(attribute) : 0;
    }

    /** Effective spell critical chance from the drawing's rune chance and the caster's crit, capped. */
    public static double critChance(LivingEntity caster, double runes) {
        return TraitMath.critChance(runes, get(caster, QAttributes.SPELL_CRIT_CHANCE),
                QConfig.get(QConfig.TRAIT_CAP_CRIT));
    }

    /** Effective elemental penetration, capped by config. */
    public static double penetration(LivingEntity caster) {
        // The config value is only an upper bound; the raw attribute passes through below it.
        return Math.min(QConfig.get(QConfig.TRAIT_CAP_PENETRATION),
                get(caster, QAttributes.ELEMENT_PENETRATION));
    }

    /** Multiplier for a control effect from caster power against this target's resistance. */
    public static double controlFactor(LivingEntity caster,
            LivingEntity target) {
        return TraitMath.controlFactor(get(caster, QAttributes.CONTROL_POWER),
                get(target, QAttributes.CONTROL_RESIST), QConfig.get(QConfig.TRAIT_CAP_RESIST));
    }

    /** Set a transient modifier; 0 removes it. */
    public static void modify(LivingEntity entity, Holder<Attribute> attribute,
            ResourceLocation id, double value, AttributeModifier.Operation op) {
        AttributeInstance instance = entity.getAttribute(attribute);
        // Entities without this attribute are left unchanged.
        if (instance == null) return;
        // Exactly 0 removes the modifier; otherwise any modifier with the same id is replaced.
        if (value == 0) instance.removeModifier(id);
        else instance.addOrUpdateTransientModifier(
                new AttributeModifier(id, value, op));
    }
}

package dev.zendera.quintessence.registry;

import dev.zendera.quintessence.core.Quintessence;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/** Magic potion/status effects. */
public final class QEffects {
    /**
     * Only static holders live here, so the class is never instantiated.
     */
    private QEffects() {}

    /**
     * Every holder below is registered through this register, so an id such as "flame_veil"
     * becomes quintessence:flame_veil; get() on a holder works only after the register has fired
     * its entries.
     */
    public static final DeferredRegister<MobEffect> REGISTER =
            DeferredRegister.create(Registries.MOB_EFFECT, "quintessence");

    /** Wreathed in flame. */
    public static final DeferredHolder<MobEffect, MobEffect> FLAME_VEIL =
            REGISTER.register("flame_veil", () -> new Effect(MobEffectCategory.BENEFICIAL, 0xFF6A2B));

    /** Earth: immune to knockback, but a little slower. */
    public static final DeferredHolder<MobEffect, MobEffect> STONESKIN =
            REGISTER.register("stoneskin", () -> new Effect(MobEffectCategory.BENEFICIAL, 0x8B6B3E)
                    .addAttributeModifier(Attributes.KNOCKBACK_RESISTANCE,
                            Quintessence.id("effect.stoneskin.knockback"), 1.0, AttributeModifier.Operation.ADD_VALUE)
                    .addAttributeModifier(Attributes.MOVEMENT_SPEED,
                            Quintessence.id("effect.stoneskin.speed"), -0.1,
                            AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));

    /** Air: faster on foot. */
    public static final DeferredHolder<MobEffect, MobEffect> ZEPHYR =
            REGISTER.register("zephyr_shroud", () -> new Effect(MobEffectCategory.BENEFICIAL, 0xCFEFFF)
                    .addAttributeModifier(Attributes.MOVEMENT_SPEED,
                            Quintessence.id("effect.zephyr.speed"), 0.3,
                            AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));

    /** Wrapped in an arcane absorption shield. */
    public static final DeferredHolder<MobEffect, MobEffect> ARCANE_SHIELD =
            REGISTER.register("arcane_shield", () -> new Effect(MobEffectCategory.BENEFICIAL, 0xF2C14E)
                    .addAttributeModifier(Attributes.MAX_ABSORPTION,
                            Quintessence.id("effect.arcane_shield"), 1.0, AttributeModifier.Operation.ADD_VALUE));

    /**
     * Harmful category, which vanilla uses to colour and sort the effect; it adds no modifier of
     * its own.
     */
    public static final DeferredHolder<MobEffect, MobEffect> FRAILTY =
            REGISTER.register("frailty", () -> new Effect(MobEffectCategory.HARMFUL, 0xD9E6F2));

    /**
     * Beneficial and without modifiers, like flame veil; its colour 0x58D6F0 is a packed RGB
     * value, as for every effect here.
     */
    public static final DeferredHolder<MobEffect, MobEffect> WELLSPRING_BLESSING =
            REGISTER.register("wellspring_blessing", () -> new Effect(MobEffectCategory.BENEFICIAL, 0x58D6F0));

    /** Mana regenerates quicker. */
    public static final DeferredHolder<MobEffect, MobEffect> CALM =
            REGISTER.register("calm", () -> new Effect(MobEffectCategory.BENEFICIAL, 0xFFD678)
                    .addAttributeModifier(QAttributes.MANA_REGEN,
                            Quintessence.id("effect.calm.regen"), 0.6, AttributeModifier.Operation.ADD_VALUE));

    /** Planted firmly — resists being knocked around. */
    public static final DeferredHolder<MobEffect, MobEffect> STEADY =
            REGISTER.register("steady", () -> new Effect(MobEffectCategory.BENEFICIAL, 0x70CE54)
                    .addAttributeModifier(Attributes.KNOCKBACK_RESISTANCE,
                            Quintessence.id("effect.steady.knockback"), 0.3, AttributeModifier.Operation.ADD_VALUE));

    /** Air: travelling light and quick of foot. */
    public static final DeferredHolder<MobEffect, MobEffect> BREEZY =
            REGISTER.register("breezy", () -> new Effect(MobEffectCategory.BENEFICIAL, 0xD6EEFF)
                    .addAttributeModifier(Attributes.MOVEMENT_SPEED,
                            Quintessence.id("effect.breezy.speed"), 0.05, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));

    /** Empty shell effect with no behaviour of its own. */
    static final class Effect extends MobEffect {
        /**
         * Effect exists only because the MobEffect constructor is not public; it forwards the
         * category and packed RGB colour and overrides nothing, so ticking and application stay
         * vanilla.
         */
        Effect(MobEffectCategory category, int color) {
            super(category, color);
        }
    }
}

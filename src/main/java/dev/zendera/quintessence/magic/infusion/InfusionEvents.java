/*
 * Turns a stack's infusion data into attribute bonuses, drains charged staves as they cast, and
 * gives a cost multiplier for infused cast items. onAttributes reads the stack's infusion kind and
 * data, then adds modifiers by kind: staves in the main hand, armor in its own slot, and tools in
 * the main hand. onCast runs after each cast and takes charge from the caster's active staff in
 * proportion to the mana spent. costFactor is a separate pure helper that multiplies a cast cost
 * down from charge and resonance, with a floor of 0.1.
 */
package dev.zendera.quintessence.magic.infusion;

import dev.zendera.quintessence.api.event.SpellCastEvent;
import dev.zendera.quintessence.core.QConfig;
import dev.zendera.quintessence.core.Quintessence;
import dev.zendera.quintessence.magic.staff.Staffs;
import dev.zendera.quintessence.registry.QAttributes;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlotGroup;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.ItemAttributeModifierEvent;

/**
 * Applies infusion attribute modifiers (aspect power via element attributes, plain charge via spell power
 * and mana efficiency, resonance via spell power/mana/armor), drains the staff on cast, and discounts
 * infused cast costs.
 */
@SuppressWarnings("unused")
public final class InfusionEvents {

    private InfusionEvents() {}

    /**
     * Builds a modifier whose id is the given name under an "infusion/" prefix.
     */
    private static AttributeModifier mod(String name, double amount, AttributeModifier.Operation op) {
        return new AttributeModifier(Quintessence.id("infusion/" + name), amount, op);
    }

    @SubscribeEvent
    public static void onAttributes(ItemAttributeModifierEvent e) {
        ItemStack stack = e.getItemStack();
        Infusion.Kind kind = Infusion.kind(stack);
        InfusionData d = Infusion.get(stack);
        // Both checks are needed: a stack can be of an infusable kind yet carry no infusion data.
        if (kind == null || d == InfusionData.NONE) return;

        // Any positive charge counts as charged; resonance is an integer level used as a linear
        // multiplier below.
        boolean charged = d.charge() > 0;
        int r = d.resonance();
        var op = AttributeModifier.Operation.ADD_VALUE;

        switch (kind) {
            case STAFF -> {
                EquipmentSlotGroup hand = EquipmentSlotGroup.MAINHAND;
                // Three staff cases: charged without an aspect gives thrift plus spell power,
                // charged with an aspect gives element power plus aspect thrift, and uncharged
                // gives neither, though resonance still applies below.
                if (charged && d.aspect().isEmpty()) {
                    e.addModifier(QAttributes.MANA_EFFICIENCY, mod("staff_thrift", QConfig.get(QConfig.INFUSION_STAFF_THRIFT), op), hand);
                    e.addModifier(QAttributes.SPELL_POWER, mod("staff_power", QConfig.get(QConfig.INFUSION_STAFF_POWER), op), hand);
                } else if (charged) {
                    // Element power attributes are registry-optional — resolve by id, no-op if absent.
                    ResourceLocation element = d.aspect().get();
                    // The element attribute id is the aspect id with "_power" appended to its
                    // path, so aspect ns:fire looks up ns:fire_power; if that attribute is not
                    // registered, only the thrift bonus is added.
                    var power = BuiltInRegistries.ATTRIBUTE.getHolder(ResourceLocation.fromNamespaceAndPath(
                            element.getNamespace(), element.getPath() + "_power"));
                    power.ifPresent(h -> e.addModifier(h, mod("staff_aspect", QConfig.get(QConfig.INFUSION_ASPECT_POWER), op), hand));
                    e.addModifier(QAttributes.MANA_EFFICIENCY, mod("staff_thrift", QConfig.get(QConfig.INFUSION_ASPECT_THRIFT), op), hand);
                }
                // Resonance scales linearly, so r = 3 gives +0.06 spell power and +30 max mana.
                if (r > 0) {
                    e.addModifier(QAttributes.SPELL_POWER, mod("staff_resonance_power", 0.02 * r, op), hand);
                    e.addModifier(QAttributes.MAX_MANA, mod("staff_resonance_mana", 10 * r, op), hand);
                }
            }
            case ARMOR -> {
                // The cast requires every ARMOR-kind stack to be an ArmorItem.
                ArmorItem armorItem = (ArmorItem) stack.getItem();
                EquipmentSlotGroup slot = EquipmentSlotGroup.bySlot(armorItem.getEquipmentSlot());
                // The armor part name goes into each modifier id so that pieces worn in different
                // slots keep distinct ids.
                String part = armorItem.getType().getName();
                if (charged) e.addModifier(QAttributes.MAX_MANA, mod("armor_mana_" + part, QConfig.get(QConfig.INFUSION_ARMOR_MANA), op), slot);
                // Resonance adds r flat armor points, for example +2 armor at r = 2.
                if (r > 0) e.addModifier(Attributes.ARMOR, mod("armor_resonance_" + part, r, op), slot);
            }
            case TOOL -> {
                // ADD_MULTIPLIED_BASE treats the config value as a fraction of base break speed,
                // so 0.25 means +25%.
                if (charged) e.addModifier(Attributes.BLOCK_BREAK_SPEED, mod("tool_speed", QConfig.get(QConfig.INFUSION_TOOL_SPEED), AttributeModifier.Operation.ADD_MULTIPLIED_BASE), EquipmentSlotGroup.MAINHAND);
            }
        }
    }

    /** Drain a charged staff after the wielder casts. */
    @SubscribeEvent
    public static void onCast(SpellCastEvent.Post e) {
        ItemStack staff = Staffs.active(e.caster());
        // Nothing is drained without an active staff or when the cast spent no mana.
        if (staff.isEmpty() || e.manaSpent() <= 0) return;
        if (Infusion.charged(staff)) {
            // The drain is mana spent times the config ratio, so 20 mana at a ratio of 0.5 removes
            // 10 charge.
            Infusion.drain(staff, (float) (e.manaSpent() * QConfig.get(QConfig.INFUSION_STAFF_DRAIN)));
        }
    }

    /** Cost multiplier for a cast item's infusion (1.0 = unchanged). */
    public static float costFactor(ItemStack stack) {
        // The factors multiply: charged with thrift 0.1 and resonance 2 gives 0.9 × 0.9 = 0.81;
        // resonance 20 or more would reach 0 or below, so the 0.1 floor applies.
        InfusionData d = Infusion.get(stack);
        double f = 1.0;
        if (d.charge() > 0) f *= 1.0 - QConfig.get(QConfig.INFUSION_GEAR_THRIFT);
        f *= 1.0 - 0.05 * d.resonance();
        return (float) Math.max(0.1, f);
    }
}

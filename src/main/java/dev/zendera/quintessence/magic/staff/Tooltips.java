/*
 * Builds the tooltip line for one staff material stat: a signed amount formatted to one decimal
 * place, followed by the stat's name. The name is a fixed translation for ELEMENT_POWER, the
 * attribute's description when the attribute is registered, and otherwise the raw id. Amounts show
 * as percentages for non-ADD_VALUE operations and for quintessence attributes other than max_mana
 * and mana_regen.
 */
package dev.zendera.quintessence.magic.staff;

/**
 * Tooltip lines for a single staff material stat.
 */
final class Tooltips {

    private Tooltips() {}

    /**
     * An attribute id missing from the registry still renders, using its id text as a literal
     * name.
     */
    static net.minecraft.network.chat.MutableComponent stat(StaffMaterial.Stat s) {
        net.minecraft.network.chat.Component name =
                s.attribute().equals(StaffMaterial.ELEMENT_POWER)
                        ? net.minecraft.network.chat.Component.translatable(
                                "quintessence.staff.element_power")
                        : net.minecraft.core.registries.BuiltInRegistries.ATTRIBUTE
                                .getOptional(s.attribute())
                                .map(
                                        a ->
                                                (net.minecraft.network.chat.Component)
                                                        net.minecraft.network.chat.Component
                                                                .translatable(a.getDescriptionId()))
                                .orElse(net.minecraft.network.chat.Component.literal(s.attribute().toString()));
        // non-additive stats and the mod's own attributes show as percent; max mana and
        // mana regen stay flat points
        boolean percent = s.operation() != net.minecraft.world.entity.ai.attributes.AttributeModifier.Operation.ADD_VALUE
                || s.attribute().getNamespace().equals("quintessence")
                && !s.attribute().getPath().equals("max_mana") && !s.attribute().getPath().equals("mana_regen");
        // Because && binds tighter than ||, a non-additive operation always shows as a percentage.
        // For example, 0.15 gives "+15.0%", while a flat 2 gives "+2.0".
        String value =
                percent
                        ? String.format(java.util.Locale.ROOT, "%+.1f%%", s.amount() * 100.0D)
                        : String.format(java.util.Locale.ROOT, "%+.1f", s.amount());
        return net.minecraft.network.chat.Component.literal(value + " ").append(name);
    }
}

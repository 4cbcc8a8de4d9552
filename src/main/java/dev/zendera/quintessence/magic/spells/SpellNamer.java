package dev.zendera.quintessence.magic.spells;

import java.util.List;
import java.util.Map;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;

/**
 * The caster-facing name and description lines of a compiled spell, built
 * from translation keys.
 */
public final class SpellNamer {
    private SpellNamer() {}

    /** Translation key of a form noun. */
    public static String formKey(String form) {
        return "quintessence.namer.form." + form;
    }

    /**
     * The full caster-facing name: the spell's own name, fused with the name
     * of a carried spell when there is one.
     */
    public static Component name(CompiledSpell s) {
        Component own = ownName(s);
        // The fused name nests only the carried spell's own name, so a spell carried by that one
        // is not named.
        return s.carried().isPresent()
                ? Component.translatable("quintessence.namer.fused", own, ownName(s.carried().get()))
                : own;
    }

    private static Component ownName(CompiledSpell s) {
        ResourceLocation id = s.id();
        // Formulas and basic spells show just their own name, with no element or trait.
        if (s.def().isFormula() || s.def().basic()) {
            return Component.translatable("spell." + id.getNamespace() + "." + id.getPath());
        }
        // If the form noun has no translation, the "%s" fallback shows the spell's name instead.
        MutableComponent noun = Component.translatableWithFallback(formKey(s.form()), "%s",
                Component.translatable("spell." + id.getNamespace() + "." + id.getPath()));
        // Overrides the form noun whenever the cast form is the spell's own.
        if (s.form().equals(s.def().form())) {
            // The spell's own form: use the spell's name.
            noun = Component.translatable("spell." + id.getNamespace() + "." + id.getPath());
        }
        MutableComponent out = Component.translatable("quintessence.namer.name",
                noun,
                Component.translatable("quintessence.element." + s.element().getPath() + ".genitive"));
        // A drawn spell's trait is appended in parentheses when it names one.
        if (s.drawn() && showsTrait(s.trait())) {
            out.append(Component.literal(" (")).append(
                    Component.translatable("quintessence.drawing.trait." + s.trait().id()))
                    .append(Component.literal(")"));
        }
        return out;
    }

    /** True for traits that are shown: all but NONE, PAIR and STAR. */
    public static boolean showsTrait(dev.zendera.quintessence.magic.pentagram.Topology.Trait t) {
        return t != dev.zendera.quintessence.magic.pentagram.Topology.Trait.NONE
                && t != dev.zendera.quintessence.magic.pentagram.Topology.Trait.PAIR
                && t != dev.zendera.quintessence.magic.pentagram.Topology.Trait.STAR;
    }

    /** Elements with a touch line in drawn spells' descriptions. */
    private static final java.util.Set<String> TOUCHED = java.util.Set.of(
            "fire", "water", "earth", "air", "aether", "soul", "decay", "lightning");

    /**
     * The caster-facing description lines: damage, cost, cooldown and output
     * per second, then the trait, element touches, a carried spell and runes.
     */
    public static List<Component> description(CompiledSpell s) {
        List<Component> out = new java.util.ArrayList<>();
        double dps = Comparison.perSecond(s);
        out.add(Component.translatable("quintessence.namer.stats",
                String.format(java.util.Locale.ROOT, "%.1f", s.damage(1.0f)),
                Math.round(s.manaCost()),
                String.format(java.util.Locale.ROOT, "%.1f", s.cooldown() / 20.0),
                String.format(java.util.Locale.ROOT, "%.1f", dps)));
        if (s.drawn() && showsTrait(s.trait())) {
            out.add(Component.translatable("quintessence.drawing.trait." + s.trait().id() + ".desc"));
        }
        // A touch line for each listed element whose share reaches 0.35.
        for (Map.Entry<ResourceLocation, Double> w : s.weights().entrySet()) {
            String el = w.getKey().getPath();
            // Matched by path only, so "fire" from any namespace counts. 0.35 is the same share at
            // which SpellHits runs element behaviours.
            if (s.drawn() && TOUCHED.contains(el) && s.effectScale(w.getKey()) >= 0.35) {
                out.add(Component.translatable("quintessence.drawing.touch." + el));
            }
        }
        if (s.carried().isPresent()) {
            out.add(Component.translatable("quintessence.namer.carries",
                    ownName(s.carried().get()),
                    Math.round(dev.zendera.quintessence.core.QConfig.get(
                            dev.zendera.quintessence.core.QConfig.FUSION_POWER) * 100)));
        }
        if (!s.runeIds().isEmpty()) {
            MutableComponent runes = Component.translatable("quintessence.namer.runes");
            for (int i = 0; i < s.runeIds().size(); i++) {
                ResourceLocation r = s.runeIds().get(i);
                // A space goes before the first rune, and commas go between the rest.
                runes.append(Component.literal(i == 0 ? " " : ", "))
                        .append(Component.translatable("rune." + r.getNamespace() + "." + r.getPath()));
            }
            out.add(runes);
        }
        return out;
    }
}

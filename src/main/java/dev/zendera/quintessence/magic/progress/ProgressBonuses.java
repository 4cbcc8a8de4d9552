package dev.zendera.quintessence.magic.progress;

import dev.zendera.quintessence.core.QConfig;
import dev.zendera.quintessence.core.Quintessence;
import dev.zendera.quintessence.magic.elements.Element;
import dev.zendera.quintessence.magic.elements.Elements;
import dev.zendera.quintessence.magic.permanent.Auras;
import dev.zendera.quintessence.magic.permanent.PermanentSpells;
import dev.zendera.quintessence.registry.QAttributes;
import dev.zendera.quintessence.registry.QDatapackRegistries;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;

/**
 * Translates the progression state into live attribute modifiers.
 *
 * <p>Modifiers are transient and prefixed {@code quintessence:progress/}, so any bonus
 * that has since faded is exactly the prefixed modifier that is no longer asked for -
 * swept every recompute, and never touching other modifiers.
 */
public final class ProgressBonuses {
    /**
     * Shared by id() and removeOurs. Changing it means modifiers written under the old prefix are
     * no longer recognised by the sweep.
     */
    private static final String PREFIX = "progress/";

    private ProgressBonuses() {}

    /** One modifier to apply: which attribute, and the transient modifier to add there. */
    private record Bonus(ResourceLocation attribute, AttributeModifier modifier) {}

    /**
     * Recompute all progression modifiers for one player.
     *
     * @param player the player whose attribute modifiers are recalculated
     */
    public static void apply(ServerPlayer player) {
        // The wanted list is built first. The sweep below then removes every progress modifier on
        // last pass's attributes before the new ones are written.
        List<Bonus> wanted = collect(player);
        Progress p = Progression.of(player);
        // Sweep: drop every progression modifier we touched last time, then write the wanted
        // set -> a bonus that faded to zero simply has no `wanted` entry, so it's gone.
        for (ResourceLocation a : p.touchedAttributes()) {
            // An id no longer in the registry, or an attribute the player lacks, is skipped.
            // removeOurs clears all prefixed modifiers on that attribute, not only the ones
            // listed.
            BuiltInRegistries.ATTRIBUTE.getHolder(a).map(player::getAttribute).ifPresent(ProgressBonuses::removeOurs);
        }
        p.touchedAttributes().clear();
        for (Bonus b : wanted) {
            // Recorded before the registry check, so an unregistered attribute stays in touched
            // and is looked up again next pass.
            p.touchedAttributes().add(b.attribute());
            Optional<Holder.Reference<Attribute>> attr = BuiltInRegistries.ATTRIBUTE.getHolder(b.attribute());
            if (attr.isEmpty()) continue; // an attribute that isn't registered
            AttributeInstance inst = player.getAttribute(attr.get());
            // Same-id modifiers are replaced rather than stacked. Transient modifiers are not
            // saved with the player, which is why they are rebuilt every pass.
            if (inst != null) inst.addOrUpdateTransientModifier(b.modifier());
        }
    }

    /** Remove every {@code quintessence:progress/*} modifier (the transient, re-applied kind). */
    private static void removeOurs(AttributeInstance inst) {
        // Iterates a copy because removeModifier changes the collection being walked.
        for (AttributeModifier m : List.copyOf(inst.getModifiers())) {
            if (m.id().getNamespace().equals("quintessence") && m.id().getPath().startsWith(PREFIX))
                inst.removeModifier(m.id());
        }
    }

    /** Everything the player's live state asks for, as (attribute, modifier) pairs. */
    private static List<Bonus> collect(ServerPlayer player) {
        List<Bonus> out = new ArrayList<>();
        Progress p = Progression.of(player);
        var access = player.server.registryAccess();
        Registry<Element> elements = Elements.registry(access);

        // Essence Affinity: one power modifier per chosen element, scaled by the AFFINITY_POWER rate.
        for (ResourceLocation e : p.affinity().chosen()) {
            Element el = elements.get(e);
            double s = Affinities.strength(p, e);
            // Unknown elements, elements with no power attribute and non-positive strengths add
            // nothing.
            if (el == null || s <= 0 || el.powerAttribute().isEmpty()) continue;
            out.add(new Bonus(el.powerAttribute().get(),
                new AttributeModifier(id("affinity/" + e.getPath()), s * QConfig.get(QConfig.AFFINITY_POWER),
                    AttributeModifier.Operation.ADD_VALUE)));
        }

        // The worn title: its datapack-defined bonus, if the def exists.
        p.title().ifPresent(t -> {
            TitleDef def = access.registryOrThrow(QDatapackRegistries.TITLE).get(t);
            if (def != null) addAll(out, "title/" + t.getPath(), def.bonus());
        });

        // Owned perk cards whose path requirement is met project their modifiers;
        // a keystone projects only while equipped.
        Registry<PerkCard> cards = access.registryOrThrow(QDatapackRegistries.PERK_CARD);
        for (ResourceLocation c : p.cards()) {
            PerkCard card = cards.get(c);
            if (card == null) continue;
            boolean keystone = card.tree().kind() == PerkCard.Kind.KEYSTONE;
            // The path requirement applies to every card; a keystone must also be equipped.
            if (!card.pathMet(player)) continue;
            if (keystone && !p.equipped().contains(c)) continue;
            addAll(out, "card/" + c.getPath(), card.modifiers());
        }

        // Per-element auras: each active aura maps to one small attribute nudge.
        for (String el : QAttributes.BASE_ELEMENTS) {
            if (!PermanentSpells.active(player, Auras.id(el))) continue;
            switch (el) {
                case "fire" -> out.add(new Bonus(Quintessence.id("fire_power"), new AttributeModifier(id("aura/fire"), 0.10, AttributeModifier.Operation.ADD_VALUE)));
                case "water" -> out.add(new Bonus(Quintessence.id("mana_regen"), new AttributeModifier(id("aura/water"), 1.0, AttributeModifier.Operation.ADD_VALUE)));
                case "earth" -> out.add(new Bonus(Quintessence.id("earth_resist"), new AttributeModifier(id("aura/earth"), 0.10, AttributeModifier.Operation.ADD_VALUE)));
                case "air" -> out.add(new Bonus(Quintessence.id("cast_speed"), new AttributeModifier(id("aura/air"), 0.10, AttributeModifier.Operation.ADD_VALUE)));
                // Any base element other than the four named ones lands on spell_power under the
                // id aura/aether.
                default -> out.add(new Bonus(Quintessence.id("spell_power"), new AttributeModifier(id("aura/aether"), 0.08, AttributeModifier.Operation.ADD_VALUE)));
            }
        }

        // Path training: steps from owned cards on the pinned path feed its lead attribute
        // (or every base element's resist).
        p.pathFocus().ifPresent(name -> {
            PerkCard.Path path = Arrays.stream(PerkCard.Path.values())
                .filter(x -> x.getSerializedName().equals(name)).findFirst().orElse(PerkCard.Path.NONE);
            // A stored name matching no Path value falls back to NONE and adds nothing.
            if (path == PerkCard.Path.NONE) return;
            int owned = 0;
            for (ResourceLocation c : p.cards()) {
                PerkCard card = cards.get(c);
                // Counts every owned card on the path, whether or not its own requirement is met
                // or it is equipped.
                if (card != null && card.tree().path() == path) owned++;
            }
            int steps = TreeMath.pathSteps(owned, QConfig.get(QConfig.PATH_STEP));
            if (steps == 0) return;
            // Linear in steps. Example: PATH_BONUS 0.02 with 3 steps gives 0.06.
            double each = QConfig.get(QConfig.PATH_BONUS) * steps;
            // RESIST adds the full amount to each base element's resist, one id per element.
            if (path == PerkCard.Path.RESIST) {
                for (String e : QAttributes.BASE_ELEMENTS)
                    out.add(new Bonus(Quintessence.id(e + "_resist"),
                        new AttributeModifier(id("path/" + e), each, AttributeModifier.Operation.ADD_VALUE)));
            } else {
                PathBonus.lead(path).ifPresent(a ->
                    out.add(new Bonus(a, new AttributeModifier(id("path/" + path.getSerializedName()), each,
                        AttributeModifier.Operation.ADD_VALUE))));
            }
        });

        return out;
    }

    /** Expand a list of declarative {@link ModifierSpec}s into concrete transient modifiers
     *  under {@code path}, each with a stable per-index id (so the sweep-and-reapply is stable). */
    private static void addAll(List<Bonus> out, String path, List<ModifierSpec> specs) {
        // Ids depend on list position. Reordering specs only renames modifiers, since the sweep
        // removes all of them each pass.
        for (int i = 0; i < specs.size(); i++) {
            ModifierSpec s = specs.get(i);
            out.add(new Bonus(s.attribute(), new AttributeModifier(id(path + "/" + i), s.amount(), s.operation())));
        }
    }

    /**
     * Build a progression-namespaced modifier id ({@code quintessence:progress/<path>}),
     * the prefix the sweep keys on.
     *
     * @param path the per-source path appended under {@code progress/}
     * @return the resource location for that modifier
     */
    private static ResourceLocation id(String path) {
        return Quintessence.id(PREFIX + path);
    }
}

/*
 * Builds the set of classification tags for a spell. of starts from the fixed tags of its form and
 * adds one tag for a known intent. It then adds a channel tag and the element name, and applies
 * the extra tags in order. Tags keep insertion order and appear once. forms lists each form that
 * has an entry in the form table.
 */
package dev.zendera.quintessence.magic.spells;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** Spell classification tags, derived from form, intent, channelling, element and extra tags. */
public final class SpellTags {
    /**
     * Forms absent here contribute no tags; Map.ofEntries throws on duplicate keys when the class
     * loads, so each form has exactly one entry.
     */
    private static final Map<String, List<String>> BY_FORM = Map.ofEntries(
            Map.entry("projectile", List.of("projectile")),
            Map.entry("burst", List.of("area")),
            Map.entry("cone", List.of("area")),
            Map.entry("spike", List.of("area")),
            Map.entry("zone", List.of("area")),
            Map.entry("trap", List.of("area", "trap")),
            Map.entry("wall", List.of("area")),
            Map.entry("leap", List.of("area", "movement")),
            Map.entry("ray", List.of("beam")),
            Map.entry("self", List.of("self")),
            // necromancy
            Map.entry("raise", List.of("summon", "necromancy")),
            Map.entry("call_dead", List.of("summon", "necromancy")),
            Map.entry("bind", List.of("necromancy")),
            Map.entry("harvest", List.of("area", "necromancy")),
            Map.entry("drain", List.of("beam", "necromancy")),
            Map.entry("fear", List.of("control", "necromancy")),
            Map.entry("bone_shield", List.of("shield", "necromancy")),
            Map.entry("ossuary", List.of("area", "control", "necromancy")),
            // movement
            Map.entry("fly", List.of("movement")),
            Map.entry("blink", List.of("movement")),
            Map.entry("rift_step", List.of("movement")),
            Map.entry("recall", List.of("movement")),
            Map.entry("portal", List.of("movement")),
            Map.entry("doorway", List.of("movement")),
            Map.entry("far_gate", List.of("movement")),
            Map.entry("grapple", List.of("movement")),
            Map.entry("last_judgement", List.of("area", "unique")),
            Map.entry("spell_mirror", List.of("shield", "unique")),
            Map.entry("sanctum", List.of("shield", "unique")),
            Map.entry("weather_rite", List.of("unique")),
            Map.entry("black_hole", List.of("area", "control", "unique")),
            Map.entry("gravity_well", List.of("area", "control", "unique")),
            Map.entry("eclipse", List.of("area", "unique")),
            Map.entry("stasis", List.of("control", "unique")),
            Map.entry("rewind", List.of("unique")),
            Map.entry("seedburst", List.of("area", "utility")),
            Map.entry("devour", List.of("utility", "unique")),
            Map.entry("light_bridge", List.of("movement", "channel")),
            Map.entry("tether", List.of("control")),
            Map.entry("hearthfire", List.of("area")),
            Map.entry("bell", List.of("area", "control")),
            Map.entry("holy_grove", List.of("area", "heal")),
            Map.entry("arc_turret", List.of("summon")),
            Map.entry("hybrid_bloom", List.of("area", "heal", "hybrid")),
            Map.entry("hybrid_construct", List.of("summon", "hybrid")),
            Map.entry("hybrid_overdrive", List.of("self", "hybrid")));

    private SpellTags() {}

    public static Set<String> of(String form, String intent, boolean channelled, String element,
            List<String> extra) {
        // LinkedHashSet keeps the form's tags first and drops repeats, so bone_shield with intent
        // "protection" still yields a single "shield".
        Set<String> out = new LinkedHashSet<>(BY_FORM.getOrDefault(form, List.of()));
        // intent must not be null, since a switch on a null String throws NullPointerException;
        // unknown intents add nothing.
        switch (intent) {
            case "protection" -> out.add("shield");
            case "support" -> out.add("heal");
            case "control" -> out.add("control");
            case "attack" -> out.add("attack");
            case "transport" -> out.add("movement");
            case "utility" -> out.add("utility");
            default -> {}
        }
        if (channelled) out.add("channel");
        // The element string itself becomes a tag; null or empty adds none.
        if (element != null && !element.isEmpty()) out.add(element);
        // An extra tag starting with "-" removes that tag instead of adding it.
        for (String t : extra == null ? List.<String>of() : extra) {
            // Extras apply in order, so a removal can drop a tag from any earlier step or earlier
            // extra. Example: of("trap", "attack", false, "fire", List.of("-trap", "hidden"))
            // gives [area, attack, fire, hidden].
            if (t.startsWith("-")) out.remove(t.substring(1));
            else out.add(t);
        }
        // Each call returns a fresh mutable set.
        return out;
    }

    public static List<String> forms() {
        // Map.ofEntries has no fixed iteration order, so the order of this list is not stable;
        // each call returns a new mutable copy.
        return new ArrayList<>(BY_FORM.keySet());
    }
}

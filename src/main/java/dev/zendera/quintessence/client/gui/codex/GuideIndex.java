/*
 * Defines the guide's reading order as fixed categories of topic ids and flattens them into one
 * list. That list drives both category lookup and previous/next stepping. Because stepping walks
 * the flattened list, moving past the last topic of one category leads into the first topic of the
 * next, and stepping stops only at the two ends of the whole guide.
 */
package dev.zendera.quintessence.client.gui.codex;

import java.util.List;
import java.util.Optional;

/** Where each page sits in the Library's walking order, and with which neighbours. */
public final class GuideIndex {
    /**
     * A category id with its topic ids in reading order.
     */
    public record Category(String id, List<String> topics) {
    }

    /** Guide topics grouped into categories, in reading order. */
    public static final List<Category> CATEGORIES = List.of(
            new Category("start", List.of("start", "intro", "controls", "mana", "pentagram",
                    "words", "start_elements", "basic_spells", "casting", "troubleshooting")),
            new Category("magic", List.of("procedural", "drawn_traits", "scrolls", "runes", "focus", "elements",
                    "reactions", "hexes", "necromancy", "morph", "digging", "blood_pact",
                    "scriptorium", "sharing", "library", "fusion", "lab", "sanctum")),
            new Category("gear", List.of("staffs", "holster", "chronicle", "manasteel", "anvils",
                    "cells", "infusion", "astralite", "paxels", "robes", "steam", "conjured")),
            new Category("growth", List.of("paths", "natural_path", "blood_path", "technical_path",
                    "mastery", "affinity", "hunter", "challenges", "titles", "shop", "keystones",
                    "tree_focus", "shape_stats", "traits", "permanent_spells", "arcane_magnet",
                    "auras", "builds")),
            new Category("travel", List.of("travel", "teleports", "frames", "gates",
                    "pocket", "bag", "wings", "flight", "grapple")),
            new Category("world", List.of("nemeses", "rifts", "weather", "wellspring",
                    "duels", "familiar", "dummy", "merchant", "ranking",
                    "ally_protection", "weather_rite", "cozy", "cozy_lights", "cozy_time", "cozy_scents",
                    "cozy_dayglow", "cozy_chandeliers", "cozy_sky_lanterns", "cozy_windows",
                    "keystone", "control", "taming", "motes")),
            new Category("ui", List.of("spells_tab", "looks", "effects", "sounds",
                    "statuses", "integrations", "irons_mana"))
    );

    /**
     * Topics are joined in category order, so "troubleshooting", the last start topic, is followed
     * by "procedural".
     */
    public static final List<String> TOPICS =
            CATEGORIES.stream().flatMap(c -> c.topics().stream()).toList();

    private GuideIndex() {
    }

    /**
     * Returns the first category whose list holds the topic, or empty for an unknown topic.
     */
    public static Optional<Category> categoryOf(String topic) {
        return CATEGORIES.stream().filter(c -> c.topics().contains(topic)).findFirst();
    }

    /** The neighbouring topic one step away, if there is one. */
    public static Optional<String> neighbour(String topic, int step) {
        // indexOf returns the first occurrence, or -1 when the topic is not listed.
        int at = TOPICS.indexOf(topic);
        // An unknown topic stays at -1, so it yields empty for any step.
        int i = at < 0 ? -1 : at + step;
        // Example: "start" with step -1 reaches -1 and returns empty, while "troubleshooting" at
        // index 9 with step 1 reaches index 10, "procedural".
        return i >= 0 && i < TOPICS.size() ? Optional.of(TOPICS.get(i)) : Optional.empty();
    }
}

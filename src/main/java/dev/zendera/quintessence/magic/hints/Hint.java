package dev.zendera.quintessence.magic.hints;

import java.util.Locale;

/**
 * The tips shown to a player along the way. Each one is offered at a
 * fitting moment and shown once.
 */
public enum Hint {
    WELCOME("start"),
    CHOOSE_PATH("start"),
    CODEX_KEY("controls"),
    MANA_BAR("mana"),
    FIRST_INSCRIBE("pentagram"),
    FIRST_CAST("casting"),
    LOW_MANA("mana"),
    LIBRARY("library"),
    SETS("pentagram"),
    FIRST_RITE("paths"),
    FIRST_HYBRID("elements"),
    BLOOD_PACT("blood_pact"),
    WELLSPRING("wellspring");

    /** The topic this tip belongs to. */
    private final String topic;

    Hint(String topic) {
        this.topic = topic;
    }

    /** The persistent key — the lowercase name. */
    public String id() {
        // Locale.ROOT keeps the id the same on every server locale. This id is what gets saved, so
        // renaming a constant changes its key.
        return name().toLowerCase(Locale.ROOT);
    }

    public String topic() {
        return topic;
    }

    public String textKey() {
        return "quintessence.tip." + id();
    }

    /**
     * Returns null for any id that no constant produces, so callers must check.
     */
    public static Hint byId(String id) {
        for (Hint h : values()) {
            if (h.id().equals(id)) {
                return h;
            }
        }
        return null;
    }
}

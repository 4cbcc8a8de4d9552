package dev.zendera.quintessence.client.gui.codex;

import java.util.Locale;

/** The suggested next step, derived from the player's progress state. */
public final class NextStep {

    public record State(boolean awakened, boolean inscribed, boolean cast, boolean hybrid, boolean rune, boolean points) {}

    /**
     * key() lowercases the constant name, e.g. CHOOSE_PATH gives "quintessence.next.choose_path",
     * so renaming a constant changes its translation key.
     */
    public enum Step {
        CHOOSE_PATH("path"),
        INSCRIBE("grimoire"),
        CAST("grimoire"),
        HYBRID("grimoire"),
        RUNE("spells"),
        POINTS("shop"),
        NONE("");

        private final String tab;

        Step(String tab) { this.tab = tab; }

        /** Tab id to open; empty means this step has nowhere to point. */
        public String tab() { return this.tab; }

        /** Translation key describing this step. */
        public String key() { return "quintessence.next." + this.name().toLowerCase(Locale.ROOT); }
    }

    private NextStep() {}

    /** Pick the earliest step the player hasn't taken — the list climbs in order. */
    public static Step of(State s) {
        if (!s.awakened()) return Step.CHOOSE_PATH;
        if (!s.inscribed()) return Step.INSCRIBE;
        if (!s.cast()) return Step.CAST;
        if (!s.hybrid()) return Step.HYBRID;
        if (!s.rune()) return Step.RUNE;
        // The only step suggested when its flag is true; it is reached only after every earlier
        // step is done.
        if (s.points()) return Step.POINTS;
        return Step.NONE;
    }
}

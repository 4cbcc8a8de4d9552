package dev.zendera.quintessence.magic.gate;

import java.util.Locale;

/**
 * Why a gate is or is not passable. Each reason maps to a translation key, and {@code good}
 * says whether it is a working state.
 */
public enum GateReason {
    OPEN,
    LANDING,
    /** Gates are turned off in the config. */
    CONFIG_OFF,
    /** This gate is switched off. */
    OFF,
    /** A key is missing or does not fit. */
    NO_KEY,
    /** The frame is not complete. */
    FRAME,
    /** There is no destination. */
    NO_TARGET,
    /** Both ends are in the same dimension. */
    SAME_DIMENSION,
    /** There is no place to land. */
    NO_LANDING,
    /** Not enough mana. */
    NO_MANA;

    /**
     * For example, NO_MANA gives "quintessence.frame.reason.no_mana", so renaming a constant
     * changes its key. Locale.ROOT keeps the lowercase form from depending on the server's locale.
     */
    public String key() {
        return "quintessence.frame.reason." + name().toLowerCase(Locale.ROOT);
    }

    /**
     * Only these two reasons count as working.
     */
    public boolean good() {
        return this == OPEN || this == LANDING;
    }
}

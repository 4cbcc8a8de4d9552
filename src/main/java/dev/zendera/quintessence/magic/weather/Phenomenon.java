package dev.zendera.quintessence.magic.weather;

import org.jetbrains.annotations.Nullable;

/**
 * The weather phenomena: each has an id, whether it is a precipitation kind,
 * and a display color.
 */
public enum Phenomenon {
    MAGIC_STORM("magic_storm", true, 0xB48CFF),
    BLIZZARD("blizzard", true, 0xDDEEFF),
    FOG("fog", false, 0xB8C2C8),
    METEOR_SHOWER("meteor_shower", false, 0xFFA04A),
    AURORA("aurora", false, 0x6CFFB8),
    BLOOD_MOON("blood_moon", false, 0xC0182A),
    LEY_SURGE("ley_surge", false, 0x8A6CFF),
    FIREFLY_NIGHT("firefly_night", false, 0xD8F070);

    private final String id;
    private final boolean precip;
    private final int color;

    Phenomenon(String id, boolean precip, int color) {
        this.id = id;
        this.precip = precip;
        this.color = color;
    }

    public String id() { return id; }
    public boolean precip() { return precip; }
    public int color() { return color; }

    /** Phenomena that belong to the night. */
    public boolean night() {
        return this == METEOR_SHOWER || this == AURORA || this == BLOOD_MOON || this == FIREFLY_NIGHT;
    }

    /** Phenomena that belong to the day. */
    public boolean day() {
        return this == LEY_SURGE;
    }

    /** Whether this phenomenon fits the given light level. */
    public boolean fitsTime(boolean daylight) {
        // Night kinds need darkness, LEY_SURGE needs daylight, the rest fit either.
        return night() ? !daylight : !day() || daylight;
    }

    /** The translation key of this phenomenon's name. */
    public String translationKey() {
        return "quintessence.phenomenon." + id;
    }

    /** Per-phenomenon salt so the same beat rolls differently for different hazards. */
    long salt() {
        // Derived from the id's hash, so renaming an id changes every roll for that phenomenon.
        // The int hash is widened and the product wraps in long.
        return Rolls.mix(id.hashCode() * 0x2545F4914F6CDD1DL);
    }

    @Nullable
    public static Phenomenon byId(String id) {
        // Unknown ids give null; callers must check.
        for (var p : values()) if (p.id.equals(id)) return p;
        return null;
    }
}

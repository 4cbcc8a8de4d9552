package dev.zendera.quintessence.magic.pocket;

/** Purely functional landscape catalogue — names and cycle arithmetic. */
public final class Landscapes {

    private Landscapes() {}

    /** Browsable names, in cycle order. */
    public static final String[] NAMES = {"ocean", "mountains", "forest", "night"};

    /** Layer keys, sky first. */
    public static final String[] LAYERS = {"sky", "far", "near"};

    public static int count() {
        return NAMES.length;
    }

    /** The next index, forward or in reverse, wrapping at both ends —
     *  floorMod folds -1 to the last entry. */
    public static int next(int index, boolean reverse) {
        int n = NAMES.length;
        // Worked example with the four names: index 0 in reverse gives floorMod(-1, 4) = 3
        // ("night"), and index 3 forward gives floorMod(4, 4) = 0 ("ocean").
        return Math.floorMod(index + (reverse ? -1 : 1), n);
    }

    /** The name at an index; anything out of range falls back to the first. */
    public static String name(int index) {
        // Negative or too large indices never throw here, they read as "ocean".
        return NAMES[index >= 0 && index < NAMES.length ? index : 0];
    }
}

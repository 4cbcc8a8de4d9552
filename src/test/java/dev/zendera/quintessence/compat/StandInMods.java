package dev.zendera.quintessence.compat;

/** Names other mods in {@code stand-in.mods} for a compat test, and sets the property back after it. */
final class StandInMods {
    private StandInMods() {}

    private static final String BEFORE = System.getProperty("stand-in.mods");

    /** Adds {@code mods} (comma separated) to the mods named before the tests. */
    static void with(String mods) {
        System.setProperty("stand-in.mods", BEFORE == null || BEFORE.isBlank() ? mods : BEFORE + "," + mods);
    }

    /** Names again just the mods named before the tests. */
    static void restore() {
        if (BEFORE == null) System.clearProperty("stand-in.mods");
        else System.setProperty("stand-in.mods", BEFORE);
    }
}

package dev.zendera.quintessence.magic.spells;

import java.util.List;
import java.util.Optional;

/**
 * Pure helpers for shapes in which only some vertices carry an effect: counting
 * them, finding a lone one, and capping mana read at a lone point.
 */
public final class LonePoint {

    private LonePoint() {
    }

    /** How many of the shape's vertices carry an effect. */
    public static int filled(List<? extends Optional<?>> vertices) {
        int n = 0;
        for (Optional<?> v : vertices) {
            if (v.isPresent()) n++;
        }
        return n;
    }

    /**
     * The index of the single carrying vertex, or {@code -1} when there are
     * none or several.
     */
    public static int only(List<? extends Optional<?>> vertices) {
        int at = -1;
        for (int i = 0; i < vertices.size(); i++) {
            if (vertices.get(i).isEmpty()) continue;
            // A second carrying vertex makes the answer -1 at once.
            if (at >= 0) return -1;
            at = i;
        }
        return at;
    }

    /**
     * With exactly one filled point, a {@code cap} above zero limits the mana
     * to that figure; zero or less lets the mana through. Once two points
     * carry, the mana is left alone.
     */
    public static float capMana(float mana, int filledPoints, double cap) {
        // Example: mana 12 with one point and cap 8 gives 8; cap 0 or two points leave 12.
        if (cap <= 0 || filledPoints != 1) return mana;
        return Math.min(mana, (float) cap);
    }
}

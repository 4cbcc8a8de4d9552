package dev.zendera.quintessence.magic.cozy;

import java.util.ArrayList;
import java.util.List;

/**
 * Where an orb chandelier's light lives: pure, the cells below an orb, each
 * with the level it shines at. The column under the orb is always lit; the
 * grand kind also lights the eight cells around the first one down.
 * Emission tapers by one level per cell down.
 */
public final class ChandelierCells {
    public record Cell(int dx, int down, int dz, int level) {}

    private ChandelierCells() {}

    /**
     * @param grand light the full 3x3 ring on the first layer or just below the orb
     * @param depth how many cells to shed light downward
     * @param emission the orb's light level; each cell down is one level dimmer
     */
    public static List<Cell> of(boolean grand, int depth, int emission) {
        List<Cell> out = new ArrayList<>();
        // A depth of zero or less yields an empty list. Each layer's column cell comes before its
        // ring.
        for (int down = 1; down <= depth; down++) {
            // Clamped to 0..15. Emission 15 over depth 4 gives 15, 14, 13, 12. Emission 2 reaches
            // 0 on the third cell down.
            int level = Math.max(0, Math.min(15, emission - (down - 1)));
            out.add(new Cell(0, down, 0, level));
            // The ring is only on the first layer, so grand adds exactly eight cells, all at that
            // layer's level.
            if (grand && down == 1) {
                for (int dx = -1; dx <= 1; dx++) {
                    for (int dz = -1; dz <= 1; dz++) {
                        if (dx != 0 || dz != 0) {
                            out.add(new Cell(dx, down, dz, level));
                        }
                    }
                }
            }
        }
        return out;
    }
}

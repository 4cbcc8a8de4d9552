package dev.zendera.quintessence.magic.spells;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Scaling a spell's full radius by its charge, and the disc of block offsets
 * such a radius covers.
 */
public final class SpellRadius {
    private SpellRadius() {}

    /**
     * The effective radius for the given charge (clamped 0..1): linear up to the
     * full radius, never below 1.
     */
    public static double of(double fullRadius, double charge) {
        // Out-of-range charge is clamped rather than rejected.
        double c = Math.max(0, Math.min(1, charge));
        // Full 6 at charge 0.25 gives 1.5; any full radius below 1 still gives 1.
        return Math.max(1, Math.min(fullRadius, fullRadius * c));
    }

    /**
     * Horizontal-disc integer offsets: `{dx, dy, dz}` with `dx² + dz² ≤ radius²`,
     * `dy` running `-below..+above`. Sorted nearest-first and capped at `cap`.
     */
    public static List<int[]> discOffsets(double radius, int below, int above, int cap) {
        List<int[]> out = new ArrayList<>();
        int r = (int) Math.ceil(radius);
        for (int x = -r; x <= r; x++)
            for (int z = -r; z <= r; z++) {
                if (x * x + z * z > radius * radius) continue;
                for (int dy = -below; dy <= above; dy++) out.add(new int[] {x, dy, z});
            }
        // dy² weighs four times, so one block up or down ranks like two blocks across.
        out.sort(Comparator.comparingInt(o -> o[0] * o[0] + o[1] * o[1] * 4
                + o[2] * o[2])); // vertical distance counts double
        // The kept head is copied out of the sorted list.
        return out.size() > cap ? new ArrayList<>(out.subList(0, cap)) : out;
    }
}

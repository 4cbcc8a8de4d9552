package dev.zendera.quintessence.magic.spells;

/**
 * Pure decision logic for the spell slots: which area a slot index belongs
 * to, how the selection follows a move, where the selection falls back, and
 * how many castable and storage slots there are. No Minecraft types.
 */
public final class SlotMove {
    private SlotMove() {}

    /** True only for a slot index below the live castable count. */
    public static boolean castable(int index, int castableSlots) {
        return index >= 0 && index < castableSlots;
    }

    /** True only for a slot in the storage range (castable <= index < total). */
    public static boolean storage(int index, int castableSlots, int total) {
        // An index equal to castableSlots is the first storage slot; a negative index is in
        // neither range.
        return index >= castableSlots && index < total;
    }

    /**
     * The selection follows a swap of slots {@code a} and {@code b}: a selected
     * slot swaps along, any other selection stays.
     */
    public static int followSelected(int selected, int a, int b) {
        // When a equals b the selection is unchanged.
        if (selected == a) return b;
        if (selected == b) return a;
        return selected;
    }

    /** A selection that no longer names a castable slot falls back to the first one. */
    public static int castableSelected(int selected, int castableSlots) {
        // e.g. selection 5 with 4 castable slots falls back to 0.
        return castable(selected, castableSlots) ? selected : 0;
    }

    /** The castable slot count: never below one (slot 0 always casts) and never
     *  above what the wheel can bind. */
    public static int castableCount(int configuredSlots, int wheelSlots) {
        // e.g. configured 0 with 8 wheel slots gives 1, configured 12 gives 8.
        return Math.max(1, Math.min(wheelSlots, configuredSlots));
    }

    /**
     * The storage slot count: the base count plus any non-negative extra,
     * kept inside the slots left above the castable ones within {@code maxSlots}.
     */
    public static int storageCount(int castableSlots, int base, int extra, int maxSlots) {
        // e.g. 4 castable, base 6, extra -3, max 12 gives 6; with 10 castable the same values give
        // 2.
        return Math.max(0, Math.min(maxSlots - castableSlots, base + Math.max(0, extra)));
    }
}

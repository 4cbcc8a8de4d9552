// Stand-in for Minecraft's ByIdMap: plain, written from this mod's calls.
package net.minecraft.util;

import java.util.function.IntFunction;
import java.util.function.ToIntFunction;

public final class ByIdMap {
    private ByIdMap() {
    }

    public static <T> IntFunction<T> continuous(ToIntFunction<T> idGetter, T[] values, OutOfBoundsStrategy strategy) {
        Object[] byId = new Object[values.length];
        // Gaps in the ids stay null here, whereas Minecraft throws when an id in range has no
        // value.
        for (T v : values) byId[idGetter.applyAsInt(v)] = v;
        @SuppressWarnings("unchecked")
        T[] sorted = (T[]) byId;
        return id -> {
            if (id >= 0 && id < sorted.length) return sorted[id];
            return switch (strategy) {
                case ZERO -> sorted[0];
                case WRAP -> sorted[Math.floorMod(id, sorted.length)];
                case CLAMP -> sorted[id < 0 ? 0 : sorted.length - 1];
            };
        };
    }

    public enum OutOfBoundsStrategy { ZERO, WRAP, CLAMP }
}

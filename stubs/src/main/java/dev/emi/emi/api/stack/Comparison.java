// Stand-in for EMI's Comparison: plain, written from this mod's calls.
package dev.emi.emi.api.stack;

import java.util.Objects;
import java.util.function.Function;

/** Two stacks of one item count as the same entry when the compared data is equal. */
public final class Comparison {
    private final Function<EmiStack, Object> data;

    private Comparison(Function<EmiStack, Object> data) {
        this.data = data;
    }

    public static Comparison compareData(Function<EmiStack, Object> data) {
        return new Comparison(data);
    }

    public boolean areEqual(EmiStack a, EmiStack b) {
        return Objects.equals(data.apply(a), data.apply(b));
    }
}

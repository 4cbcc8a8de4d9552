// Stand-in for EMI's Comparison: plain, written from this mod's calls.
package dev.emi.emi.api.stack;

import java.util.function.Function;

/** How EMI tells two stacks of one item apart (by the given data); nothing here compares stacks. */
public final class Comparison {
    private Comparison() {
    }

    public static Comparison compareData(Function<EmiStack, Object> data) {
        return new Comparison();
    }
}

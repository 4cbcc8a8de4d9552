// Stand-in for DataFixerUpper's Applicative: plain, written from this mod's calls.
package com.mojang.datafixers.kinds;

import java.util.List;
import java.util.function.Function;

/** Combines several boxed values into one through a function of their contents. */
public interface Applicative<F extends K1, Mu extends Applicative.Mu> {
    interface Mu extends K1 {
    }

    <A> App<F, A> point(A value);

    <R> App<F, R> combine(List<? extends App<F, ?>> parts, Function<Object[], R> function);
}

// Stand-in for DataFixerUpper's App: plain, written from this mod's calls.
package com.mojang.datafixers.kinds;

/** A value of type F applied to A. */
public interface App<F extends K1, A> {
}

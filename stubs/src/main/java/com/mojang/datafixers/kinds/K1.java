// Stand-in for DataFixerUpper's K1: plain, written from this mod's calls.
package com.mojang.datafixers.kinds;

/** Marker for a type constructor with one parameter. */
public interface K1 {
}

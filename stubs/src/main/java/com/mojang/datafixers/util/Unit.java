// Stand-in for DataFixerUpper's Unit: plain, written from this mod's calls.
package com.mojang.datafixers.util;

public enum Unit {
    INSTANCE
}

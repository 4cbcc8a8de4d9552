// Stand-in for Brigadier's Message: plain, written from this mod's calls.
package com.mojang.brigadier;

public interface Message {
    String getString();
}

// Stand-in for Brigadier's CommandExceptionType: plain, written from this mod's calls.
package com.mojang.brigadier.exceptions;

public interface CommandExceptionType {
}

// Stand-in for Minecraft's DefaultedRegistry: plain, written from this mod's calls.
package net.minecraft.core;

public interface DefaultedRegistry<T> extends Registry<T> {
}

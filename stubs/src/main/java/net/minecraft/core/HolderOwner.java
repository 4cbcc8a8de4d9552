// Stand-in for Minecraft's HolderOwner: plain, written from this mod's calls.
package net.minecraft.core;

public interface HolderOwner<T> {
}

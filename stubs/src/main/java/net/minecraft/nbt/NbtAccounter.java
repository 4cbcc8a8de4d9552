// Stand-in for Minecraft's NbtAccounter: plain, written from this mod's calls.
package net.minecraft.nbt;

/** Size limit for reading NBT; the stand-in does not count. */
public class NbtAccounter {
    public static NbtAccounter unlimitedHeap() {
        return new NbtAccounter();
    }
}

// Stand-in for Minecraft's Clearable: plain, written from this mod's calls.
package net.minecraft.world;

public interface Clearable {
    void clearContent();
}

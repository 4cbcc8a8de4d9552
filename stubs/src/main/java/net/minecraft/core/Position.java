// Stand-in for Minecraft's Position: plain, written from this mod's calls.
package net.minecraft.core;

public interface Position {
    double x();

    double y();

    double z();
}

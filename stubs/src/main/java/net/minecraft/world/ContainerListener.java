// Stand-in for Minecraft's ContainerListener: plain, written from this mod's calls.
package net.minecraft.world;

public interface ContainerListener {
    void containerChanged(Container container);
}

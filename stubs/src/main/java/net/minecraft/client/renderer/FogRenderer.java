// Stand-in for Minecraft's FogRenderer: plain, written from this mod's calls.
package net.minecraft.client.renderer;

public class FogRenderer {
    public enum FogMode { FOG_SKY, FOG_TERRAIN }
}

// Stand-in for Minecraft's FogType: plain, written from this mod's calls.
package net.minecraft.world.level.material;

public enum FogType {
    LAVA,
    WATER,
    POWDER_SNOW,
    NONE
}

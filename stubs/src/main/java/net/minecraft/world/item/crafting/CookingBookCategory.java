// Stand-in for Minecraft's CookingBookCategory: plain, written from this mod's calls.
package net.minecraft.world.item.crafting;

public enum CookingBookCategory {
    FOOD, BLOCKS, MISC
}

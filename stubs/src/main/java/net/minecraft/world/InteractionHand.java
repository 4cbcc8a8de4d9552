// Stand-in for Minecraft's InteractionHand: plain, written from this mod's calls.
package net.minecraft.world;

public enum InteractionHand {
    MAIN_HAND,
    OFF_HAND
}

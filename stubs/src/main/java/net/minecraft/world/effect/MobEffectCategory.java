// Stand-in for Minecraft's MobEffectCategory: plain, written from this mod's calls.
package net.minecraft.world.effect;

public enum MobEffectCategory {
    BENEFICIAL,
    HARMFUL,
    NEUTRAL
}

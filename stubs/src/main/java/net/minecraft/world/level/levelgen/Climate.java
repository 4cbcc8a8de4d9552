// Stand-in for Minecraft's Climate: plain, written from this mod's calls.
package net.minecraft.world.level.levelgen;

public final class Climate {
    private Climate() {
    }

    /** Samples nothing: there is no noise here. */
    public static class Sampler {
    }
}

// Stand-in for Minecraft's RandomState: plain, written from this mod's calls.
package net.minecraft.world.level.levelgen;

public class RandomState {
    private final Climate.Sampler sampler = new Climate.Sampler();

    public Climate.Sampler sampler() {
        return sampler;
    }
}

// Stand-in for Minecraft's BiomeSource: plain, written from this mod's calls.
package net.minecraft.world.level.biome;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.levelgen.Climate;

/** Hands out one biome everywhere: there is no world generation here. */
public class BiomeSource {
    private final Holder<Biome> biome = Holder.direct(Biome.defaultFor(ResourceLocation.withDefaultNamespace("overworld")));

    public Holder<Biome> getNoiseBiome(int x, int y, int z, Climate.Sampler sampler) {
        return biome;
    }
}

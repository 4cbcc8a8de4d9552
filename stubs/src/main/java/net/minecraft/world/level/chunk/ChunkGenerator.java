// Stand-in for Minecraft's ChunkGenerator: plain, written from this mod's calls.
package net.minecraft.world.level.chunk;

import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.RandomState;

/** Generates nothing; it only answers its biome source. */
public class ChunkGenerator {
    private final BiomeSource biomeSource = new BiomeSource();

    public BiomeSource getBiomeSource() {
        return biomeSource;
    }

    /** No terrain is generated: every column reads as dry land just above sea level. */
    public int getBaseHeight(int x, int z, Heightmap.Types type, LevelHeightAccessor level, RandomState random) {
        return getSeaLevel() + 1;
    }

    public int getSeaLevel() {
        return 63;
    }
}

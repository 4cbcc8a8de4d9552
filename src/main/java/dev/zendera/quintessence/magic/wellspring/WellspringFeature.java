/*
 * Builds a wellspring during world generation: if enabled in the config, it takes the seeded site
 * for the chunk being decorated, skips it unless the column there is dry, then builds at the
 * surface height.
 */
package dev.zendera.quintessence.magic.wellspring;

import com.mojang.serialization.Codec;

import dev.zendera.quintessence.core.QConfig;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;

/**
 * World-gen feature that builds a Wellspring at this chunk's seeded site,
 * if the chunk holds one.
 */
public class WellspringFeature extends Feature<NoneFeatureConfiguration> {

    public WellspringFeature(Codec<NoneFeatureConfiguration> codec) {
        super(codec);
    }

    @Override
    public boolean place(FeaturePlaceContext<NoneFeatureConfiguration> context) {
        // Returning false reports that nothing was placed; when disabled, no site is computed.
        if (!QConfig.get(QConfig.WELL_ENABLED)) return false;

        WorldGenLevel level = context.level();

        ChunkPos chunk = new ChunkPos(context.origin());
        RandomState state = level.getLevel().getChunkSource().randomState();

        // Seed, dimension, configured spacing, chunk and a land test fix the site; an empty result
        // means this chunk holds none.
        BlockPos site = Wellsprings.siteInChunk(level.getSeed(), Wellsprings.dimensionKey(level),
                QConfig.get(QConfig.WELL_SPACING), chunk, Wellsprings.landTest(context.chunkGenerator(), state, level)).orElse(null);
        if (site == null) return false;

        // Only build where the column is dry.
        if (!Wellsprings.dry(level, site.getX(), site.getZ(),
                Heightmap.Types.WORLD_SURFACE_WG, Heightmap.Types.OCEAN_FLOOR_WG)) return false;

        // The same world-generation surface heightmap sets the water level and guides the build.
        int waterY = Wellsprings.groundY(level, site.getX(), site.getZ(), Heightmap.Types.WORLD_SURFACE_WG);
        Wellsprings.build(level, site, waterY, Heightmap.Types.WORLD_SURFACE_WG);
        return true;
    }
}

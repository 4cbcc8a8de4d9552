/*
 * Builds a 5 by 5 basin two bricks high on a layer of Wellsprings.FLOOR, with a liquid mana source
 * at its centre. The cell east of the source and the cell above it are then cleared. Sixty seeded
 * random ticks must fill both cells, and the block two above the source must stay air.
 */
package dev.zendera.quintessence.magic.wellspring;

import static org.junit.jupiter.api.Assertions.*;

import dev.zendera.quintessence.Host;
import dev.zendera.quintessence.registry.QFluids;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.Test;

/** A source of liquid mana refills the empty cells of its basin on random ticks, never above the rim. */
class LiquidManaTest {
    @Test
    void sourceRefillsItsBasinOnRandomTicks() {
        var level = Host.server().overworld();
        int x = 46_300, y = 61, z = 45_000;
        // The floor is laid at y - 1 and bricks at y and y + 1, so the rim's top is level with
        // source.above().
        for (int dx = -2; dx <= 2; dx++)
            for (int dz = -2; dz <= 2; dz++) {
                level.setBlock(new BlockPos(x + dx, y - 1, z + dz), Wellsprings.FLOOR.defaultBlockState(), 3);
                for (int dy = 0; dy <= 1; dy++)
                    level.setBlock(new BlockPos(x + dx, y + dy, z + dz), Blocks.STONE_BRICKS.defaultBlockState(), 3);
            }
        BlockPos source = new BlockPos(x, y, z), gap = source.east();
        level.setBlock(source, QFluids.LIQUID_MANA_BLOCK.get().defaultBlockState(), 3);
        level.setBlock(gap, Blocks.AIR.defaultBlockState(), 3);
        level.setBlock(source.above(), Blocks.AIR.defaultBlockState(), 3);
        // Seed 45 makes the sixty ticks repeat the same way on every run.
        RandomSource random = RandomSource.create(45);
        for (int i = 0; i < 60; i++) {
            BlockPos at = source;
            level.getFluidState(at).randomTick(level, at, random);
            // The cell above is ticked only once it has become a source itself, so spreading from
            // it starts only after the first fill.
            if (level.getFluidState(source.above()).isSource())
                level.getFluidState(source.above()).randomTick(level, source.above(), random);
        }
        assertTrue(level.getBlockState(gap).is(QFluids.LIQUID_MANA_BLOCK.get()));
        assertTrue(level.getBlockState(source.above()).is(QFluids.LIQUID_MANA_BLOCK.get()));
        // Three above the floor is over the rim: never filled.
        assertTrue(level.getBlockState(source.above(2)).isAir());
    }
}

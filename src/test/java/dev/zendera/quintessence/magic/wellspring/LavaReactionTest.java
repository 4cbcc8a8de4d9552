/*
 * Sets liquid mana with a lava source to its east and flowing lava to its west, then runs
 * Wellsprings.lavaReaction under the WELL_LAVA switch. Switched off, a direct call must return 0
 * and leave the source as lava. Switched on, a random tick of the mana must set at least one side.
 * A further direct call must leave crying obsidian east, blackstone west and the mana in place,
 * and a call with last argument 1 must return 0. The switch is restored in finally.
 */
package dev.zendera.quintessence.magic.wellspring;

import static org.junit.jupiter.api.Assertions.*;

import dev.zendera.quintessence.Host;
import dev.zendera.quintessence.core.QConfig;
import dev.zendera.quintessence.registry.QFluids;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LiquidBlock;
import org.junit.jupiter.api.Test;

/** Lava touching liquid mana sets: a lava source into crying obsidian, flowing lava into blackstone; off by config. */
class LavaReactionTest {
    @Test
    void lavaBesideLiquidManaSetsUnlessSwitchedOff() {
        var level = Host.server().overworld();
        BlockPos mana = new BlockPos(149_000, 70, 49_000);
        BlockPos source = mana.east(), flowing = mana.west(), off = mana.north();
        level.setBlock(mana, QFluids.LIQUID_MANA_BLOCK.get().defaultBlockState(), 3);
        level.setBlock(source, Blocks.LAVA.defaultBlockState(), 3);
        // A lava level of 3 makes this flowing lava; level 0 would be a source.
        level.setBlock(flowing, Blocks.LAVA.defaultBlockState().setValue(LiquidBlock.LEVEL, 3), 3);
        boolean was = QConfig.get(QConfig.WELL_LAVA);
        try {
            QConfig.WELL_LAVA.set(false);
            assertEquals(0, Wellsprings.lavaReaction(level, mana, RandomSource.create(1), 0));
            assertTrue(level.getBlockState(source).is(Blocks.LAVA));
            QConfig.WELL_LAVA.set(true);
            // A single random tick with seed 1 may set only one of the two sides, hence the
            // either-or check.
            level.getFluidState(mana).randomTick(level, mana, RandomSource.create(1));
            assertTrue(level.getBlockState(source).is(Blocks.CRYING_OBSIDIAN) || level.getBlockState(flowing).is(Blocks.BLACKSTONE));
            // The mana is set again and the north cell, named off, gets stone before the direct
            // call that must set both sides.
            level.setBlock(mana, QFluids.LIQUID_MANA_BLOCK.get().defaultBlockState(), 3);
            level.setBlock(off, Blocks.STONE.defaultBlockState(), 3);
            Wellsprings.lavaReaction(level, mana, RandomSource.create(1), 0);
            assertTrue(level.getBlockState(source).is(Blocks.CRYING_OBSIDIAN));
            assertTrue(level.getBlockState(flowing).is(Blocks.BLACKSTONE));
            assertTrue(level.getBlockState(mana).is(QFluids.LIQUID_MANA_BLOCK.get()));
            assertEquals(0, Wellsprings.lavaReaction(level, mana, RandomSource.create(1), 1));
        } finally {
            QConfig.WELL_LAVA.set(was);
        }
    }
}

package dev.zendera.quintessence.magic.cozy;

import dev.zendera.quintessence.core.QConfig;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LightBlock;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Places and clears the light blocks an orb chandelier sheds below itself:
 * the configured number of cells down. Only air and light blocks are ever
 * replaced.
 */
public final class ChandelierLight {
    private ChandelierLight() {}

    /** Keep the cells lit at the orb's strength. */
    public static void ensure(Level level, BlockPos pos, BlockState state, boolean grand) {
        // Depth comes from config and brightness from the state's own emission.
        for (ChandelierCells.Cell c : ChandelierCells.of(grand, QConfig.get(QConfig.CHANDELIER_LIGHT_CELLS),
                state.getLightEmission())) {
            BlockPos at = pos.offset(c.dx(), -c.down(), c.dz());
            // Unloaded cells are skipped rather than read or written.
            if (!level.isLoaded(at)) {
                continue;
            }
            BlockState now = level.getBlockState(at);
            // A cell dimmed to zero gets no level-0 light block. An existing light block there is
            // removed instead.
            if (c.level() <= 0) {
                if (now.is(Blocks.LIGHT)) {
                    level.setBlock(at, Blocks.AIR.defaultBlockState(), 3);
                }
                continue;
            }
            // leave other blocks alone, and light blocks that already have the right level
            if (!now.isAir() && (!now.is(Blocks.LIGHT) || now.getValue(LightBlock.LEVEL) == c.level())) {
                continue;
            }
            // Only air, or a light block at a different level, reaches here. Flag 3 updates
            // neighbours and sends the change to clients.
            level.setBlock(at, Blocks.LIGHT.defaultBlockState().setValue(LightBlock.LEVEL, c.level()), 3);
        }
    }

    /** Remove light blocks from every cell the chandelier could have lit. */
    public static void clear(Level level, BlockPos pos, boolean grand) {
        // Fixed depth 4 and emission 15, so the cells don't depend on the current config or state.
        // Levels don't matter when clearing, only positions.
        for (ChandelierCells.Cell c : ChandelierCells.of(grand, 4, 15)) {
            BlockPos at = pos.offset(c.dx(), -c.down(), c.dz());
            if (level.isLoaded(at) && level.getBlockState(at).is(Blocks.LIGHT)) {
                level.setBlock(at, Blocks.AIR.defaultBlockState(), 3);
            }
        }
    }
}

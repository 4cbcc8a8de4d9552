package dev.zendera.quintessence.magic.bridge;

import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;

/** A cell of a light bridge: solid light to walk on, laid by the spell and faded by it. */
public class LightBridgeBlock extends Block {

    public LightBridgeBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    /** Fades the cell at {@code pos} with a soft chime. */
    public static void fade(Level level, BlockPos pos) {
        level.removeBlock(pos, false);
        level.playSound(null, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5,
                SoundEvents.AMETHYST_BLOCK_BREAK, SoundSource.BLOCKS, 0.3F, 1.8F);
    }
}

package dev.zendera.quintessence.magic.cozy;

import net.minecraft.world.level.block.CandleBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;

/** A candle in an element's colour, stacked and lit like any candle. */
public class ScentedCandleBlock extends CandleBlock {
    /** {@code color} is the element's tint (0xRRGGBB) the registry hands in; the candle's look comes from its model. */
    public ScentedCandleBlock(BlockBehaviour.Properties properties, int color) {
        super(properties);
    }
}

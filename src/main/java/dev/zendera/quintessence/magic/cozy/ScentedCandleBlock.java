package dev.zendera.quintessence.magic.cozy;

import net.minecraft.world.level.block.CandleBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;

/** A candle in an element's colour, stacked and lit like any candle. */
public class ScentedCandleBlock extends CandleBlock {
    /** 0xRRGGBB. */
    private final int color;

    public ScentedCandleBlock(BlockBehaviour.Properties properties, int color) {
        super(properties);
        this.color = color;
    }

    public int color() {
        return color;
    }
}

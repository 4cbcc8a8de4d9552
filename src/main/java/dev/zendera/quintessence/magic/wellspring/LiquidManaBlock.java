/*
 * Places liquid mana in the world. It adds nothing to LiquidBlock and passes the flowing fluid and
 * the properties straight on.
 */
package dev.zendera.quintessence.magic.wellspring;

import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.FlowingFluid;

/** The block that liquid mana stands in. */
public class LiquidManaBlock extends LiquidBlock {

    public LiquidManaBlock(FlowingFluid fluid, BlockBehaviour.Properties properties) {
        super(fluid, properties);
    }
}

package dev.zendera.quintessence.magic.forge;

import net.minecraft.util.valueproviders.IntProvider;
import net.minecraft.world.level.block.DropExperienceBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;

/** Manalite ore, in each of its stones: mined, it drops experience from its range. */
public class ManaliteOreBlock extends DropExperienceBlock {

    public ManaliteOreBlock(IntProvider experience, BlockBehaviour.Properties properties) {
        super(experience, properties);
    }
}

package dev.zendera.quintessence.magic.cozy;

import dev.zendera.quintessence.registry.QBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/** No fields.  The clock keeps no time of its own. */
public class ManaClockBlockEntity extends BlockEntity {
    /**
     * Only binds the block entity type. Nothing is saved or loaded.
     */
    public ManaClockBlockEntity(BlockPos pos, BlockState state) {
        super(QBlockEntities.MANA_CLOCK.get(), pos, state);
    }
}

package dev.zendera.quintessence.magic.cozy;

import dev.zendera.quintessence.registry.QBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/** No fields.  An orb lamp keeps no state of its own. */
public class OrbLampBlockEntity extends BlockEntity {
    /**
     * Only binds the block entity type. Nothing is saved or loaded.
     */
    public OrbLampBlockEntity(BlockPos pos, BlockState state) {
        super(QBlockEntities.ORB_LAMP.get(), pos, state);
    }
}

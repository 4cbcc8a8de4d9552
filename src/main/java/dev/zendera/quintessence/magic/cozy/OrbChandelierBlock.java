package dev.zendera.quintessence.magic.cozy;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * A chandelier of orbs circling a glowing host, standing or hanging, plain or grand. It lights
 * the cells below it ({@link ChandelierLight}); a click pokes the orbs into an extra spin.
 */
public class OrbChandelierBlock extends Block implements EntityBlock {
    private static final VoxelShape STANDING = Block.box(3, 0, 3, 13, 14, 13);
    private static final VoxelShape HANGING = Block.box(3, 2, 3, 13, 16, 13);

    private final boolean hanging;
    private final boolean grand;

    public OrbChandelierBlock(BlockBehaviour.Properties properties, boolean hanging) {
        this(properties, hanging, false);
    }

    public OrbChandelierBlock(BlockBehaviour.Properties properties, boolean hanging, boolean grand) {
        super(properties);
        this.hanging = hanging;
        this.grand = grand;
    }

    public boolean hanging() {
        return hanging;
    }

    public boolean grand() {
        return grand;
    }

    /** Height of the host's centre within the block: low when it hangs from above, higher when it stands. */
    public static float centreY(boolean hanging) {
        return hanging ? 0.4F : 0.55F;
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return hanging ? HANGING : STANDING;
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new OrbChandelierBlockEntity(pos, state);
    }

    @Override
    protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState old, boolean moved) {
        if (!level.isClientSide) ChandelierLight.ensure(level, pos, state, grand);
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState next, boolean moved) {
        if (!state.is(next.getBlock()) && !level.isClientSide) ChandelierLight.clear(level, pos, grand);
        super.onRemove(state, level, pos, next, moved);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        // Event 1 reaches the block entity on both sides: the poke.
        if (!level.isClientSide) level.blockEvent(pos, this, 1, 0);
        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    @Override
    protected boolean triggerEvent(BlockState state, Level level, BlockPos pos, int id, int param) {
        BlockEntity be = level.getBlockEntity(pos);
        return be != null && be.triggerEvent(id, param);
    }
}

package dev.zendera.quintessence.magic.pocket;

import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.DirectionalBlock;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.phys.BlockHitResult;

/**
 * A pane of a pocket room's window. Panes side by side on one wall that show the same thing
 * form one window; a click turns the whole window to the next landscape, a sneaking click
 * switches it between its landscape and the world outside.
 */
public class PocketWindowBlock extends Block implements EntityBlock {
    /** The way the placer looked: into the wall, floor or ceiling the pane lies on. */
    public static final DirectionProperty FACING = DirectionalBlock.FACING;

    public PocketWindowBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        return defaultBlockState().setValue(FACING, context.getNearestLookingDirection());
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new PocketWindowBlockEntity(pos, state);
    }

    /** The panes of the window {@code pane} belongs to: same wall, same facing, same view. */
    public static Set<BlockPos> window(Level level, BlockPos pos, BlockState state, PocketWindowBlockEntity pane) {
        Direction facing = state.getValue(FACING);
        return WindowGroups.connected(pos, facing, p -> level.getBlockState(p).is(state.getBlock())
                && level.getBlockState(p).getValue(FACING) == facing
                && level.getBlockEntity(p) instanceof PocketWindowBlockEntity w
                && w.mode() == pane.mode() && w.picture() == pane.picture());
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        if (level.isClientSide || !(level.getBlockEntity(pos) instanceof PocketWindowBlockEntity pane)) {
            return InteractionResult.sidedSuccess(level.isClientSide);
        }
        int mode = pane.mode(), picture = pane.picture();
        if (player.isShiftKeyDown()) {
            mode = mode == PocketWindowBlockEntity.OUTSIDE ? PocketWindowBlockEntity.LANDSCAPE : PocketWindowBlockEntity.OUTSIDE;
        } else {
            picture = Landscapes.next(picture, false);
        }
        // The group is found before any pane changes, while they all still match.
        for (BlockPos p : window(level, pos, state, pane)) {
            if (level.getBlockEntity(p) instanceof PocketWindowBlockEntity w) w.set(mode, picture);
        }
        return InteractionResult.CONSUME;
    }
}

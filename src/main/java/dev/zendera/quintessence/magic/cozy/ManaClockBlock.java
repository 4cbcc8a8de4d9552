/*
 * Places a clock face that turns toward the player who set it down. A block entity is created for
 * each clock. A server-side click shows on the action bar the world time from Dayglow.worldTime,
 * formatted by ClockTime.text.
 */
package dev.zendera.quintessence.magic.cozy;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.phys.BlockHitResult;

/** A clock face showing the overworld's time; its hands are drawn by its renderer, a click reads it aloud. */
public class ManaClockBlock extends Block implements EntityBlock {
    /**
     * Uses the vanilla horizontal facing property, so only the four horizontal directions are
     * possible.
     */
    public static final DirectionProperty FACING = HorizontalDirectionalBlock.FACING;

    public ManaClockBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING);
    }

    /**
     * A player looking north places a clock facing south, toward them.
     */
    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // The face looks back at whoever placed it.
        return defaultBlockState().setValue(FACING, context.getHorizontalDirection().getOpposite());
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        // One entity per clock, made at every position where the block is placed.
        return new ManaClockBlockEntity(pos, state);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        // The text is built on the server from the server level's time and sent to the action bar
        // (true), not to chat.
        if (level instanceof ServerLevel server) {
            player.displayClientMessage(Component.literal(ClockTime.text(Dayglow.worldTime(server))), true);
        }
        // The client returns success without a message, so the hand swings while the server sends
        // the text.
        return InteractionResult.sidedSuccess(level.isClientSide);
    }
}

/*
 * Routes clicks on the altar to Rites, and only on the server. An item click offers the held stack
 * as essence. An empty-hand click starts a rite, or cleanses when the player sneaks. On the
 * client, Rites is never called. A sneaking click with an item passes straight to the empty-hand
 * handler, so it cleanses rather than offers.
 */
package dev.zendera.quintessence.magic.path;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

/**
 * The awakening altar, where the path's {@link Rites} are held: a click starts the next stage
 * rite, an essence is offered to it, and a sneaking click cleanses hexes.
 */
public class AwakeningAltarBlock extends Block {

    public AwakeningAltarBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos, Player player,
                                              InteractionHand hand, BlockHitResult hit) {
        // On the client the player is not a ServerPlayer, so the click passes. A sneaking click
        // passes too, so that useWithoutItem below runs and cleanses.
        if (player.isShiftKeyDown() || !(player instanceof ServerPlayer p)) {
            return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        }
        // CONSUME only when Rites accepts the stack. Otherwise the click falls through to
        // useWithoutItem, so a refused item click without sneaking starts a rite just as an empty
        // hand would.
        return Rites.offerEssence(p, stack) ? ItemInteractionResult.CONSUME
                : ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        // The client answers SUCCESS so the hand swings, while the server does the work.
        if (!(player instanceof ServerPlayer p)) return InteractionResult.SUCCESS;
        if (p.isShiftKeyDown()) Rites.cleanse(p, pos);
        else Rites.start(p, pos);
        return InteractionResult.CONSUME;
    }
}

/*
 * Ties the library block to the container in its block entity. On the server, a click opens a
 * LibraryMenu over that container, scoped to this position. When the block is replaced by a
 * different block, the container's items are dropped at the position.
 */
package dev.zendera.quintessence.magic.scribe;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.Containers;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

/** A library case of written scrolls: a click opens its shelves; broken, it spills them. */
public class LibraryBlock extends Block implements EntityBlock {

    public LibraryBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new LibraryBlockEntity(pos, state);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        // Only the server opens the menu. If no library block entity is found, nothing opens, yet
        // the click still reports success.
        if (!level.isClientSide && level.getBlockEntity(pos) instanceof LibraryBlockEntity library) {
            // The menu title comes from the block's translation key.
            player.openMenu(new SimpleMenuProvider((id, inv, p) -> new LibraryMenu(id, inv, library.container(),
                    ContainerLevelAccess.create(level, pos)), Component.translatable("block.quintessence.library")));
        }
        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState next, boolean moved) {
        // The block check skips state changes within the same block, so items spill only when the
        // block becomes something else. The block entity is still readable here because
        // super.onRemove runs afterwards.
        if (!state.is(next.getBlock()) && level.getBlockEntity(pos) instanceof LibraryBlockEntity library) {
            Containers.dropContents(level, pos, library.container());
        }
        // Kept last, because the call to super clears the block entity that the drop above reads.
        super.onRemove(state, level, pos, next, moved);
    }
}

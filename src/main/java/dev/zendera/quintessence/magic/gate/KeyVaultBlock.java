/*
 * A block with a KeyVaultBlockEntity whose container stores keys. The block records the player who
 * placed it as the owner, opens a KeyVaultMenu on that same container for players that
 * GateFrames.mayOpenVault admits, and drops the container's contents when the block is removed.
 * Ownership and access decisions are left to the block entity and GateFrames; this class passes
 * events to them on the server.
 */
package dev.zendera.quintessence.magic.gate;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.Containers;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

/**
 * A key vault: dimension keys kept beside a gate frame, which its core reads. It belongs to
 * whoever placed it; a click opens it for those the gate allows; broken, it spills its keys.
 */
public class KeyVaultBlock extends Block implements EntityBlock {

    public KeyVaultBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new KeyVaultBlockEntity(pos, state);
    }

    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state, LivingEntity placer, ItemStack stack) {
        // Only a player placer sets an owner; any other placer leaves the entity's owner as it
        // was.
        if (!level.isClientSide && placer instanceof Player p && level.getBlockEntity(pos) instanceof KeyVaultBlockEntity vault) {
            vault.setOwner(Optional.of(p.getUUID()));
        }
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        if (level.isClientSide || !(level.getBlockEntity(pos) instanceof KeyVaultBlockEntity vault)) {
            // The client, and a position with no vault entity, report success without acting.
            return InteractionResult.sidedSuccess(level.isClientSide);
        }
        if (!GateFrames.mayOpenVault(level.getServer(), vault, player)) {
            player.displayClientMessage(Component.translatable("quintessence.vault.locked"), true);
            return InteractionResult.FAIL;
        }
        // The menu works on the entity's own container, so moves in the screen change the stored
        // keys; the access object lets the menu check the player's distance and the block.
        player.openMenu(new SimpleMenuProvider((id, inv, p) -> new KeyVaultMenu(id, inv, vault.container(),
                ContainerLevelAccess.create(level, pos)), Component.translatable("block.quintessence.key_vault")));
        return InteractionResult.CONSUME;
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState next, boolean moved) {
        // Spills only when the block itself changes, not on a state change within the same block,
        // and runs before super.onRemove while the block entity is still there.
        if (!state.is(next.getBlock()) && level.getBlockEntity(pos) instanceof KeyVaultBlockEntity vault) {
            Containers.dropContents(level, pos, vault.container());
        }
        super.onRemove(state, level, pos, next, moved);
    }
}

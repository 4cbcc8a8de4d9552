package dev.zendera.quintessence.magic;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

/** A workstation block: a click opens its menu, bound to this block's position. */
public abstract class MenuBlock extends Block {

    /** Builds the server side of the menu. */
    public interface Factory {
        AbstractContainerMenu create(int id, Inventory inv, ContainerLevelAccess access);
    }

    private final Factory factory;
    private final String title;

    protected MenuBlock(BlockBehaviour.Properties properties, Factory factory, String title) {
        super(properties);
        this.factory = factory;
        this.title = title;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        if (!level.isClientSide) player.openMenu(state.getMenuProvider(level, pos));
        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    @Override
    protected MenuProvider getMenuProvider(BlockState state, Level level, BlockPos pos) {
        // The access is bound to this block's position, so the menu's block check acts on it.
        return new SimpleMenuProvider((id, inv, p) -> factory.create(id, inv, ContainerLevelAccess.create(level, pos)),
                Component.translatable(title));
    }
}

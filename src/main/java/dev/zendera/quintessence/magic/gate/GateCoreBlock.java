/*
 * A directional block that acts as the control point of a gate frame; its position together with
 * its dimension forms the GlobalPos under which GateFrames keeps the core's state. Placing and
 * breaking it register and unregister that core. Using items on it inserts keys or feeds mana, and
 * an empty hand either takes a key back or opens GateCoreMenu. Every change happens on the server,
 * and only after configurable confirms that the clicking player may configure this core.
 */
package dev.zendera.quintessence.magic.gate;

import com.mojang.serialization.MapCodec;

import dev.zendera.quintessence.magic.infusion.ManaCellItem;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.phys.BlockHitResult;

/**
 * The heart of a gate frame. Dimension keys used on it go into its slots, a mana cell used on
 * it pours into its bank, a sneaking empty hand takes a key back, and a click opens its screen
 * for whoever may configure it. ACTIVE is set while its gate stands open.
 */
public class GateCoreBlock extends Block {
    /**
     * Built from the block properties alone through simpleCodec, which matches the one-argument
     * constructor.
     */
    public static final MapCodec<GateCoreBlock> CODEC = simpleCodec(GateCoreBlock::new);
    public static final DirectionProperty FACING = HorizontalDirectionalBlock.FACING;
    public static final BooleanProperty ACTIVE = BooleanProperty.create("active");

    public GateCoreBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // Only ACTIVE is fixed here; FACING keeps the state definition's first value until
        // getStateForPlacement sets it.
        registerDefaultState(stateDefinition.any().setValue(ACTIVE, false));
    }

    @Override
    protected MapCodec<? extends Block> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING, ACTIVE);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // Faces back toward the placer: a player looking north places a core that faces south.
        return defaultBlockState().setValue(FACING, context.getHorizontalDirection().getOpposite());
    }

    /** The action-bar line for a core: where it points and how it stands. */
    public static Component status(GlobalPos core, CoreData data) {
        // With no destination chosen, the line says so; the second part is the translated reason
        // GateFrames gives for this core's current state.
        Component where = data.chosen().isEmpty() ? Component.translatable("quintessence.frame.no_destination")
                : GateKeyItem.destinationName(data.chosen());
        return Component.translatable("quintessence.frame.status", where,
                Component.translatable(GateFrames.reason(core).key()));
    }

    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state, LivingEntity placer, ItemStack stack) {
        if (level instanceof ServerLevel server) {
            // The owner is the placing player's UUID; placement by anything other than a player
            // leaves the owner empty.
            GateFrames.placed(server.getServer(), GlobalPos.of(level.dimension(), pos),
                    placer instanceof Player p ? Optional.of(p.getUUID()) : Optional.empty());
        }
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState next, boolean moved) {
        // Skipped when the new state is the same block, such as ACTIVE or FACING changing, so the
        // core is unregistered only when the block really goes.
        if (!state.is(next.getBlock()) && level instanceof ServerLevel server) GateFrames.broken(server, pos);
        super.onRemove(state, level, pos, next, moved);
    }

    /** The core at {@code core} if this player may configure it; otherwise tells them it is not theirs. */
    private static Optional<CoreData> configurable(MinecraftServer ms, GlobalPos core, Player player) {
        // A missing core record and a refusal both end in the not_yours message.
        Optional<CoreData> data = GateFrames.get(ms).core(core).filter(d -> GateFrames.mayConfigure(ms, d, player));
        if (data.isEmpty()) player.displayClientMessage(Component.translatable("quintessence.frame.not_yours"), true);
        return data;
    }

    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos, Player player,
                                              InteractionHand hand, BlockHitResult hit) {
        boolean key = GateKeyItem.isDimensionKey(stack);
        boolean cell = stack.getItem() instanceof ManaCellItem;
        if (!key && !cell) return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        // Only keys and cells get this far; the client reports success and leaves the decision to
        // the server.
        if (!(level instanceof ServerLevel server)) return ItemInteractionResult.SUCCESS;
        MinecraftServer ms = server.getServer();
        GlobalPos core = GlobalPos.of(level.dimension(), pos);
        Optional<CoreData> data = configurable(ms, core, player);
        if (data.isEmpty()) return ItemInteractionResult.FAIL;
        if (key) {
            // insertKey does not take the key out of the hand itself; one key leaves the stack
            // only after it reports success, and false is reported as full key slots.
            if (!GateFrames.insertKey(ms, core, stack)) {
                player.displayClientMessage(Component.translatable("quintessence.frame.keys_full"), true);
                return ItemInteractionResult.FAIL;
            }
            stack.shrink(1);
        } else {
            // feed returns the stack that replaces the held one; an empty result means the hand is
            // left unchanged and the use fails.
            Optional<ItemStack> back = GateFrames.feed(ms, core, stack);
            if (back.isEmpty()) return ItemInteractionResult.FAIL;
            player.setItemInHand(hand, back.get());
        }
        // Reads the core again after the change so the status line shows its new state; the
        // earlier snapshot is only the fallback.
        player.displayClientMessage(status(core, GateFrames.get(ms).core(core).orElse(data.get())), true);
        return ItemInteractionResult.CONSUME;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        if (!(level instanceof ServerLevel server)) return InteractionResult.SUCCESS;
        MinecraftServer ms = server.getServer();
        GlobalPos core = GlobalPos.of(level.dimension(), pos);
        if (configurable(ms, core, player).isEmpty()) return InteractionResult.FAIL;
        // A sneaking empty hand takes one key back; if the inventory has no room, the key is
        // dropped at the player.
        if (player.isShiftKeyDown()) {
            GateFrames.takeKey(ms, core).ifPresent(k -> {
                if (!player.getInventory().add(k)) player.drop(k, false);
            });
            return InteractionResult.CONSUME;
        }
        // The client builds its menu from the position written here.
        player.openMenu(new SimpleMenuProvider((id, inv, p) -> new GateCoreMenu(id, inv, pos),
                Component.translatable("block.quintessence.gate_core")), buf -> buf.writeBlockPos(pos));
        return InteractionResult.CONSUME;
    }
}

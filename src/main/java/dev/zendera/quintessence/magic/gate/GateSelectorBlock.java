package dev.zendera.quintessence.magic.gate;

import com.mojang.serialization.MapCodec;

import java.util.List;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

/**
 * The selector: right-click cycles the gate core within {@link #RADIUS}, for players allowed to
 * configure that core, and shows the core's new status.
 */
public class GateSelectorBlock extends Block {
    public static final MapCodec<GateSelectorBlock> CODEC = simpleCodec(GateSelectorBlock::new);

    /** How far the selector looks for its core. */
    public static final int RADIUS = 8;

    public GateSelectorBlock(BlockBehaviour.Properties props) {
        super(props);
    }

    @Override
    protected MapCodec<? extends Block> codec() {
        return CODEC;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos,
                                               Player player, BlockHitResult hit) {
        // The client only reports success; cycling and messages happen on the server.
        if (level.isClientSide) {
            return InteractionResult.SUCCESS; // the work is done on the server
        }

        // Off the client side, the level is a ServerLevel.
        MinecraftServer server = ((ServerLevel) level).getServer();
        List<GlobalPos> near = GateFrames.near(server, level.dimension(), pos, RADIUS);
        if (near.isEmpty()) {
            player.displayClientMessage(Component.translatable("quintessence.frame.selector_none", RADIUS), true);

            return InteractionResult.CONSUME;
        }

        // Use the first core in reach.
        GlobalPos core = near.get(0);
        // Only the first core returned by near() is used; any other core in reach is ignored.
        Optional<CoreData> data = GateFrames.get(server).core(core);
        // Missing core data is reported the same way as a player who may not configure the core.
        if (data.isEmpty() || !GateFrames.mayConfigure(server, data.get(), player)) {
            player.displayClientMessage(Component.translatable("quintessence.frame.not_yours"), true);

            return InteractionResult.FAIL;
        }

        GateFrames.cycle(server, core);
        // A null player means everyone nearby hears the click, including the user.
        level.playSound(null, pos, SoundEvents.LEVER_CLICK, SoundSource.BLOCKS, 0.5F, 1.4F);

        // Report the core's status after the cycle.
        CoreData now = GateFrames.get(server).core(core).orElse(data.get());
        // If the core is gone after the cycle, the status comes from the data read before it.
        player.displayClientMessage(GateCoreBlock.status(core, now), true);

        return InteractionResult.CONSUME;
    }
}

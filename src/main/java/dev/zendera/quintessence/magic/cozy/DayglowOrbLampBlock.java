/*
 * Gives the orb lamp a light that follows the time of day. It uses the same Dayglow PHASE and MODE
 * properties and calls as the other Dayglow lights. The first update runs when the lamp is placed,
 * later ones on scheduled ticks, and a server-side click cycles the mode.
 */
package dev.zendera.quintessence.magic.cozy;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.phys.BlockHitResult;

/** An orb lamp whose light follows the time of day; a click cycles its mode. */
public class DayglowOrbLampBlock extends OrbLampBlock {
    public DayglowOrbLampBlock(BlockBehaviour.Properties properties) {
        // Passes a fixed tint to the parent instead of taking one from the registry.
        super(properties, 0xFFE9B0);
        // Phase 0 and FOLLOW mode serve only until the update on placement sets the real phase.
        registerDefaultState(stateDefinition.any().setValue(Dayglow.PHASE, 0).setValue(Dayglow.MODE, Dayglow.FOLLOW));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // No super call: OrbLampBlock defines no state properties.
        builder.add(Dayglow.PHASE, Dayglow.MODE);
    }

    @Override
    protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState old, boolean moved) {
        // Only a new placement starts the updates; Dayglow's own state changes do not.
        if (level instanceof ServerLevel server && !old.is(this)) Dayglow.update(server, pos, state);
    }

    @Override
    protected void tick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        Dayglow.update(level, pos, state);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        // Only the server changes the mode; the client returns success for the hand swing.
        if (level instanceof ServerLevel server) Dayglow.cycle(server, pos, state, player);
        return InteractionResult.sidedSuccess(level.isClientSide);
    }
}

package dev.zendera.quintessence.magic.cozy;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;

/** String lights whose glow follows the time of day: PHASE only, no mode to choose. */
public class DayglowStringLightsBlock extends StringLightsBlock {

    public DayglowStringLightsBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any().setValue(Dayglow.PHASE, 0));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(Dayglow.PHASE);
    }

    @Override
    protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState old, boolean moved) {
        // The first pulse sets the phase and starts the chain of scheduled ticks.
        if (level instanceof ServerLevel server && !old.is(this)) Dayglow.update(server, pos, state);
    }

    @Override
    protected void tick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        Dayglow.update(level, pos, state);
    }
}

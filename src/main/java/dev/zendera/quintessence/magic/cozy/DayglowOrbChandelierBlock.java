/*
 * Adds the day-following light of the Dayglow helper to the orb chandelier. Its block state holds
 * only PHASE and MODE, since the parent defines no properties. Placing it first lets the parent
 * set up its chandelier light, then runs Dayglow's first update. A plain click cycles the mode,
 * and a sneaking click goes to the parent's poke.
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

/** An orb chandelier whose light follows the time of day; a click cycles the mode, a sneaking click pokes. */
public class DayglowOrbChandelierBlock extends OrbChandelierBlock {

    public DayglowOrbChandelierBlock(BlockBehaviour.Properties properties, boolean hanging) {
        this(properties, hanging, false);
    }

    public DayglowOrbChandelierBlock(BlockBehaviour.Properties properties, boolean hanging, boolean grand) {
        super(properties, hanging, grand);
        // stateDefinition.any() is used because PHASE and MODE are the only properties; both are
        // given explicit starting values.
        registerDefaultState(stateDefinition.any().setValue(Dayglow.PHASE, 0).setValue(Dayglow.MODE, Dayglow.FOLLOW));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // No super call is needed: the parent adds no properties of its own.
        builder.add(Dayglow.PHASE, Dayglow.MODE);
    }

    @Override
    protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState old, boolean moved) {
        // The parent must run first, because it puts in place the light in the cells below;
        // without it the chandelier would not light its surroundings.
        super.onPlace(state, level, pos, old, moved);
        // The first Dayglow update runs only when the block is new here, not on its own state
        // changes.
        if (level instanceof ServerLevel server && !old.is(this)) Dayglow.update(server, pos, state);
    }

    @Override
    protected void tick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        Dayglow.update(level, pos, state);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        // Sneaking uses the parent's poke (block event 1) and leaves the mode as it is.
        if (player.isShiftKeyDown()) return super.useWithoutItem(state, level, pos, player, hit);
        if (level instanceof ServerLevel server) Dayglow.cycle(server, pos, state, player);
        return InteractionResult.sidedSuccess(level.isClientSide);
    }
}

/*
 * Burns incense in a block whose entity keeps the scent and the game time when the burn ends.
 * Using an incense item on it stores both, sets BURNING and pulses the scent at once. From then on
 * a chain of scheduled ticks pulses every Incense.PULSE ticks. Each tick first checks the end
 * time; once it is reached, the tick clears the entity, turns BURNING off and schedules no further
 * tick, so the chain ends.
 */
package dev.zendera.quintessence.magic.cozy;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.BlockHitResult;

/**
 * A censer: a stick of incense lights it with that scent, and while it burns it breathes the
 * scent over the players around it every {@link Incense#PULSE} ticks.
 */
public class IncenseBurnerBlock extends Block implements EntityBlock {
    /**
     * Kept in the block state so that clients and models can tell a lit censer from a cold one.
     */
    public static final BooleanProperty BURNING = BooleanProperty.create("burning");
    /** One stick burns for five minutes. */
    private static final int BURN_TICKS = 6000;

    public IncenseBurnerBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any().setValue(BURNING, false));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(BURNING);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        // The entity holds the scent and the end time that the tick reads back.
        return new IncenseBurnerBlockEntity(pos, state);
    }

    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos, Player player,
                                              InteractionHand hand, BlockHitResult hit) {
        // Other items fall through to the default click handling.
        if (!(stack.getItem() instanceof IncenseItem incense)) {
            return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        }
        // Only the server lights the censer, and only while its block entity exists; the client
        // just reports success.
        if (level instanceof ServerLevel server && level.getBlockEntity(pos) instanceof IncenseBurnerBlockEntity censer) {
            // The end time is absolute game time: a stick lit at time 1000 burns until 7000.
            censer.light(incense.scent(), server.getGameTime() + BURN_TICKS);
            stack.consume(1, player);
            // Flag 3 updates neighbours and sends the new state to clients.
            level.setBlock(pos, state.setValue(BURNING, true), 3);
            // The first pulse comes at once, and the scheduled tick continues the chain.
            Incense.pulse(server, pos, incense.scent());
            level.scheduleTick(pos, this, Incense.PULSE);
        }
        return ItemInteractionResult.sidedSuccess(level.isClientSide);
    }

    @Override
    protected void tick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        // Without the entity the tick returns without rescheduling, so the pulses stop.
        if (!(level.getBlockEntity(pos) instanceof IncenseBurnerBlockEntity censer)) return;
        // For a stick lit at 1000, a tick at game time 7000 or later finds 7000 <= now and puts
        // the censer out.
        if (censer.until() <= level.getGameTime()) {
            // Burnt out: cold until the next stick.
            censer.snuff();
            // The state is written only if it still shows burning, which avoids a needless block
            // update.
            if (state.getValue(BURNING)) level.setBlock(pos, state.setValue(BURNING, false), 3);
            return;
        }
        Incense.pulse(level, pos, censer.scent());
        // Each pulse schedules the next, which keeps the chain going until the end time.
        level.scheduleTick(pos, this, Incense.PULSE);
    }
}

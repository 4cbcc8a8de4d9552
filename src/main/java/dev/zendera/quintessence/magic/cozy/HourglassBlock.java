/*
 * A placed hourglass block whose state holds whether it is running and which of three durations is
 * chosen. On the server a click either reports that it is already running, cycles the mode when
 * the player is sneaking, or calls start. Start marks the block running, schedules a block tick
 * for the mode's duration and plays a drop sound. The scheduled tick clears RUNNING and plays one
 * note at once and a second 14 ticks later through ServerTasks. The block needs centre support
 * from the block below and turns to air once that is lost.
 */
package dev.zendera.quintessence.magic.cozy;

import com.mojang.serialization.MapCodec;

import dev.zendera.quintessence.core.QConfig;
import dev.zendera.quintessence.core.ServerTasks;
import dev.zendera.quintessence.registry.QSounds;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * The wizard hourglass, a placed block. Shift and click cycles the mode, one
 * of three configured durations; a plain click starts it with a drop sound,
 * and when the time runs out it plays two notes, the second 14 ticks later.
 */
public class HourglassBlock extends Block {
    public static final MapCodec<HourglassBlock> CODEC = simpleCodec(HourglassBlock::new);
    public static final BooleanProperty RUNNING = BooleanProperty.create("running");
    /**
     * MODE indexes into minutes(); the default of 1 picks the middle duration, five minutes under
     * the fallback list.
     */
    public static final IntegerProperty MODE = IntegerProperty.create("mode", 0, 2);

    /**
     * Box bounds are in sixteenths of a block: an 8 by 8 footprint, centred, 13 high.
     */
    private static final VoxelShape SHAPE = Block.box(4, 0, 4, 12, 13, 12);

    public HourglassBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any().setValue(RUNNING, false).setValue(MODE, 1));
    }

    @Override
    protected MapCodec<? extends Block> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(RUNNING, MODE);
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return SHAPE;
    }

    @Override
    protected boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) {
        return Block.canSupportCenter(level, pos.below(), Direction.UP);
    }

    @Override
    protected BlockState updateShape(BlockState state, Direction direction, BlockState neighbour, LevelAccessor level, BlockPos pos, BlockPos neighbourPos) {
        // Turning to air here is how the block drops away when the block beneath stops offering
        // centre support.
        if (!state.canSurvive(level, pos)) {
            return Blocks.AIR.defaultBlockState();
        }
        return super.updateShape(state, direction, neighbour, level, pos, neighbourPos);
    }

    /** The three durations in minutes, from config clamped to 1..60; one, five and ten by default. */
    public static List<Integer> minutes() {
        var set = QConfig.doubles(QConfig.HOURGLASS_MINUTES);
        // A list of any other length is ignored as a whole. Each entry of a three-long list is
        // rounded and clamped, so ticksOf stays between 1200 and 72000.
        if (set.size() != 3) {
            return List.of(1, 5, 10);
        }
        return set.stream().map(n -> java.lang.Math.max(1, java.lang.Math.min(60, (int) java.lang.Math.round(n)))).toList();
    }

    public static int ticksOf(int mode) {
        // Minutes to ticks at 20 per second; mode 1 with five minutes gives 5 * 60 * 20 = 6000.
        // floorMod maps any int into 0..2.
        return minutes().get(java.lang.Math.floorMod(mode, 3)) * 60 * 20;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        // The client only reports success; every state change and sound happens on the server.
        if (level.isClientSide) {
            return InteractionResult.SUCCESS;
        }
        // While running, a click neither changes the mode nor restarts the run; it only shows a
        // message.
        if (state.getValue(RUNNING)) {
            player.displayClientMessage(Component.translatable("quintessence.hourglass.running"), true);
            return InteractionResult.CONSUME;
        }
        if (player.isShiftKeyDown()) {
            // The mode wraps from 2 back to 0.
            int mode = (state.getValue(MODE) + 1) % 3;
            level.setBlock(pos, state.setValue(MODE, mode), 3);
            player.displayClientMessage(Component.translatable("quintessence.hourglass.mode", minutes().get(mode)), true);
            return InteractionResult.CONSUME;
        }
        // The state passed in is the one before the click, so start reads the MODE it already had.
        start((ServerLevel) level, pos, state);
        player.displayClientMessage(Component.translatable("quintessence.hourglass.started", minutes().get(state.getValue(MODE))), true);
        return InteractionResult.CONSUME;
    }

    /** Turn the glass and set the clock to counting. */
    public static void start(ServerLevel level, BlockPos pos, BlockState state) {
        level.setBlock(pos, state.setValue(RUNNING, true), 3);
        // This scheduled tick is what ends the run; nothing else clears RUNNING.
        level.scheduleTick(pos, state.getBlock(), ticksOf(state.getValue(MODE)));
        level.playSound(null, pos, QSounds.COZY_DROP.get(),
                SoundSource.BLOCKS, 0.5f, 1.2f);
    }

    @Override
    protected void tick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        // A tick on a state that is not running does nothing.
        if (!state.getValue(RUNNING)) {
            return;
        }
        // RUNNING is cleared first, so the next click can start a new run.
        level.setBlock(pos, state.setValue(RUNNING, false), 3);
        level.playSound(null, pos, QSounds.COZY_NOTES.get(2).get(),
                SoundSource.BLOCKS, 0.7f, 1.0f);
        // The second note uses index 4 of COZY_NOTES, the first one index 2.
        ServerTasks.later(level, 14, () -> level.playSound(null, pos,
                QSounds.COZY_NOTES.get(4).get(),
                SoundSource.BLOCKS, 0.7f, 1.0f));
    }
}

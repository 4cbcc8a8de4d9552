package dev.zendera.quintessence.magic.cozy;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/** A glass jar; a click lets a wisp of the jar's colour in or out, and it glows while one is inside. */
public class WispJarBlock extends Block {
    public static final BooleanProperty WISP = BooleanProperty.create("wisp");
    private static final VoxelShape SHAPE = Block.box(4, 0, 4, 12, 10, 12);

    /** {@code color} is the element's tint (0xRRGGBB) the registry hands in; the jar's look comes from its model. */
    public WispJarBlock(BlockBehaviour.Properties properties, int color) {
        super(properties);
        registerDefaultState(stateDefinition.any().setValue(WISP, true));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(WISP);
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return SHAPE;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        if (!level.isClientSide) level.setBlock(pos, state.cycle(WISP), 3);
        return InteractionResult.sidedSuccess(level.isClientSide);
    }
}

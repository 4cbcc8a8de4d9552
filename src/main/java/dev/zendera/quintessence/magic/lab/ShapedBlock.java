/*
 * A block whose outline is one fixed VoxelShape for every state, with an optional need for a
 * sturdy face below or above. canSurvive tests the chosen support, and updateShape reruns that
 * test on each neighbour change, so a block that loses its floor or ceiling turns into air.
 */
package dev.zendera.quintessence.magic.lab;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * A block with a single fixed shape and an optional support rule.
 */
public class ShapedBlock extends Block {
    /** What the block needs to stay in place: nothing, a solid floor below, or a solid ceiling above. */
    public enum Support {
        NONE,
        FLOOR,
        CEILING
    }

    /**
     * Decoding rebuilds the block from its properties alone, so a block made by this codec is a
     * full 16-unit cube with no support rule, whatever shape and support it was built with.
     */
    public static final MapCodec<ShapedBlock> CODEC = simpleCodec(p ->
            new ShapedBlock(p, Block.box(0, 0, 0, 16, 16, 16), Support.NONE));

    private final VoxelShape shape;
    private final Support support;

    public ShapedBlock(BlockBehaviour.Properties properties, VoxelShape shape, Support support) {
        super(properties);
        this.shape = shape;
        this.support = support;
    }

    @Override
    protected MapCodec<? extends Block> codec() {
        return CODEC;
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return shape;
    }

    @Override
    protected boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) {
        return switch (support) {
            case NONE -> true;
            // FLOOR asks whether the top face of the block below can hold a center attachment;
            // CEILING mirrors this with the bottom face of the block above.
            case FLOOR -> Block.canSupportCenter(level, pos.below(), Direction.UP);
            case CEILING -> Block.canSupportCenter(level, pos.above(), Direction.DOWN);
        };
    }

    @Override
    protected BlockState updateShape(BlockState state, Direction direction, BlockState neighbour,
            LevelAccessor level, BlockPos pos, BlockPos neighbourPos) {
        // NONE skips the test because canSurvive is always true for it.
        if (support != Support.NONE && !state.canSurvive(level, pos)) {
            return Blocks.AIR.defaultBlockState();
        }
        return super.updateShape(state, direction, neighbour, level, pos, neighbourPos);
    }
}

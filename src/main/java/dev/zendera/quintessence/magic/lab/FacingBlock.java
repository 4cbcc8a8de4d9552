/*
 * A horizontally facing block whose shape is given once for north and turned into the other three
 * directions in the constructor, then looked up by FACING. Placement turns it toward the player.
 * Built as a wall panel, it checks for a sturdy face behind it and turns to air whenever that
 * check fails during a neighbour update.
 */
package dev.zendera.quintessence.magic.lab;

import com.mojang.serialization.MapCodec;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * A panel that faces whoever placed it: its shape is given facing north (back against the
 * south side) and turned with the block. A wall panel needs a sturdy block behind it.
 */
public class FacingBlock extends Block {
    public static final DirectionProperty FACING = HorizontalDirectionalBlock.FACING;

    /** The codec carries only the properties: a full cube that needs no wall. */
    public static final MapCodec<FacingBlock> CODEC = simpleCodec(p ->
            new FacingBlock(p, Block.box(0, 0, 0, 16, 16, 16), false));

    /**
     * One shape per horizontal facing, filled in the constructor; up and down have no entry.
     */
    private final Map<Direction, VoxelShape> shapes = new EnumMap<>(Direction.class);
    private final boolean wall;

    public FacingBlock(BlockBehaviour.Properties properties, VoxelShape northShape, boolean wall) {
        super(properties);
        this.wall = wall;
        // Only the bounding box of the north shape is turned, so the other facings each get a
        // single box.
        AABB b = northShape.bounds();
        shapes.put(Direction.NORTH, northShape);
        // South mirrors north in x and z: a north box from z 0.75 to 1 becomes z 0 to 0.25.
        shapes.put(Direction.SOUTH, Shapes.box(1 - b.maxX, b.minY, 1 - b.maxZ, 1 - b.minX, b.maxY, 1 - b.minZ));
        // East and west turn a quarter, so north's z becomes x: a box from z 0.75 to 1 spanning x
        // 0 to 1 becomes x 0 to 0.25 facing east and x 0.75 to 1 facing west.
        shapes.put(Direction.EAST, Shapes.box(1 - b.maxZ, b.minY, b.minX, 1 - b.minZ, b.maxY, b.maxX));
        shapes.put(Direction.WEST, Shapes.box(b.minZ, b.minY, 1 - b.maxX, b.maxZ, b.maxY, 1 - b.minX));
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH));
    }

    @Override
    protected MapCodec<? extends Block> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // Faces toward the placer, opposite the direction they are looking.
        return defaultBlockState().setValue(FACING, context.getHorizontalDirection().getOpposite());
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return shapes.get(state.getValue(FACING));
    }

    @Override
    protected boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) {
        if (!wall) return true;
        Direction facing = state.getValue(FACING);
        // The support is the block behind the panel, opposite FACING; its face toward the panel
        // must be sturdy. Facing north, that is the north face of the block to the south.
        BlockPos behind = pos.relative(facing.getOpposite());
        return level.getBlockState(behind).isFaceSturdy(level, behind, facing);
    }

    @Override
    protected BlockState updateShape(BlockState state, Direction direction, BlockState neighbour, LevelAccessor level,
                                     BlockPos pos, BlockPos neighbourPos) {
        // A wall panel whose wall goes turns to air.
        if (!state.canSurvive(level, pos)) return Blocks.AIR.defaultBlockState();
        return super.updateShape(state, direction, neighbour, level, pos, neighbourPos);
    }
}

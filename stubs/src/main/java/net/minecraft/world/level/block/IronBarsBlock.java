// Stand-in for Minecraft's IronBarsBlock: plain, written from this mod's calls.
package net.minecraft.world.level.block;

import com.mojang.serialization.MapCodec;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

public class IronBarsBlock extends Block {
    public static final MapCodec<IronBarsBlock> CODEC = simpleCodec(IronBarsBlock::new);
    private static final VoxelShape POST = Block.box(7, 0, 7, 9, 16, 9);

    public IronBarsBlock(Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<? extends IronBarsBlock> codec() {
        return CODEC;
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // A fixed thin post here, while Minecraft's bars extend toward connected neighbours.
        return POST;
    }
}

// Stand-in for Minecraft's BlastFurnaceBlock: plain, written from this mod's calls.
package net.minecraft.world.level.block;

import com.mojang.serialization.MapCodec;

public class BlastFurnaceBlock extends AbstractFurnaceBlock {
    public static final MapCodec<BlastFurnaceBlock> CODEC = simpleCodec(BlastFurnaceBlock::new);

    public BlastFurnaceBlock(Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<? extends BlastFurnaceBlock> codec() {
        return CODEC;
    }
}

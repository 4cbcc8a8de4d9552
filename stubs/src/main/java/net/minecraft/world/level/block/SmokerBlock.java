// Stand-in for Minecraft's SmokerBlock: plain, written from this mod's calls.
package net.minecraft.world.level.block;

import com.mojang.serialization.MapCodec;

public class SmokerBlock extends AbstractFurnaceBlock {
    public static final MapCodec<SmokerBlock> CODEC = simpleCodec(SmokerBlock::new);

    public SmokerBlock(Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<? extends SmokerBlock> codec() {
        return CODEC;
    }
}

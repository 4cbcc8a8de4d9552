// Stand-in for Minecraft's BlockRenderDispatcher: plain, written from this mod's calls.
package net.minecraft.client.renderer.block;

import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.world.level.block.state.BlockState;

public class BlockRenderDispatcher {
    public BakedModel getBlockModel(BlockState state) { return BakedModel.EMPTY; }
}

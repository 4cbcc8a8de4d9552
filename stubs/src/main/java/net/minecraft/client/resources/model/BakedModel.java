// Stand-in for Minecraft's BakedModel: plain, written from this mod's calls.
package net.minecraft.client.resources.model;

import java.util.List;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Has only two methods, whereas Minecraft's BakedModel also reports ambient occlusion, lighting
 * and transforms.
 */
public interface BakedModel {
    BakedModel EMPTY = new BakedModel() {
        @Override public List<BakedQuad> getQuads(BlockState state, Direction side, RandomSource random) { return List.of(); }
        @Override public TextureAtlasSprite getParticleIcon() { return TextureAtlasSprite.MISSING; }
    };

    List<BakedQuad> getQuads(BlockState state, Direction side, RandomSource random);

    TextureAtlasSprite getParticleIcon();
}

// Stand-in for Minecraft's TextureAtlasSprite: plain, written from this mod's calls.
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.platform.NativeImage;
import net.minecraft.resources.ResourceLocation;

/** A whole-texture sprite: u and v run 0..1. */
public class TextureAtlasSprite {
    public static final TextureAtlasSprite MISSING = new TextureAtlasSprite(TextureAtlas.LOCATION_BLOCKS,
            new SpriteContents(ResourceLocation.withDefaultNamespace("missingno"), new NativeImage(16, 16, false)));

    private final ResourceLocation atlasLocation;
    private final SpriteContents contents;

    public TextureAtlasSprite(ResourceLocation atlasLocation, SpriteContents contents) {
        this.atlasLocation = atlasLocation;
        this.contents = contents;
    }

    public ResourceLocation atlasLocation() { return atlasLocation; }
    public SpriteContents contents() { return contents; }
    /**
     * Fixed at 0 and 1; Minecraft gives this sprite's own bounds within the atlas.
     */
    public float getU0() { return 0f; }
    public float getU1() { return 1f; }
    public float getV0() { return 0f; }
    public float getV1() { return 1f; }
    public float getU(float f) { return f; }
    public float getV(float f) { return f; }
}

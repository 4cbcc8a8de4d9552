// Stand-in for Minecraft's TextureTarget: plain, written from this mod's calls.
package com.mojang.blaze3d.pipeline;

public class TextureTarget extends RenderTarget {
    public TextureTarget(int width, int height, boolean useDepth, boolean onOsx) {
        super(useDepth);
        this.width = this.viewWidth = width;
        this.height = this.viewHeight = height;
    }
}

// Stand-in for Minecraft's RenderTarget: plain, written from this mod's calls.
package com.mojang.blaze3d.pipeline;

public abstract class RenderTarget {
    public int width;
    public int height;
    public int viewWidth;
    public int viewHeight;
    public final boolean useDepth;

    protected RenderTarget(boolean useDepth) { this.useDepth = useDepth; }

    public void setClearColor(float r, float g, float b, float a) {}
    public void clear(boolean onOsx) {}
    public void bindWrite(boolean setViewport) {}
    /**
     * Always 0 in this stub; Minecraft returns the id of the GL texture that holds the colour
     * buffer.
     */
    public int getColorTextureId() { return 0; }
    public void destroyBuffers() {}
}

// Stand-in for Minecraft's AbstractTexture: plain, written from this mod's calls.
package net.minecraft.client.renderer.texture;

public abstract class AbstractTexture implements AutoCloseable {
    public void setFilter(boolean blur, boolean mipmap) {}
    public int getId() { return 0; }
    public void bind() {}

    @Override public void close() {}
}

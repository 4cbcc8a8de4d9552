// Stand-in for Minecraft's NativeImage: plain, written from this mod's calls.
package com.mojang.blaze3d.platform;

public class NativeImage implements AutoCloseable {
    private final Format format;
    private final int width;
    private final int height;
    private final int[] pixels;

    public NativeImage(int width, int height, boolean calloc) { this(Format.RGBA, width, height, calloc); }

    public NativeImage(Format format, int width, int height, boolean calloc) {
        this.format = format;
        this.width = width;
        this.height = height;
        this.pixels = new int[width * height];
    }

    public Format format() { return format; }
    public int getWidth() { return width; }
    public int getHeight() { return height; }
    public int getPixelRGBA(int x, int y) { return pixels[y * width + x]; }
    public void setPixelRGBA(int x, int y, int abgr) { pixels[y * width + x] = abgr; }
    /**
     * Does nothing in this stub, so the pixels keep whatever was set; Minecraft reads the bound GL
     * texture into the image.
     */
    public void downloadTexture(int level, boolean opaque) {}

    public void flipY() {
        for (int y = 0; y < height / 2; y++) {
            for (int x = 0; x < width; x++) {
                int a = y * width + x, b = (height - 1 - y) * width + x;
                int t = pixels[a]; pixels[a] = pixels[b]; pixels[b] = t;
            }
        }
    }

    @Override public void close() {}

    public enum Format { RGBA, RGB, LUMINANCE_ALPHA, LUMINANCE }
}

// Stand-in for Minecraft's BufferUploader: plain, written from this mod's calls.
package com.mojang.blaze3d.vertex;

public class BufferUploader {
    public static void drawWithShader(MeshData mesh) { mesh.close(); }
}

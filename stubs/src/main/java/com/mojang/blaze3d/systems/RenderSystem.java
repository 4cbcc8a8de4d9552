// Stand-in for Minecraft's RenderSystem: plain, written from this mod's calls.
package com.mojang.blaze3d.systems;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.vertex.VertexSorting;
import java.util.function.Supplier;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.resources.ResourceLocation;
import org.joml.Matrix4f;
import org.joml.Matrix4fStack;

public class RenderSystem {
    private static final Matrix4fStack MODEL_VIEW = new Matrix4fStack(16);
    private static Matrix4f projection = new Matrix4f();
    private static VertexSorting sorting = VertexSorting.DISTANCE_TO_ORIGIN;

    public static Matrix4fStack getModelViewStack() { return MODEL_VIEW; }
    public static Matrix4f getProjectionMatrix() { return projection; }
    public static VertexSorting getVertexSorting() { return sorting; }
    public static void setProjectionMatrix(Matrix4f m, VertexSorting s) { projection = new Matrix4f(m); sorting = s; }
    public static void applyModelViewMatrix() {}

    /**
     * This and the GL state calls below do nothing here, so no colour, shader, texture, blend,
     * depth or cull state is kept; Minecraft applies them to the GL state.
     */
    public static void setShaderColor(float r, float g, float b, float a) {}

    public static void setShader(Supplier<ShaderInstance> shader) {}
    public static void setShaderTexture(int unit, ResourceLocation texture) {}
    public static void setShaderTexture(int unit, int id) {}
    public static void bindTexture(int id) {}
    public static void enableBlend() {}
    public static void disableBlend() {}
    public static void defaultBlendFunc() {}
    public static void blendFunc(GlStateManager.SourceFactor src, GlStateManager.DestFactor dst) {}
    public static void depthMask(boolean mask) {}
    public static void enableCull() {}
    public static void disableCull() {}
}

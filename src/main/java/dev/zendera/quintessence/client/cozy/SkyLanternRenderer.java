/*
 * Draws a sky lantern as a small textured box that spins and sways, and shrinks with the entity's
 * fade. render builds the pose, skips drawing once the fade is nearly zero, and emits six faces
 * through face, which hands four corners to vertex. The texture comes from the lantern's colour
 * index, and every vertex is lit at full brightness, whatever light value the world passes in.
 */
package dev.zendera.quintessence.client.cozy;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import dev.zendera.quintessence.core.Quintessence;
import dev.zendera.quintessence.magic.cozy.SkyLanternEntity;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;

import org.joml.Matrix4f;

/** The sky lantern's paper lamp: a small spinning cube drawn at full brightness. */
public class SkyLanternRenderer extends EntityRenderer<SkyLanternEntity> {

    /**
     * Packed light value given to every vertex in place of packedLight, so the lantern looks
     * self-lit even in darkness.
     */
    private static final int FULL_BRIGHT = 0xF000F0;

    /**
     * Texture names picked by colour index; their order decides which colour number maps to which
     * texture.
     */
    private static final String[] NAMES = {"fire", "water", "earth", "air", "aether", "warm"};

    public SkyLanternRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public ResourceLocation getTextureLocation(SkyLanternEntity lantern) {
        // floorMod keeps the index within 0..5 for any colour value: colour 7 gives index 1,
        // "water", and colour -1 gives index 5, "warm".
        return Quintessence.id("textures/entity/sky_lantern/"
                + NAMES[Math.floorMod(lantern.colour(), NAMES.length)] + ".png");
    }

    @Override
    public void render(SkyLanternEntity lantern, float yaw, float partialTick, PoseStack pose,
                       MultiBufferSource buffers, int packedLight) {
        float fade = lantern.fade(partialTick);
        // Near-zero fade would scale the box to almost nothing, so drawing stops there.
        if (fade <= 0.01F) return;

        float time = lantern.tickCount + partialTick;
        pose.pushPose();
        pose.translate(0.0, 0.28, 0.0);
        // Yaw spin of 1.2 degrees per tick, one full turn every 300 ticks; partialTick keeps it
        // smooth between ticks.
        pose.mulPose(Axis.YP.rotationDegrees(time * 1.2F));
        // Sideways sway of up to 4 degrees either way, one cycle about every 105 ticks (2π /
        // 0.06).
        pose.mulPose(Axis.ZP.rotationDegrees((float) Math.sin(time * 0.06) * 4.0F));
        // Scaling comes after the translate, so the box shrinks about its own centre, 0.28 above
        // the entity origin.
        pose.scale(fade, fade, fade);

        VertexConsumer vc = buffers.getBuffer(RenderType.entityCutoutNoCull(getTextureLocation(lantern)));
        Matrix4f m = pose.last().pose();

        // Half-extents: a 0.34-wide, 0.46-tall box, whose bottom sits 0.05 above the origin after
        // the lift.
        float w = 0.17F;
        float h = 0.23F;
        // The shade values bake fixed lighting into the vertex colour: the ±Z faces at 255, ±X at
        // 235, the top at 200 and the bottom at 140, so the sides stay distinct under full
        // brightness.
        face(vc, m, -w, -h, w, w, -h, w, w, h, w, -w, h, w, 255, 0, 0, 1);
        face(vc, m, w, -h, -w, -w, -h, -w, -w, h, -w, w, h, -w, 255, 0, 0, -1);
        face(vc, m, -w, -h, -w, -w, -h, w, -w, h, w, -w, h, -w, 235, -1, 0, 0);
        face(vc, m, w, -h, w, w, -h, -w, w, h, -w, w, h, w, 235, 1, 0, 0);
        face(vc, m, -w, h, w, w, h, w, w, h, -w, -w, h, -w, 200, 0, 1, 0);
        face(vc, m, -w, -h, -w, w, -h, -w, w, -h, w, -w, -h, w, 140, 0, -1, 0);

        // The pose is popped before super.render, so anything the base renderer draws sees neither
        // the spin nor the scale.
        pose.popPose();
        super.render(lantern, yaw, partialTick, pose, buffers, packedLight);
    }

    private static void face(VertexConsumer vc, Matrix4f m,
                             float x1, float y1, float z1, float x2, float y2, float z2,
                             float x3, float y3, float z3, float x4, float y4, float z4,
                             int shade, float nx, float ny, float nz) {
        // Corners go in the order bottom-left, bottom-right, top-right, top-left, and the bottom
        // pair takes v = 1, so each face shows the whole texture upright.
        vertex(vc, m, x1, y1, z1, 0, 1, shade, nx, ny, nz);
        vertex(vc, m, x2, y2, z2, 1, 1, shade, nx, ny, nz);
        vertex(vc, m, x3, y3, z3, 1, 0, shade, nx, ny, nz);
        vertex(vc, m, x4, y4, z4, 0, 0, shade, nx, ny, nz);
    }

    private static void vertex(VertexConsumer vc, Matrix4f m, float x, float y, float z,
                               float u, float v, int shade, float nx, float ny, float nz) {
        vc.addVertex(m, x, y, z)
                .setColor(shade, shade, shade, 255)
                .setUv(u, v)
                .setOverlay(OverlayTexture.NO_OVERLAY)
                .setLight(FULL_BRIGHT)
                .setNormal(nx, ny, nz);
    }
}

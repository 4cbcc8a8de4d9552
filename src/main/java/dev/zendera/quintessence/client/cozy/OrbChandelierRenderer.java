package dev.zendera.quintessence.client.cozy;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import dev.zendera.quintessence.core.Quintessence;
import dev.zendera.quintessence.magic.cozy.DayPhase;
import dev.zendera.quintessence.magic.cozy.Dayglow;
import dev.zendera.quintessence.magic.cozy.OrbChandelierBlock;
import dev.zendera.quintessence.magic.cozy.OrbChandelierBlockEntity;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Vector3f;

/// An orb chandelier: a large breathing cube with a smaller one turning inside it, and lesser cubes orbiting at their own tilts and speeds. A grand chandelier has nine orbiters on wider rings. Dayglow chandeliers take their texture from the day phase.
public class OrbChandelierRenderer implements BlockEntityRenderer<OrbChandelierBlockEntity> {
    private static final int FULL_BRIGHT = 0x00F000F0; // full brightness: the orbs are their own light
    private static final float RADIUS = 0.78F;
    private static final float SIZE = 0.07F;
    private static final float[] TILT = {24, 24, 24, -34, -34};
    private static final float[] SPEED = {2.6F, 2.6F, 2.6F, -1.9F, -1.9F};
    private static final float[] START = {0, 120, 240, 40, 220};

    // the grand chandelier's nine orbiters
    private static final float[] G_TILT = {24, 24, 24, -34, -34, -34, 52, 52, -52};
    private static final float[] G_SPEED = {2.6F, 2.6F, 2.6F, -1.9F, -1.9F, -1.9F, 1.3F, 1.3F, -1.3F};
    private static final float[] G_START = {0, 120, 240, 40, 160, 280, 10, 190, 100};
    private static final float[] G_RADIUS = {1.1F, 1.1F, 1.1F, 1.25F, 1.25F, 1.25F, 1.4F, 1.4F, 1.4F};

    public OrbChandelierRenderer(BlockEntityRendererProvider.Context context) {
    }

    @Override
    public void render(OrbChandelierBlockEntity chandelier, float partialTick, PoseStack pose,
                       MultiBufferSource buffers, int packedLight, int packedOverlay) {
        if (chandelier.getLevel() == null) return;
        BlockState state = chandelier.getBlockState();
        if (!(state.getBlock() instanceof OrbChandelierBlock block)) return;

        ResourceLocation texture = texture(state);
        float time = chandelier.getLevel().getGameTime() + partialTick;
        // The host turns with plain game time; the orbiters use turned, which adds
        // chandelier.turned(time).
        float turned = time + chandelier.turned(time);
        VertexConsumer vc = buffers.getBuffer(RenderType.entityCutoutNoCull(texture));
        // the host cube's brightness pulses slowly
        int breath = (int) (232 + 23 * Math.sin(time * 0.05));
        boolean grand = block.grand();
        float[] tilt = grand ? G_TILT : TILT;
        float[] speed = grand ? G_SPEED : SPEED;
        float[] start = grand ? G_START : START;
        float big = grand ? 0.55F : 0.36F;
        float orb = grand ? 0.10F : SIZE;

        pose.pushPose();
        // The whole chandelier bobs 0.05 up and down, in step with the breath.
        pose.translate(0.5, OrbChandelierBlock.centreY(block.hanging())
                + Math.sin(time * 0.05) * 0.05, 0.5);

        // the host: a big cube and a smaller one inside it
        pose.pushPose();
        pose.mulPose(Axis.YP.rotationDegrees(time * 1.6F));
        // The host is tilted 20° on X before its vertical spin is applied. The inner cube inherits
        // both, then counter-spins about the host's tilted axis.
        pose.mulPose(Axis.XP.rotationDegrees(20));
        cube(pose, vc, big, breath);
        pose.mulPose(Axis.YP.rotationDegrees(-time * 4.5F)); // and the small one turning the other way
        // The inner cube is 0.53 of the host, with half-size 0.19, or 0.29 for a grand one, and
        // always drawn at full shade.
        cube(pose, vc, big * 0.53F, 0xFF);
        pose.popPose();

        // the lesser orbs circling the host, each in its own tilt
        for (int i = 0; i < tilt.length; i++) {
            pose.pushPose();
            // Order matters: tilt the ring plane about Z, place the orb on the ring about Y, move
            // out by the radius, then tumble the orb in place. Start angles 0, 120 and 240 space
            // three orbs evenly. At 2.6° a tick a loop takes about 138 ticks, and negative speeds
            // circle the other way.
            pose.mulPose(Axis.ZP.rotationDegrees(tilt[i]));
            pose.mulPose(Axis.YP.rotationDegrees(start[i] + turned * speed[i]));
            pose.translate(grand ? G_RADIUS[i] : RADIUS, 0, 0);
            pose.mulPose(Axis.YP.rotationDegrees(turned * 5));
            // i * 40 keeps the orbs from tumbling in step.
            pose.mulPose(Axis.XP.rotationDegrees(turned * 3 + i * 40));
            cube(pose, vc, orb, 0xFF);
            pose.popPose();
        }
        pose.popPose();
    }

    /** lamp_glow is the default. A Dayglow orb uses dayglow_off in MODE 3, and otherwise the texture named by its phase. */
    static ResourceLocation texture(BlockState state) {
        ResourceLocation texture = Quintessence.id("textures/block/lamp_glow.png");
        if (state.hasProperty(Dayglow.PHASE)) {
            texture = Quintessence.id("textures/block/dayglow_" + (state.getValue(Dayglow.MODE) == 3
                    ? "off" : DayPhase.byIndex(state.getValue(Dayglow.PHASE)).id()) + ".png");
        }
        return texture;
    }

    /// A cube of half-size `h`, centred at the local origin. `shade` tints every vertex grey.
    static void cube(PoseStack pose, VertexConsumer vc, float h, int shade) {
        Matrix4f m = pose.last().pose();
        Matrix3f n = pose.last().normal();
        face(vc, m, n, shade, -h, -h, h, h, -h, h, h, h, h, -h, h, h, 0, 0, 1);     // south
        face(vc, m, n, shade, h, -h, -h, -h, -h, -h, -h, h, -h, h, h, -h, 0, 0, -1); // north
        face(vc, m, n, shade, -h, -h, -h, -h, -h, h, -h, h, h, -h, h, -h, -1, 0, 0); // west
        face(vc, m, n, shade, h, -h, h, h, -h, -h, h, h, -h, h, h, h, 1, 0, 0);      // east
        face(vc, m, n, shade, -h, h, h, h, h, h, h, h, -h, -h, h, -h, 0, 1, 0);      // top
        face(vc, m, n, shade, -h, -h, -h, h, -h, -h, h, -h, h, -h, -h, h, 0, -1, 0);  // bottom
    }

    private static void face(VertexConsumer vc, Matrix4f m, Matrix3f n, int shade,
                             float x1, float y1, float z1, float x2, float y2, float z2,
                             float x3, float y3, float z3, float x4, float y4, float z4,
                             float nx, float ny, float nz) {
        // Each face takes the whole texture, with v = 1 on its first two corners.
        Vector3f t = n.transform(new Vector3f(nx, ny, nz)).normalize();
        nx = t.x;
        ny = t.y;
        nz = t.z;
        vertex(vc, m, shade, x1, y1, z1, 0, 1, nx, ny, nz);
        vertex(vc, m, shade, x2, y2, z2, 1, 1, nx, ny, nz);
        vertex(vc, m, shade, x3, y3, z3, 1, 0, nx, ny, nz);
        vertex(vc, m, shade, x4, y4, z4, 0, 0, nx, ny, nz);
    }

    private static void vertex(VertexConsumer vc, Matrix4f m, int shade, float x, float y, float z, float u, float v,
                               float nx, float ny, float nz) {
        vc.addVertex(m, x, y, z)
                .setColor(shade, shade, shade, 0xFF)
                .setUv(u, v)
                .setOverlay(OverlayTexture.NO_OVERLAY)
                .setLight(FULL_BRIGHT)
                .setNormal(nx, ny, nz);
    }

    @Override
    public AABB getRenderBoundingBox(OrbChandelierBlockEntity chandelier) {
        // the orbs reach well outside the block
        return new AABB(chandelier.getBlockPos()).inflate(2.0, 2.0, 2.0);
    }
}

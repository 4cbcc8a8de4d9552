/*
 * Each frame, turns the pose about the block's vertical centre line to follow its facing, then
 * draws two hand quads rotated about the hub and one moon quad. Hand angles are interpolated
 * between the current whole tick and the next, so the hands move between game ticks. Every quad
 * goes through quad and vertex with white colour, no overlay and full light.
 */
package dev.zendera.quintessence.client.cozy;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import dev.zendera.quintessence.core.Quintessence;
import dev.zendera.quintessence.magic.cozy.ClockTime;
import dev.zendera.quintessence.magic.cozy.ManaClockBlock;
import dev.zendera.quintessence.magic.cozy.ManaClockBlockEntity;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

import org.joml.Matrix4f;

/// A mana clock's face: hour and minute hands turned by the level's day time (angles from `ClockTime`), and the current moon phase below the hub. Everything is drawn fully bright.
public class ManaClockRenderer implements BlockEntityRenderer<ManaClockBlockEntity> {
    private static final ResourceLocation HAND = Quintessence.id("textures/block/mana_clock_hand.png");
    private static final ResourceLocation MOON = Quintessence.id("textures/block/mana_clock_moon.png");
    private static final int FULL_BRIGHT = 0x00F000F0; // self-lit dial face and hands

    /**
     * 9.5 / 16 = 0.59375 blocks up.
     */
    private static final float CENTRE_Y = 9.5F / 16F; // the hub, in block units from the cube floor
    private static final float FRONT_Z = -0.195F; // just in front of the face

    public ManaClockRenderer(BlockEntityRendererProvider.Context context) {
    }

    @Override
    public void render(ManaClockBlockEntity clock, float partialTick, PoseStack pose, MultiBufferSource buffers, int packedLight, int packedOverlay) {
        if (clock.getLevel() == null) return;
        long dayTime = clock.getLevel().getDayTime();
        // Time within the current day plus the partial tick: dayTime 30_010 with partialTick 0.4
        // gives 6010.4.
        float smooth = dayTime % 24_000L + partialTick;
        float facing = clock.getBlockState().getValue(ManaClockBlock.FACING).toYRot();

        pose.pushPose();
        // Moving to the horizontal centre before rotating turns the face about the block's middle;
        // y stays at the floor, so hands add CENTRE_Y.
        pose.translate(0.5, 0, 0.5);
        pose.mulPose(Axis.YP.rotationDegrees(180 - facing));

        VertexConsumer hands = buffers.getBuffer(RenderType.entityCutoutNoCull(HAND));
        long tick = (long) smooth;
        // Wraps so tick 23_999 interpolates toward tick 0 of the next day.
        long next = (tick + 1) % 24_000L;
        float frac = smooth - tick;
        // Hour hand 0.085 long and 0.044 wide; the minute hand below sits 0.001 further along -z,
        // so it lies over the hour hand.
        hand(pose, hands, between(ClockTime.hourAngle(tick), ClockTime.hourAngle(next), frac), 0.085F, 0.022F, -0.196F);
        hand(pose, hands, between(ClockTime.minuteAngle(tick), ClockTime.minuteAngle(next), frac), 0.125F, 0.014F, -0.197F);

        // the moon phase comes from the level; one eighth of the texture per phase
        int phase = clock.getLevel().getMoonPhase();
        VertexConsumer moon = buffers.getBuffer(RenderType.entityCutoutNoCull(MOON));
        Matrix4f m = pose.last().pose();
        float x = 0.075F;
        float y0 = 0.2375F;
        float y1 = y0 + 0.15F;
        float z = -0.196F;
        // Moon phase runs 0 to 7, so phase 3 takes u from 0.375 to 0.5.
        float u0 = phase / 8F;
        float u1 = u0 + 1F / 8F;
        // A 0.15 by 0.15 square from y 0.2375 to 0.3875, below the hub at 0.59375.
        quad(moon, m, -x, y0, z, x, y0, z, x, y1, z, -x, y1, z, u0, u1);

        pose.popPose();
    }

    private static float between(float a0, float a1, float frac) {
        // wrapDegrees takes the short way across the wrap: a0 350 and a1 2 give a step of 12, so
        // frac 0.5 yields 356. The result may leave 0 to 360, which a rotation accepts.
        return a0 + Mth.wrapDegrees(a1 - a0) * frac;
    }

    /**
     * Rotating about z after moving to the hub swings the quad about the face's normal; at angle 0
     * the hand points along +y.
     */
    private static void hand(PoseStack pose, VertexConsumer vc, float angle, float length, float half, float z) {
        pose.pushPose();
        pose.translate(0, CENTRE_Y, 0);
        pose.mulPose(Axis.ZP.rotationDegrees(angle));
        Matrix4f m = pose.last().pose();
        // one flat quad from just below the hub out to the tip
        float belly = -0.012F;
        quad(vc, m, -half, belly, z, half, belly, z, half, length, z, -half, length, z, 0, 1);
        pose.popPose();
    }

    private static void quad(VertexConsumer vc, Matrix4f m, float x1, float y1, float z1, float x2, float y2, float z2,
                             float x3, float y3, float z3, float x4, float y4, float z4, float u0, float u1) {
        // Corners two and one get v = 1 and corners four and three get v = 0, so the texture's
        // bottom row sits on the first edge given.
        vertex(vc, m, x2, y2, z2, u1, 1);
        vertex(vc, m, x1, y1, z1, u0, 1);
        vertex(vc, m, x4, y4, z4, u0, 0);
        vertex(vc, m, x3, y3, z3, u1, 0);
    }

    private static void vertex(VertexConsumer vc, Matrix4f m, float x, float y, float z, float u, float v) {
        // The normal stays (0, 0, -1) as given, not transformed by the pose.
        vc.addVertex(m, x, y, z)
                .setColor(255, 255, 255, 255)
                .setUv(u, v)
                .setOverlay(OverlayTexture.NO_OVERLAY)
                .setLight(FULL_BRIGHT)
                .setNormal(0, 0, -1);
    }
}

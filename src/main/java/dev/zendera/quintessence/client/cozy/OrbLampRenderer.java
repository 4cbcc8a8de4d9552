/*
 * Draws the orb of an orb lamp block entity on every frame. The orb is a small textured cube
 * centred over the block that bobs, spins about the vertical axis and leans on a fixed tilt. It
 * takes both its texture choice and its cube drawing from OrbChandelierRenderer, and all motion
 * comes from the level's game time.
 */
package dev.zendera.quintessence.client.cozy;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import dev.zendera.quintessence.magic.cozy.OrbLampBlockEntity;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.BlockState;

/** An orb lamp's orb: a glowing cube turning above its stand, its texture following the day on a dayglow lamp. */
public class OrbLampRenderer implements BlockEntityRenderer<OrbLampBlockEntity> {

    /**
     * Nothing from the provider context is kept, because every value the drawing needs comes from
     * the block entity itself.
     */
    public OrbLampRenderer(BlockEntityRendererProvider.Context context) {
    }

    @Override
    public void render(OrbLampBlockEntity lamp, float partialTick, PoseStack pose, MultiBufferSource buffers,
                       int packedLight, int packedOverlay) {
        // All motion is derived from the level's game time, so without a level there is nothing to
        // animate and nothing is drawn.
        if (lamp.getLevel() == null) return;
        BlockState state = lamp.getBlockState();
        ResourceLocation texture = OrbChandelierRenderer.texture(state);
        // Adding partialTick to the whole-tick game time keeps the motion smooth between ticks.
        // For example, tick 100 at partial 0.5 gives 100.5, which the next steps turn into a
        // 201-degree spin.
        float time = lamp.getLevel().getGameTime() + partialTick;
        pose.pushPose();
        // The orb floats over the stand and bobs a little.
        pose.translate(0.5, 0.62 + Math.sin(time * 0.06) * 0.03, 0.5);
        // Spins 2 degrees per tick, so the orb makes a full turn every 180 ticks.
        pose.mulPose(Axis.YP.rotationDegrees(time * 2.0F));
        // The 25-degree lean about X comes after the spin, so the tilt turns along with the orb
        // instead of staying fixed in the world.
        pose.mulPose(Axis.XP.rotationDegrees(25));
        // The last argument swings between 209 and 255, once every 2π / 0.05 ≈ 126 ticks.
        OrbChandelierRenderer.cube(pose, buffers.getBuffer(RenderType.entityCutoutNoCull(texture)), 0.17F,
                (int) (232 + 23 * Math.sin(time * 0.05)));
        // Pairs with the push above, so the translate and rotations stay local to this orb and
        // never leak into other renderers.
        pose.popPose();
    }
}

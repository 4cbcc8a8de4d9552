/*
 * Draws the target dummy through GeckoLib's entity renderer, using the defaulted model, texture
 * and animation paths for the mod's target_dummy id. The colour and light overrides keep the
 * dummy's look independent of world lighting and tint.
 */
package dev.zendera.quintessence.client.world;

import com.mojang.blaze3d.vertex.PoseStack;

import dev.zendera.quintessence.core.Quintessence;
import dev.zendera.quintessence.magic.mobs.TargetDummy;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRendererProvider;

import software.bernie.geckolib.model.DefaultedEntityGeoModel;
import software.bernie.geckolib.model.GeoModel;
import software.bernie.geckolib.renderer.GeoEntityRenderer;
import software.bernie.geckolib.util.Color;

/** Renders the target dummy without a shadow. */
public class TargetDummyRenderer extends GeoEntityRenderer<TargetDummy> {
    public TargetDummyRenderer(EntityRendererProvider.Context renderManager) {
        super(renderManager, (GeoModel<TargetDummy>) new DefaultedEntityGeoModel<TargetDummy>(Quintessence.id("target_dummy")));
        // A zero radius means no shadow disc is drawn under the dummy.
        this.shadowRadius = 0.0f;
    }

    // Opaque white: the texture is drawn untinted.
    @Override
    public Color getRenderColor(TargetDummy animatable, float partialTick, int packedLight) {
        return Color.ofOpaque(0xFFFFFF);
    }

    // Always rendered at full brightness.
    @Override
    public void render(TargetDummy entity, float entityYaw, float partialTick, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        // The caller's packedLight is discarded, so the dummy looks the same in a dark cave as in
        // daylight.
        super.render(entity, entityYaw, partialTick, poseStack, bufferSource, 0xF000F0);
    }
}

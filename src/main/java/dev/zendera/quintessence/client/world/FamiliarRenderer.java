/*
 * Draws the familiar with a shared default geo model, tinted by its colour value and grown by its
 * tier inside a pushed pose.
 */
package dev.zendera.quintessence.client.world;

import com.mojang.blaze3d.vertex.PoseStack;

import dev.zendera.quintessence.core.Quintessence;
import dev.zendera.quintessence.magic.world.Familiar;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRendererProvider;

import software.bernie.geckolib.model.DefaultedEntityGeoModel;
import software.bernie.geckolib.model.GeoModel;
import software.bernie.geckolib.renderer.GeoEntityRenderer;
import software.bernie.geckolib.util.Color;

/**
 * Renders a {@link Familiar} tinted with its colour, scaled up by tier, always at full
 * brightness and without a shadow.
 */
public class FamiliarRenderer extends GeoEntityRenderer<Familiar> {

    public FamiliarRenderer(EntityRendererProvider.Context ctx) {
        super(ctx, new DefaultedEntityGeoModel<>(Quintessence.id("familiar")));
        this.shadowRadius = 0.0f;
    }

    @Override
    public software.bernie.geckolib.util.Color getRenderColor(Familiar animatable, float partialTick, int packedLight) {
        // ofOpaque forces full alpha, so alpha bits in the colour value never make the model
        // translucent.
        return software.bernie.geckolib.util.Color.ofOpaque(animatable.color());
    }

    @Override
    public void render(Familiar entity, float yaw, float partialTick, PoseStack poseStack,
                       MultiBufferSource bufferSource, int packedLight) {
        poseStack.pushPose();
        // Tier 0 gives 0.55 and each tier adds 0.12, so tier 3 draws at 0.91. The push and pop
        // keep this scale out of later draws.
        float s = 0.55f + 0.12f * entity.tier();
        poseStack.scale(s, s, s);
        // A fixed packed light replaces packedLight, so world darkness never dims the model.
        super.render(entity, yaw, partialTick, poseStack, bufferSource, 0xF000F0);
        poseStack.popPose();
    }
}

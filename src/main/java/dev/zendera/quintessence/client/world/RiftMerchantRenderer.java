package dev.zendera.quintessence.client.world;

import com.mojang.blaze3d.vertex.PoseStack;

import dev.zendera.quintessence.core.Quintessence;
import dev.zendera.quintessence.magic.merchant.RiftMerchant;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRendererProvider;

import software.bernie.geckolib.model.DefaultedEntityGeoModel;
import software.bernie.geckolib.model.GeoModel;
import software.bernie.geckolib.renderer.GeoEntityRenderer;
import software.bernie.geckolib.renderer.layer.AutoGlowingGeoLayer;

/**
 * Renders the {@link RiftMerchant} with its default geo model and a glow layer.
 */
public class RiftMerchantRenderer extends GeoEntityRenderer<RiftMerchant> {

    public RiftMerchantRenderer(EntityRendererProvider.Context ctx) {
        super(ctx, new DefaultedEntityGeoModel<>(Quintessence.id("rift_merchant")));
        this.shadowRadius = 0.4f;
        addRenderLayer(new AutoGlowingGeoLayer<>(this));
    }

    @Override
    public void render(RiftMerchant entity, float entityYaw, float partialTick, PoseStack poseStack,
                       MultiBufferSource bufferSource, int packedLight) {
        // Floor the block light so the model never renders too dark; brighter light still wins
        // and sky light is kept as is.
        int block = Math.max(packedLight & 0xFFFF, 160);
        // Shifts bind tighter than &, so this is (packedLight >> 16) & 0xFFFF.
        int sky = packedLight >> 16 & 0xFFFF;
        // Example: packed 0x00F00050 keeps sky 0xF0, and block 80 rises to 160, giving 0x00F000A0.
        super.render(entity, entityYaw, partialTick, poseStack, bufferSource, block | sky << 16);
    }
}

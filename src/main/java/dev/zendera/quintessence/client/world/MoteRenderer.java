package dev.zendera.quintessence.client.world;

import com.mojang.blaze3d.vertex.PoseStack;

import dev.zendera.quintessence.core.Quintessence;
import dev.zendera.quintessence.magic.mobs.Mote;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;
import software.bernie.geckolib.renderer.GeoEntityRenderer;
import software.bernie.geckolib.renderer.layer.AutoGlowingGeoLayer;

/**
 * Renders a {@link Mote} with a per-kind model, texture and animation and a glow layer.
 * Large motes are drawn at 1.5x; the texture switches to a hurt or blink frame.
 */
public class MoteRenderer extends GeoEntityRenderer<Mote> {

    public MoteRenderer(EntityRendererProvider.Context ctx) {
        super(ctx, new MoteModel());
        this.shadowRadius = 0.2f;
        addRenderLayer(new AutoGlowingGeoLayer<>(this));
    }

    @Override
    public void render(Mote entity, float yaw, float partialTick, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        poseStack.pushPose();
        // Only the model is scaled; the 0.2 shadow radius stays the same for large motes.
        float s = entity.large() ? 1.5f : 1.0f;
        poseStack.scale(s, s, s);
        super.render(entity, yaw, partialTick, poseStack, bufferSource, packedLight);
        poseStack.popPose();
    }

    /**
     * Blinks for 4 of every 80 ticks. Derived from the tick count, not saved state; the per-id
     * phase keeps motes from blinking in lockstep.
     */
    static boolean blinking(Mote mote) {
        // Example: id 1 gives an offset of 37, so that mote blinks while tickCount % 80 is 43 to
        // 46.
        return (mote.tickCount + mote.getId() * 37) % 80 < 4;
    }

    private static final class MoteModel extends GeoModel<Mote> {

        @Override
        public ResourceLocation getModelResource(Mote mote) {
            // Each kind needs its own model and animation file, plus plain, _hurt and _blink
            // textures.
            return Quintessence.id("geo/entity/mote_" + mote.kind() + ".geo.json");
        }

        @Override
        public ResourceLocation getTextureResource(Mote mote) {
            String phase;
            // The hurt frame wins over the blink frame, and dying motes keep it until removed.
            if (mote.hurtTime > 0 || mote.isDeadOrDying()) {
                phase = "_hurt";
            } else if (blinking(mote)) {
                phase = "_blink";
            } else {
                phase = "";
            }
            return Quintessence.id("textures/entity/mote_" + mote.kind() + phase + ".png");
        }

        @Override
        public ResourceLocation getAnimationResource(Mote mote) {
            return Quintessence.id("animations/entity/mote_" + mote.kind() + ".animation.json");
        }
    }
}

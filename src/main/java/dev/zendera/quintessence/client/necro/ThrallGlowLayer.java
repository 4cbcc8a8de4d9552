package dev.zendera.quintessence.client.necro;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import dev.zendera.quintessence.core.QClientConfig;
import dev.zendera.quintessence.magic.necro.Thralls;
import dev.zendera.quintessence.registry.QAttachments;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;

/**
 * Pale-green glow layered over thralls; it goes away once a thrall is tamed.
 * The highlight follows the model's pose, hides while the thrall is invisible,
 * and disappears altogether on low effect quality.
 */
public class ThrallGlowLayer<T extends LivingEntity, M extends EntityModel<T>> extends RenderLayer<T, M> {

    public ThrallGlowLayer(RenderLayerParent<T, M> parent) { super(parent); }

    @Override
    public void render(PoseStack pose, MultiBufferSource buffers, int light, T entity,
                       float limbSwing, float limbSwingAmount, float partialTick, float age,
                       float headYaw, float headPitch) {
        // Uses the same filter as ThrallFx: only mobs with THRALL, without TAMED, and not
        // invisible.
        if (!(entity instanceof Mob) || !entity.hasData(QAttachments.THRALL)
                || entity.hasData(QAttachments.TAMED) || entity.isInvisible()) return;
        if (QClientConfig.get(QClientConfig.EFFECT_QUALITY) == QClientConfig.EffectQuality.LOW) return;
        // Either marker counts as named: the persistent-data key or Thralls.isNamed.
        boolean named = entity.getPersistentData().contains("quintessence_named_first")
                || Thralls.isNamed(entity);
        // Pulse runs 0..1 with a period of 2π/0.12, about 52 ticks. Adding partialTick keeps the
        // pulse smooth between ticks.
        float pulse = 0.5F + 0.5F * (float) Math.sin((entity.tickCount + partialTick) * 0.12);
        // Named alpha runs 140..170 and unnamed 86..117. Both stay below 256, so the value fits
        // the top byte.
        int alpha = (int) (255 * ((named ? 0.55F : 0.34F) + 0.12F * pulse));
        int color = (alpha << 24) | 0x6FE0B8; // necro green, alpha in the top byte
        VertexConsumer vc = buffers.getBuffer(
                RenderType.entityTranslucentEmissive(getTextureLocation(entity)));
        // 0xF000F0 is full-bright packed light, so the glow ignores world lighting.
        getParentModel().renderToBuffer(pose, vc, 0xF000F0, OverlayTexture.NO_OVERLAY, color);
    }

    /** Attaches the layer to one renderer; mobs without the attachment pass unseen. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static void add(LivingEntityRenderer renderer) {
        // The raw cast lets one call serve any living renderer. render() itself rejects entities
        // that are not thralls.
        renderer.addLayer(new ThrallGlowLayer<>((RenderLayerParent) renderer));
    }
}

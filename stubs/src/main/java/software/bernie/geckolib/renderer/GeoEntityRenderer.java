// Stand-in for GeckoLib's GeoEntityRenderer: plain, written from this mod's calls.
package software.bernie.geckolib.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;

import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.animation.AnimationState;
import software.bernie.geckolib.model.GeoModel;
import software.bernie.geckolib.renderer.layer.GeoRenderLayer;
import software.bernie.geckolib.util.Color;

/** Draws nothing; each frame it bakes the entity's model and lets the model pose its bones, as GeckoLib does. */
public class GeoEntityRenderer<T extends Entity & GeoAnimatable> extends EntityRenderer<T> implements GeoRenderer<T> {
    private final GeoModel<T> model;

    public GeoEntityRenderer(EntityRendererProvider.Context context, GeoModel<T> model) {
        super(context);
        this.model = model;
    }

    @Override
    public GeoModel<T> getGeoModel() {
        return model;
    }

    /**
     * The layer is ignored here, while GeckoLib's renderer adds it to its layers.
     */
    public GeoEntityRenderer<T> addRenderLayer(GeoRenderLayer<T> layer) {
        return this;
    }

    public Color getRenderColor(T animatable, float partialTick, int packedLight) {
        return Color.WHITE;
    }

    @Override
    public ResourceLocation getTextureLocation(T animatable) {
        return model.getTextureResource(animatable);
    }

    @Override
    public void render(T entity, float yaw, float partialTick, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        model.getAnimationProcessor().setActiveModel(model.getModelResource(entity));
        // Limb swing is passed as 0, and moving comes from horizontal velocity, whereas GeckoLib
        // derives both from the walk animation.
        model.setCustomAnimations(entity, entity.getId(),
                new AnimationState<>(entity, 0, 0, partialTick, entity.getDeltaMovement().horizontalDistanceSqr() > 0));
    }
}

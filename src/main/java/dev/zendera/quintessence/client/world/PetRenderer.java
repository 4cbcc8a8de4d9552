/*
 * Renders every pet through one GeoModel that maps the pet's kind number to file names. For melee
 * pets, render shrinks the pose before drawing. setCustomAnimations turns the pet's forward speed
 * into hair or mane bone offsets, using the pet's own swing state stepped by HairSwing.
 */
package dev.zendera.quintessence.client.world;

import com.mojang.blaze3d.vertex.PoseStack;

import dev.zendera.quintessence.core.Quintessence;
import dev.zendera.quintessence.magic.world.HairSwing;
import dev.zendera.quintessence.magic.world.Pet;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;

import software.bernie.geckolib.animation.AnimationState;
import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.model.GeoModel;
import software.bernie.geckolib.renderer.GeoEntityRenderer;
import software.bernie.geckolib.renderer.layer.AutoGlowingGeoLayer;

/**
 * All pets share this renderer; {@link Pet#kind()} picks the model, texture and animation files.
 * Melee pets are drawn smaller and get swinging hair bones (mane bones for kind 3).
 */
public class PetRenderer extends GeoEntityRenderer<Pet> {
    /**
     * Uniform scale used only for melee pets, inside a push/pop pair.
     */
    private static final float MICHAEL_SCALE = 0.85f;

    public PetRenderer(EntityRendererProvider.Context ctx) {
        super(ctx, new PetModel());
        this.shadowRadius = 0.25f;
        addRenderLayer(new AutoGlowingGeoLayer<>(this));
    }

    @Override
    public void render(Pet entity, float yaw, float partialTick, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        if (!entity.melee()) {
            super.render(entity, yaw, partialTick, poseStack, bufferSource, packedLight);
            return;
        }
        poseStack.pushPose();
        poseStack.scale(MICHAEL_SCALE, MICHAEL_SCALE, MICHAEL_SCALE);
        super.render(entity, yaw, partialTick, poseStack, bufferSource, packedLight);
        poseStack.popPose();
    }

    // How strongly each mane bone follows the swing, root to tip.
    private static final float[] MANE_SHARE = {0.15f, 0.6f, 1.0f};

    private static final class PetModel extends GeoModel<Pet> {

        private static String name(Pet pet) {
            // Kinds 0, 1 and 3 have their own names. Every other value, including 2, falls back to
            // the fourth name.
            return pet.kind() == 0 ? "dante" : pet.kind() == 1 ? "maciej" : pet.kind() == 3 ? "furras" : "michael";
        }

        @Override
        public ResourceLocation getModelResource(Pet pet) {
            return Quintessence.id("geo/entity/" + name(pet) + ".geo.json");
        }

        @Override
        public ResourceLocation getTextureResource(Pet pet) {
            return Quintessence.id("textures/entity/" + name(pet) + ".png");
        }

        @Override
        public ResourceLocation getAnimationResource(Pet pet) {
            // Only kinds 2 and 3 have their own animation file. All other kinds share the common
            // pet animation.
            return Quintessence.id("animations/entity/"
                + (pet.kind() == 2 ? "michael" : pet.kind() == 3 ? "furras" : "pet") + ".animation.json");
        }

        @Override
        public void setCustomAnimations(Pet pet, long instanceId, AnimationState<Pet> state) {
            super.setCustomAnimations(pet, instanceId, state);
            // Non-melee pets keep the library's animation only, and their swing state is never
            // stepped.
            if (!pet.melee()) {
                return;
            }
            boolean ram = pet.kind() == 3;
            var hair = pet.hair();
            // Horizontal speed along the body's facing drives the swing.
            double yaw = Math.toRadians(pet.yBodyRot);
            Vec3 move = pet.getDeltaMovement();
            // Dot product of the velocity with the facing vector (-sin yaw, cos yaw). At yaw 0,
            // moving +z at 0.2 gives 0.2; at yaw 90, moving -x at 0.2 also gives 0.2. Sideways
            // motion gives 0.
            double forward = move.x * -Math.sin(yaw) + move.z * Math.cos(yaw);
            // Advances the pet's swing state once per call. The loop below reads the tilt and
            // twist arrays this leaves.
            HairSwing.stepOnce(hair, pet.tickCount, forward, pet.yBodyRot);
            for (int i = 0; i < 3; i++) {
                // Looks up hair_0..2, or mane_0..2 for kind 3. Bones missing from the model are
                // skipped.
                GeoBone bone = getAnimationProcessor().getBone((ram ? "mane_" : "hair_") + i);
                if (bone != null) {
                    float share = ram ? MANE_SHARE[i] : 1.0f;
                    // Adds to the rotation the animation already set, converting degrees to
                    // radians. For the mane, bone 0 gets 15% of the swing and bone 2 gets all of
                    // it.
                    bone.setRotX(bone.getRotX() + (float) Math.toRadians(hair.tilt[i] * share));
                    bone.setRotY(bone.getRotY() + (float) Math.toRadians(hair.twist[i] * share));
                }
            }
        }
    }
}

/*
 * Injects at the tail of the humanoid model's animation setup, so the mod's casting and flight
 * poses are written over the limb angles the game has just set for the frame. Both helpers get the
 * same model and entity. They run one after the other, so where both set the same angle the flight
 * pose's value is the one left.
 */
package dev.zendera.quintessence.mixin.client;

import dev.zendera.quintessence.client.fx.CastPoseAnimator;
import dev.zendera.quintessence.client.fx.FlightPose;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Lays the casting and flying poses over the limb angles {@link HumanoidModel#setupAnim} has just set. */
@Mixin(HumanoidModel.class)
public abstract class HumanoidModelPoseMixin<T extends LivingEntity> {
    /**
     * "TAIL" runs this after every vanilla angle is written; injected at the head, the game's own
     * setup would overwrite these poses.
     */
    @Inject(method = "setupAnim(Lnet/minecraft/world/entity/LivingEntity;FFFFF)V", at = @At("TAIL"))
    private void quintessence$pose(T entity, float limbSwing, float limbSwingAmount, float ageInTicks,
                                   float netHeadYaw, float headPitch, CallbackInfo ci) {
        // The mixin class is not a HumanoidModel subtype when compiled, so the cast goes through
        // Object to reach the model it is merged into.
        HumanoidModel<?> model = (HumanoidModel<?>) (Object) this;
        CastPoseAnimator.apply(model, entity, ageInTicks);
        FlightPose.pose(model, entity);
    }
}

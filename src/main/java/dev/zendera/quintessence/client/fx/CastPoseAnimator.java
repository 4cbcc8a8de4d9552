package dev.zendera.quintessence.client.fx;

import dev.zendera.quintessence.core.QClientConfig;
import dev.zendera.quintessence.magic.spells.CastPose;
import dev.zendera.quintessence.registry.QAttachments;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;

/**
 * Adds the spell animations on top of the player's arm pose: each
 * cast pose drives the arms through its motion, blended with whatever
 * was already set. Arms are only touched while the pose is active,
 * with a 3-tick blend-out at the end.
 */
public final class CastPoseAnimator {
  private CastPoseAnimator() {}

  /**
   * Works only on client players with pose mode ALL. It overwrites, by the blend weight, whatever
   * arm angles were already set this frame.
   */
  public static void apply(HumanoidModel<?> model, LivingEntity entity, float age) {
    if (!(entity instanceof AbstractClientPlayer player)) return;
    if (QClientConfig.get(QClientConfig.POSES) != QClientConfig.PoseMode.ALL) return;

    if (!player.hasData(QAttachments.CAST_POSE)) return;
    CastPose pose = player.getData(QAttachments.CAST_POSE);
    // Render interpolation off the game time: stable at any fps.
    float time = player.level().getGameTime() + (age - player.tickCount);
    // Flying and lying poses take precedence over casting.
    if (!pose.active(player.level().getGameTime())
        || FlightPose.flying(player) || FlightPose.lying(player) > 0) {
      // Returning here leaves the arms exactly as they were set before this call.
      return;
    }

    boolean right = player.getMainArm() == HumanoidArm.RIGHT;
    ModelPart main = right ? model.rightArm : model.leftArm;
    ModelPart off = right ? model.leftArm : model.rightArm;
    // Mirrors yaw and roll for a left main arm, so each pose's numbers hold for either hand.
    float s = right ? 1F : -1F;
    float p = pose.phase(time);
    // Head pitch, so aimed poses follow where the player looks.
    float head = model.head.xRot;
    // Blend weight: full while casting, fading out over the last 3 ticks.
    float out = Mth.clamp((pose.until() - time) / 3F, 0F, 1F);

    switch (pose.pose()) {
      case PALM -> {
        // Hand pushed forward, palm out, eased out.
        float e = 1 - (1 - p) * (1 - p);
        blend(main, out, Mth.lerp(e, -0.7F, -1.5F) + 0.9F * head,
            -0.12F * s, 0.05F * s);
        blend(off, out, 0.25F - 0.35F * e, 0F, -0.12F * s);
      }
      case SLAM -> {
        // Both arms raised with a smoothstep in the first half, then
        // brought down with an ease-in in the second half.
        float up = Mth.clamp(p * 2F, 0F, 1F);
        float down = Mth.clamp(p * 2F - 1F, 0F, 1F);
        // At p = 0.5 both branches give -3.0, so switching from raise to slam does not jump.
        float pitch = p < 0.5F
            ? Mth.lerp(up * up * (3 - 2 * up), -0.3F, -3.0F)
            : Mth.lerp(down * down, -3.0F, -0.35F);
        // Tuck peaks at 0.25 at the halfway point and returns to 0 by the end.
        float tuck = p < 0.5F ? 0.25F * up : 0.25F * (1 - down);
        blend(main, out, pitch, -0.1F * s, tuck * s);
        blend(off, out, pitch, 0.1F * s, -tuck * s);
      }
      case CHANNEL -> {
        // Both arms held forward with a slight tremble.
        float tremble = Mth.sin(time * 0.8F) * 0.03F;
        blend(main, out, -1.45F + 0.9F * head + tremble, -0.25F * s, 0F);
        blend(off, out, -1.45F + 0.9F * head - tremble, 0.25F * s, 0F);
      }
      case SWEEP -> {
        // The main arm sweeps across: yaw dominates.
        float yaw = Mth.lerp(p, 0.9F, -0.9F);
        blend(main, out, -1.35F + 0.8F * head, -yaw * s, 0F);
        blend(off, out, 0.15F, 0F, -0.1F * s);
      }
      case CHARGE -> {
        // Raise both arms, then shake once fully raised.
        float raise = Mth.clamp(p, 0F, 1F);
        // The shake starts only once raise reaches 1. Before that the pitch is a plain lerp.
        float shake = raise >= 1F ? Mth.sin(time * 1.6F) * 0.05F : 0F;
        float pitch = Mth.lerp(raise, -0.5F, -2.6F) + shake;
        float tuck = Mth.lerp(raise, 0.1F, 0.5F);
        blend(main, out, pitch, -0.1F * s, tuck * s);
        blend(off, out, pitch, 0.1F * s, -tuck * s);
      }
      default -> {} // Other poses leave the arms alone.
    }
  }

  /**
   * w = 1 replaces the existing angles and w = 0 keeps them. For example, w = 0.5 lands halfway
   * between the old xRot and x.
   */
  private static void blend(ModelPart arm, float w, float x, float y, float z) {
    arm.xRot = Mth.lerp(w, arm.xRot, x);
    arm.yRot = Mth.lerp(w, arm.yRot, y);
    arm.zRot = Mth.lerp(w, arm.zRot, z);
  }
}

package dev.zendera.quintessence.magic.spells;

import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/** Точка, из которой вылетает заклинание: ладонь или кончик посоха. */
public final class CastOrigin {
    private CastOrigin() {}

    /** Смещение вперёд от глаз, когда посоха в руке нет. */
    public static final double HAND_REACH = 0.6;
    private static final double SIDE = 0.38, DROP = 0.38;
    /** Смещение вперёд и вверх для кончика посоха. */
    public static final double TIP_REACH = 0.9, TIP_RISE = 0.5;

    // Вектор вбок, к руке с посохом или к ведущей руке.
    /** Ладонь или кончик посоха, если он в руке или выхвачен. */
    public static Vec3 hand(LivingEntity caster) {
        // Yaw converted from degrees to radians for cos and sin.
        float yaw = caster.getYRot() * Mth.DEG_TO_RAD;
        InteractionHand staff = dev.zendera.quintessence.magic.staff.Staffs.hand(caster);
        // The holster is checked only when no staff is in hand.
        boolean drawn = staff == null && dev.zendera.quintessence.magic.staff.StaffHolster.drawn(caster,
                caster.level().getGameTime());
        // A staff in the off hand uses the arm opposite the main arm. In every other case,
        // including no staff, the main arm is used.
        HumanoidArm arm = staff == InteractionHand.OFF_HAND
                ? caster.getMainArm().getOpposite() : caster.getMainArm();
        double side = arm == HumanoidArm.RIGHT ? 1.0D : -1.0D;
        // (-cos, 0, -sin) is the horizontal vector to the right of the facing. It is scaled by
        // 0.38 and flipped to the left for a left arm.
        Vec3 right = new Vec3(-Math.cos(yaw), 0.0D, -Math.sin(yaw)).scale(SIDE * side);
        if (staff != null || drawn) {
            // Staff tip: 0.9 forward and a net 0.12 up (0.5 - 0.38) from the eyes.
            return caster.getEyePosition()
                    .add(caster.getLookAngle().scale(TIP_REACH))
                    .add(right)
                    .add(0.0, TIP_RISE - DROP, 0.0);
        }
        // Palm: 0.6 forward and 0.38 down from the eyes.
        return caster.getEyePosition()
                .add(caster.getLookAngle().scale(HAND_REACH))
                .add(right)
                .add(0.0, -DROP, 0.0);
    }

    /** Куда смотрит кастующий: первый блок на линии взгляда или конец дальности. */
    public static Vec3 aim(LivingEntity caster, double range) {
        Vec3 eye = caster.getEyePosition();
        Vec3 end = eye.add(caster.getLookAngle().scale(range));
        // Only block colliders stop the ray. Fluids and entities don't.
        BlockHitResult hit = caster.level().clip(
                new ClipContext(eye, end, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, caster));
        return hit.getType() == HitResult.Type.MISS ? end : hit.getLocation();
    }

    /** Направление от руки к точке прицела; если она ближе блока — просто взгляд. */
    public static Vec3 direction(LivingEntity caster, double range) {
        Vec3 d = aim(caster, range).subtract(hand(caster));
        // If the aim point is under one block from the hand, including a zero vector, the plain
        // look direction is used.
        return d.lengthSqr() < 1.0 ? caster.getLookAngle() : d.normalize();
    }
}

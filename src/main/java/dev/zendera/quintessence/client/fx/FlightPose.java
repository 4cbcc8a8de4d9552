package dev.zendera.quintessence.client.fx;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import dev.zendera.quintessence.magic.spells.CastState;
import dev.zendera.quintessence.magic.spells.Casting;
import dev.zendera.quintessence.magic.spells.SpellDef;
import dev.zendera.quintessence.registry.QAttachments;
import dev.zendera.quintessence.registry.QDatapackRegistries;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RenderPlayerEvent;

import org.joml.Vector3f;

/**
 * Tilts the player onto the direction of travel while a body-form spell flies. The blend factor
 * {@code lie} is low-passed per player from the observed horizontal speed, so the tilt eases in
 * and out.
 *
 * <p>{@link #onRenderPre} rotates the whole render around the middle of the player's bounding
 * box, and {@link #pose} blends the vanilla model's head and limb rotations by the same
 * factor.</p>
 */
public final class FlightPose {

    /** Below this horizontal speed (per tick) the body stands upright. */
    private static final double HOVER = 0.10;
    /** At and above this speed the body is fully laid out along the direction of travel. */
    private static final double FAST = 0.45;
    /** Per-tick low-pass factor. */
    private static final float EASE = 0.18F;

    /**
     * Smoothed tilt factor per player UUID. An entry is dropped once it has settled near zero
     * while not flying, or when its player is no longer in the level.
     */
    private static final Map<UUID, Float> LIE = new HashMap<>();
    /** Players whose render currently carries the tilt push, so the post hook only pops its own. */
    private static final Set<UUID> PUSHED = new HashSet<>();
    /** Axis alignment at which a ring is fully shown. */
    private static final double FADE_FROM = 0.9;
    /** Axis alignment at and below which a ring is hidden. */
    private static final double FADE_TO = 0.25;

    private FlightPose() {}

    /** Smoothed tilt factor, one low-pass step toward the factor the current speed asks for. */
    public static float next(float current, double speed) {
        // Maps speed linearly onto 0..1 between HOVER and FAST. For example, 0.275 blocks per tick
        // gives (0.275 - 0.10) / 0.35 = 0.5.
        float target = (float) Math.max(0, Math.min(1, (speed - HOVER) / (FAST - HOVER)));
        // Each call closes 18% of the gap. Starting at 0 with a target of 1, this gives 0.18, then
        // 0.33, then 0.45, so a full lie takes a few seconds of ticks.
        return current + (target - current) * EASE;
    }

    /**
     * Unit axis of the tilt: horizontal component {@code lie} along the horizontal part of
     * {@code forward}, vertical component {@code 1 - lie}, normalised.
     */
    public static Vector3f axis(float lie, Vec3 forward) {
        Vec3 f = new Vec3(forward.x, 0, forward.z);
        // A straight-up or straight-down forward has no horizontal part. It falls back to +Z so
        // normalize never divides by zero.
        if (f.lengthSqr() < 1.0e-8) f = new Vec3(0, 0, 1);
        f = f.normalize();
        // At lie 0 the axis is straight up. At lie 0.5 the horizontal and vertical parts are
        // equal, so the axis sits at 45 degrees.
        return new Vector3f((float) f.x * lie, 1 - lie, (float) f.z * lie).normalize();
    }

    /**
     * Presence fade for a ring: a smoothstep over the absolute alignment between
     * {@code fromRing} and the ring's {@code axis}, zero at and below {@link #FADE_TO} and full at
     * and above {@link #FADE_FROM}.
     */
    public static float ringFade(Vec3 fromRing, Vector3f axis) {
        // The absolute value makes a ring aligned either way along the axis fade the same.
        double pole = Math.abs(fromRing.x * axis.x + fromRing.y * axis.y + fromRing.z * axis.z);
        double t = Math.max(0, Math.min(1, (pole - FADE_TO) / (FADE_FROM - FADE_TO)));
        // Smoothstep 3t² - 2t³, so t = 0.5 gives 0.5, with zero slope at both ends.
        return (float) (t * t * (3 - 2 * t));
    }

    /**
     * Presence fade by camera distance: zero within 1.2 blocks, smoothstepping to one at 2.6
     * blocks and beyond.
     */
    public static float nearFade(double cameraDistance) {
        // For example, 1.9 blocks gives t = 0.5 and a fade of 0.5.
        double t = Math.max(0, Math.min(1, (cameraDistance - 1.2) / 1.4));
        return (float) (t * t * (3 - 2 * t));
    }

    /** True while {@code player} has a body-form spell in flight. */
    public static boolean flying(Player player) {
        if (!player.hasData(QAttachments.CAST)) return false;
        CastState state = player.getData(QAttachments.CAST);
        if (!state.active()) return false;
        SpellDef spell = player.level().registryAccess()
                .registryOrThrow(QDatapackRegistries.SPELL).get(state.spell().get());
        return spell != null && Casting.bodyForm(spell.form());
    }

    /** Tilt factor for the player's model this frame, 0 upright to 1 lying along travel. */
    public static float lying(Player player) {
        return LIE.getOrDefault(player.getUUID(), 0f);
    }

    @SubscribeEvent
    public static void onTick(ClientTickEvent.Post event) {
        ClientLevel level = Minecraft.getInstance().level;
        // Without a level, every factor is dropped so the next world starts upright.
        if (level == null) {
            LIE.clear();
            return;
        }
        for (AbstractClientPlayer player : level.players()) {
            // Horizontal blocks moved since last tick. Vertical movement does not add tilt.
            double speed = Math.hypot(player.getX() - player.xo, player.getZ() - player.zo);
            float lie = LIE.getOrDefault(player.getUUID(), 0f);
            // Only a body-form flight tilts; otherwise the factor eases back to upright.
            lie = next(lie, flying(player) ? speed : 0);
            // A flying player keeps an entry even at a near-zero factor. Only a settled,
            // non-flying player is removed.
            if (lie < 0.001f && !flying(player)) {
                LIE.remove(player.getUUID());
            } else {
                LIE.put(player.getUUID(), lie);
            }
        }
        // Drops players who left the level without being seen by the loop above.
        LIE.keySet().removeIf(id -> level.getPlayerByUUID(id) == null);
    }

    @SubscribeEvent
    public static void onRenderPre(RenderPlayerEvent.Pre event) {
        Player player = event.getEntity();
        float lie = lying(player);
        // Same threshold as pose. Returning here skips the push, so onRenderPost has nothing to
        // pop.
        if (lie <= 0.001f) return;

        PoseStack stack = event.getPoseStack();
        float partial = event.getPartialTick();
        float bodyYaw = Mth.rotLerp(partial, player.yBodyRotO, player.yBodyRot);
        float pitch = player.getViewXRot(partial);
        // Forward pitch in degrees, scaled by lie. Lie 1 with level view gives 90 (flat); looking
        // down 30 degrees gives 105.
        float upright = lie * (90f + pitch * 0.5f);

        stack.pushPose();
        // Recorded so onRenderPost pops only a push this hook made, keeping the pose stack
        // balanced.
        PUSHED.add(player.getUUID());
        // This translation and the matching one below make the rotations pivot around mid-height
        // of the bounding box, not the feet.
        stack.translate(0, player.getBbHeight() * 0.5, 0);
        FlightFx.applyBank(stack, player, bodyYaw, lie);
        // Undo the body yaw, pitch the body forward, then re-apply the yaw.
        stack.mulPose(Axis.YP.rotationDegrees(-bodyYaw));
        stack.mulPose(Axis.XP.rotationDegrees(upright));
        stack.mulPose(Axis.YP.rotationDegrees(bodyYaw));
        stack.translate(0, -player.getBbHeight() * 0.5, 0);
    }

    @SubscribeEvent
    public static void onRenderPost(RenderPlayerEvent.Post event) {
        // remove returns false when no push was made for this player, so the stack is left alone.
        if (PUSHED.remove(event.getEntity().getUUID())) event.getPoseStack().popPose();
    }

    /**
     * Blends the head and limb rotations toward a flying pose by {@code lie}, starting from
     * whatever each angle already was.
     */
    public static void pose(HumanoidModel<?> model, LivingEntity living) {
        if (!(living instanceof Player player)) return;
        float lie = lying(player);
        if (lie <= 0.001f) return;
        // Head target of -45 degrees in radians.
        float up = -(float) (Math.PI / 4);
        // Each angle moves from its animated value toward the flying value by lie: halfway at 0.5,
        // fully replaced at 1.
        model.head.xRot = Mth.lerp(lie, model.head.xRot, up);
        model.rightArm.xRot = Mth.lerp(lie, model.rightArm.xRot, 0.2f);
        model.leftArm.xRot = Mth.lerp(lie, model.leftArm.xRot, 0.2f);
        model.rightArm.zRot = Mth.lerp(lie, model.rightArm.zRot, 0.08f);
        model.leftArm.zRot = Mth.lerp(lie, model.leftArm.zRot, -0.08f);
        model.rightArm.yRot = Mth.lerp(lie, model.rightArm.yRot, 0f);
        model.leftArm.yRot = Mth.lerp(lie, model.leftArm.yRot, 0f);
        model.rightLeg.xRot = Mth.lerp(lie, model.rightLeg.xRot, 0.05f);
        model.leftLeg.xRot = Mth.lerp(lie, model.leftLeg.xRot, 0.05f);
        model.rightLeg.zRot = Mth.lerp(lie, model.rightLeg.zRot, 0.03f);
        model.leftLeg.zRot = Mth.lerp(lie, model.leftLeg.zRot, -0.03f);
    }
}

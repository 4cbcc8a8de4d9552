/*
 * Spawns glow particles at the staffs of nearby players on each client tick. The tick handler
 * filters players and settings, derives a rest or active state from the cast pose, and takes
 * colour and tier from the staff's core material. It then hands these to draw, which asks
 * StaffGlowModel for the spark rate, sprite, glow size and trail condition. Each player's drawing
 * sits between FxBudget.begin and end, and the factor that begin returns scales the particle
 * count. Rest glows and trail motes are thinned by game-time modulus, not by per-player counters.
 */
package dev.zendera.quintessence.client.fx;

import dev.zendera.quintessence.client.fx.glow.GlowFx;
import dev.zendera.quintessence.core.QClientConfig;
import dev.zendera.quintessence.magic.spells.CastPose;
import dev.zendera.quintessence.magic.staff.StaffData;
import dev.zendera.quintessence.magic.staff.StaffHolster;
import dev.zendera.quintessence.magic.staff.StaffMaterial;
import dev.zendera.quintessence.magic.staff.Staffs;
import dev.zendera.quintessence.registry.QAttachments;
import dev.zendera.quintessence.registry.QDataComponents;

import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * Glow particles at the head of nearby players' staffs: sparse sparks at rest, brighter while
 * charging or channelling. Colour comes from the staff's core material. Scaled by effect quality,
 * particle density and the FX budget.
 */
public final class StaffGlow {

    /**
     * Range in blocks; it is squared to 1024 and compared against distanceToSqr.
     */
    private static final double RANGE = 32;

    private StaffGlow() {}

    @SubscribeEvent
    public static void onTick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null || mc.player == null || mc.isPaused() || !GlowFx.on()
                || !QClientConfig.get(QClientConfig.STAFF_GLOW)) return;
        double density = QClientConfig.get(QClientConfig.EFFECT_QUALITY).scale;
        // Effect quality below half turns staff glow off entirely rather than thinning it, and a
        // particle density of zero or less does the same.
        if (density < 0.5 || QClientConfig.particleDensity() <= 0) return;

        long time = mc.level.getGameTime();
        for (AbstractClientPlayer player : mc.level.players()) {
            if (player.isInvisible() || player.isSpectator()) continue;
            // The local player passes this check at distance zero.
            if (player.distanceToSqr(mc.player) > RANGE * RANGE) continue;
            ItemStack staffStack = Staffs.active(player);
            // A stack without the staff component is skipped in the same way as an empty one.
            StaffData data = staffStack.isEmpty() ? null : staffStack.get(QDataComponents.STAFF.get());
            if (data == null) continue;
            boolean inHand = Staffs.hand(player) != null;
            // a staff not drawn glows on the back
            boolean drawn = inHand || StaffHolster.drawn(player, time);
            CastPose pose = player.hasData(QAttachments.CAST_POSE) ? player.getData(QAttachments.CAST_POSE) : CastPose.IDLE;
            // Any other pose, an expired pose, or a missing attachment (which falls back to IDLE)
            // yields REST.
            StaffGlowModel.State state = pose.active(time)
                    && (pose.pose() == CastPose.Kind.CHARGE || pose.pose() == CastPose.Kind.CHANNEL)
                    ? StaffGlowModel.State.ACTIVE : StaffGlowModel.State.REST;
            boolean firstPerson = player == mc.player && mc.options.getCameraType().isFirstPerson();
            // In third person the local player's own staff still glows.
            if (firstPerson) continue; // no glow for the local player's own first-person view

            // These fallbacks, tier 1 and a fixed default colour, apply when the core names no
            // registered material.
            int tier = 1;
            int color = 0xC9A0FF;
            Optional<StaffMaterial> mat = Staffs.material(mc.level.registryAccess(), data.core());
            if (mat.isPresent()) {
                color = mat.get().color();
                tier = mat.get().tier();
            }

            double scale = QClientConfig.particleDensity() * FxBudget.begin(player.getId(), player.getX(), player.getY(), player.getZ());
            // The finally block keeps every begin paired with an end even if draw throws.
            try {
                // Masking with 0xFFFFFF drops any alpha bits from the material colour, and the
                // density folds into the budget-scaled factor here.
                draw(mc, player, data, state, drawn, inHand, color & 0xFFFFFF, tier,
                        scale * density, time);
            } finally {
                FxBudget.end();
            }
        }
    }

    private static void draw(Minecraft mc, AbstractClientPlayer player, StaffData data,
                             StaffGlowModel.State state, boolean drawn, boolean inHand, int rgb, int tier,
                             double scale, long time) {
        ClientLevel level = mc.level;
        Vec3 head = headOf(player, drawn || inHand);
        // Material sparks drifting upward around the head.
        int count = CastChoreoModel.count(StaffGlowModel.rate(state, scale), level.random.nextDouble());
        // For example, the core path "blaze_rod" picks the "ember" sprite.
        String type = StaffGlowModel.sparkSprite(data.core().getPath());
        for (int i = 0; i < count; i++) {
            double a = level.random.nextDouble() * Math.PI * 2;
            // Sparks start on a ring 0.05 to 0.15 blocks around the head, up to 0.1 above it, and
            // drift outward at 0.01 and upward at 0.02 to 0.04.
            double r = 0.05 + level.random.nextDouble() * 0.10;
            GlowFx.drift(level, type,
                    head.x + Math.cos(a) * r, head.y + level.random.nextDouble() * 0.1, head.z + Math.sin(a) * r,
                    Math.cos(a) * 0.01, 0.02 + level.random.nextDouble() * 0.02, Math.sin(a) * 0.01,
                    rgb, 0.09f, 0.02f, 12, 0.9f);
        }
        // One glow at the head: every tick while active, every sixth tick at rest.
        if (state == StaffGlowModel.State.ACTIVE || time % 6 == 0) {
            // With tier 1 the glow size is 0.279 while active and 0.1116 at rest; with tier 5 and
            // active it is 0.375.
            GlowFx.drift(level, "glow", head.x, head.y, head.z, 0, 0, 0, rgb,
                    StaffGlowModel.glowSize(state, tier), StaffGlowModel.glowSize(state, tier) * 0.8f,
                    state == StaffGlowModel.State.ACTIVE ? 2 : 7,
                    state == StaffGlowModel.State.ACTIVE ? 0.7f : 0.3f);
        }
        // Trail motes every third tick while a floating staff moves; not for a drawn staff.
        boolean flying = !drawn && player.getData(QAttachments.STAFF_FLOAT);
        // Trails need a horizontalDistanceSqr above 0.004, about 0.063 blocks per tick, and a
        // staff that is floating and not drawn.
        if (StaffGlowModel.trails(flying, player.getDeltaMovement().horizontalDistanceSqr()) && time % 3 == 0) {
            GlowFx.drift(level, "mote", head.x, head.y, head.z, 0, -0.005, 0, rgb,
                    0.10f, 0.02f, 16, 0.7f);
        }
    }

    /** Where the staff sits: the cast anchor in a hand, or a staff-height spot on the back. */
    private static Vec3 headOf(AbstractClientPlayer player, boolean inHand) {
        // This parameter receives drawn || inHand, so a staff drawn from the holster also takes
        // the hand position.
        if (!inHand) {
            return StaffHolster.backPoint(player).add(0, 0.55, 0);
        }
        // side flips the sideways offset to the left for players whose main arm is the left one.
        float side = player.getMainArm() == HumanoidArm.RIGHT ? 1 : -1;
        Vec3 fwd = Vec3.directionFromRotation(0, player.getYRot());
        Vec3 right = Vec3.directionFromRotation(0, player.getYRot() + 90);
        // For a player 1.8 tall, the anchor sits 1.8 * 0.62 + 0.65 = 1.766 above the feet, 0.45
        // ahead along the yaw and 0.35 toward the main arm; pitch is ignored.
        return player.position().add(0, player.getBbHeight() * 0.62 + 0.65, 0)
                .add(fwd.scale(0.45)).add(right.scale(0.35 * side));
    }
}

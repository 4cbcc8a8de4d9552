package dev.zendera.quintessence.client.fx;

import dev.zendera.quintessence.client.gui.Draw;
import dev.zendera.quintessence.core.QClientConfig;
import dev.zendera.quintessence.magic.spells.CastPose;
import dev.zendera.quintessence.registry.QAttachments;

import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.HumanoidArm;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.client.event.RenderGuiEvent;

/**
 * The caster's hand, made bright with the charge. In first person a tinted glow
 * sits at the screen corner of the main hand, following the local player's
 * {@link CastPose}: it builds while the charge fills, pulses while channelling,
 * and fades after the cast. Progress is derived from the game time. It stands
 * down when the GUI is hidden or poses are switched off.
 */
public final class CastGlow {

    private CastGlow() {
    }

    @SubscribeEvent
    public static void onGui(RenderGuiEvent.Pre event) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || mc.options.getCameraType() != CameraType.FIRST_PERSON) return;
        if (mc.options.hideGui || QClientConfig.get(QClientConfig.POSES) == QClientConfig.PoseMode.OFF) return;
        if (!mc.player.hasData(QAttachments.CAST_POSE)) return;
        CastPose pose = mc.player.getData(QAttachments.CAST_POSE);
        long now = mc.level.getGameTime();
        if (!pose.active(now)) return;

        // The partial tick lets the glow animate per frame, not per tick.
        float time = now + event.getPartialTick().getGameTimeDeltaPartialTick(false);
        // For example, two ticks before until gives fade 0.5.
        float fade = Mth.clamp((pose.until() - time) / 4f, 0f, 1f); // fades out over the last four ticks
        float intensity = switch (pose.pose()) {
            // Charge builds from 0.25 to 1.0 and channel pulses between 0.45 and 0.75. Other poses
            // fall from 0.9 to 0.36 as phase goes from 0 to 1.
            case CHARGE -> 0.25f + 0.75f * pose.phase(time);
            case CHANNEL -> 0.6f + 0.15f * Mth.sin(time * 0.6f);
            default -> 0.9f * (1f - pose.phase(time) * 0.6f);
        };
        float strength = intensity * fade;

        GuiGraphics g = event.getGuiGraphics();
        float w = g.guiWidth(), h = g.guiHeight();
        // The glow sits on the main hand's side of the screen.
        float side = mc.player.getMainArm() == HumanoidArm.RIGHT ? 1f : -1f;
        // Centred 26% of the screen width off-centre, toward the main hand.
        float cx = w / 2f + side * w * 0.26f;
        float cy = h * 0.93f;
        int rgb = pose.color() & 0xFFFFFF;
        // Concentric tinted discs, largest first.
        for (int i = 6; i >= 1; i--) {
            float r = h * 0.05f * i * (0.6f + 0.6f * strength);
            int alpha = (int) (Mth.clamp(strength, 0f, 1f) * 34f);
            Draw.disc(g, cx, cy, r, Draw.alpha(rgb, alpha));
        }
    }
}

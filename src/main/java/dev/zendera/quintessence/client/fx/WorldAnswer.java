package dev.zendera.quintessence.client.fx;

import dev.zendera.quintessence.client.fx.glow.GlowFx;
import dev.zendera.quintessence.client.gate.ViewSafety;
import dev.zendera.quintessence.core.QClientConfig;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.client.event.ViewportEvent;

/**
 * A brief pulse answering large workings nearby: the fog colour dims, the screen
 * takes a faint, darkened tint of the working's colour, and a glow mark is left
 * on the ground. Scoring lives in {@link WorldAnswerModel}.
 */
public final class WorldAnswer {
    private WorldAnswer() {
    }

    static void trigger(double x, double y, double z, int colour, float scale) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null || mc.player == null || !QClientConfig.get(QClientConfig.WORLD_ANSWER)) return;
        double dist = Math.sqrt(mc.player.distanceToSqr(x, y, z));
        float s = WorldAnswerModel.strength(scale, dist);
        if (s <= 0f) return;
        // Only replace a running pulse when the new one is at least as strong as what is left of it.
        if (s >= strength * envelope()) {
            start = System.currentTimeMillis();
            total = WorldAnswerModel.duration(scale);
            strength = s;
            rgb = colour & 0xFFFFFF;
        }
        // The ground mark is only left when glow effects are on and effect quality is at least
        // half.
        if (GlowFx.on() && QClientConfig.get(QClientConfig.EFFECT_QUALITY).scale >= 0.5) {
            float r = WorldAnswerModel.markRadius(scale);
            GlowFx.mark(mc.level, x, y + 0.03, z, r * 0.6f, r, 1970184, 140, true);
        }
    }

    // --- the client-local pulse envelope: rise, hold, fade away ---

    private static long start = -1L;
    /**
     * These static fields allow only one pulse at a time on this client.
     */
    private static long total;
    private static float strength;
    private static int rgb;

    private static float envelope() {
        if (start < 0) return 0f;
        long elapsed = System.currentTimeMillis() - start;
        if (elapsed >= total) {
            // Resetting start here means later calls return 0 without reading the model.
            start = -1;
            return 0f;
        }
        return WorldAnswerModel.envelope(elapsed, total);
    }

    // The fog dimming is skipped while a shader pack is active.

    @SubscribeEvent
    public static void onFog(ViewportEvent.ComputeFogColor event) {
        float e = envelope();
        if (e <= 0f || ViewSafety.shaderPack()) return;
        float f = WorldAnswerModel.skyFactor(strength, e);
        event.setRed(event.getRed() * f);
        event.setGreen(event.getGreen() * f);
        event.setBlue(event.getBlue() * f);
    }

    @SubscribeEvent
    public static void onGui(RenderGuiEvent.Pre event) {
        float e = envelope();
        if (e <= 0f) return;
        GuiGraphics g = event.getGuiGraphics();
        // Because strength is at most MAX_DIM, the alpha peaks at about 52 of 255.
        int a = (int) (strength * e * 150f);
        if (a < 2) return;
        g.fill(0, 0, g.guiWidth(), g.guiHeight(), (a << 24) | (dim(rgb) & 0xFFFFFF));
    }

    /** Darkens a colour by dividing each channel by 5. */
    private static int dim(int rgb) {
        int r = ((rgb >> 16) & 0xFF) / 5;
        int g = ((rgb >> 8) & 0xFF) / 5;
        int b = (rgb & 0xFF) / 5;
        return (r << 16) | (g << 8) | b;
    }
}

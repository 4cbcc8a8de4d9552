/*
 * Shows a centred banner for one spell moment at a time, timed from the wall clock rather than
 * game ticks. show stores the payload in static fields, and each call replaces the banner on
 * screen and restarts its timer. onGui calls render after each GUI frame, and render derives
 * fade-in, hold and fade-out from the elapsed milliseconds. A title shows its own sub text and no
 * rank, while created and debut moments get a translated label, a rank line and a white flash.
 */
package dev.zendera.quintessence.client.fx;

import dev.zendera.quintessence.core.QClientConfig;
import dev.zendera.quintessence.network.SpellMomentPayload;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.common.ModConfigSpec;

/** On-screen banner for a spell moment: a created or debuted spell, or a title, shown with its name and rank. */
public final class Moments {

    private Moments() {
    }

    /**
     * Phase lengths in milliseconds, so the banner lives 260 + 2600 + 700 = 3560 ms in total.
     */
    private static final long IN = 260;
    private static final long HOLD = 2600;
    private static final long OUT = 700;

    /**
     * -1 means no banner has been shown yet, which keeps active false.
     */
    private static long start = -1;
    private static int kind;
    private static int tier;
    private static int rgb;
    private static Component name = Component.empty();
    private static Component sub = Component.empty();

    public static void show(SpellMomentPayload p) {
        start = System.currentTimeMillis();
        kind = p.kind();
        tier = p.tier();
        // The top byte is dropped so argb can put its own alpha there.
        rgb = p.rgb() & 0xFFFFFF;
        name = p.name();
        sub = p.sub();
        // a debut also gets a gate pulse in the spell's color
        if (p.kind() == SpellMomentPayload.DEBUT) ScreenEffects.gatePulse(rgb);
    }

    /** Something is on screen right now. */
    public static boolean active() {
        // An old banner goes inactive by itself once 3560 ms pass, so nothing needs clearing.
        return start >= 0 && System.currentTimeMillis() - start < IN + HOLD + OUT;
    }

    @SubscribeEvent
    public static void onGui(RenderGuiEvent.Post event) {
        // The banner is hidden while any screen is open, but its timer keeps running.
        if (Minecraft.getInstance().screen != null) return;
        render(event.getGuiGraphics(), event.getGuiGraphics().guiWidth(), event.getGuiGraphics().guiHeight());
    }

    private static int argb(int rgb, float alpha) {
        // Alpha becomes the top byte, clamped to 0..255; for example 0.5 gives 127.
        return (Mth.clamp((int) (alpha * 255f), 0, 255) << 24) | (rgb & 0xFFFFFF);
    }

    public static void render(GuiGraphics g, int w, int h) {
        if (!active()) return;
        long t = System.currentTimeMillis() - start;
        // in rises to 1 over the first 260 ms, so t = 130 gives 0.5.
        float in = Mth.clamp(t / (float) IN, 0, 1);
        // out falls to 0 over the last 700 ms; t = 3210 gives (3560 - 3210) / 700 = 0.5.
        float out = Mth.clamp((IN + HOLD + OUT - t) / (float) OUT, 0, 1);
        float alpha = Math.min(in, out);
        boolean calm = QClientConfig.get(QClientConfig.REDUCE_FLASHES);
        // The flash covers the whole screen for 340 ms, starting at 0.32 alpha and fading
        // linearly. It is drawn before the low-alpha check so it can show on its own.
        if (!calm && kind != SpellMomentPayload.TITLE && t < 340) {
            float flash = (1f - t / 340f) * 0.32f;
            g.fill(0, 0, w, h, argb(0xFFFFFF, flash));
        }
        if (alpha < 0.05f) return;

        Font font = Minecraft.getInstance().font;
        // The name starts at 2.2 times size and settles to 2.0 as in reaches 1.
        float scale = 2.0f + 0.2f * (1f - in);
        int cx = w / 2;
        int y = (int) (h * 0.2f);

        boolean title = kind == SpellMomentPayload.TITLE;
        Component label = title ? sub
                : Component.translatable(kind == SpellMomentPayload.CREATED ? "quintessence.moment.created" : "quintessence.moment.debut");
        // Ranks outside 3..4 are clamped, so tier 1 uses the tier3 key and tier 5 uses tier4.
        Component rank = title
                ? Component.empty()
                : Component.translatable("quintessence.moment.tier" + Mth.clamp(tier, 3, 4));

        g.pose().pushPose();
        // A high z offset keeps the banner in front of GUI drawn at the default depth.
        g.pose().translate(0f, 0f, 400f);
        g.drawCenteredString(font, label, cx, y - 14, argb(0xE3D9F2, alpha));
        g.pose().pushPose();
        g.pose().translate(cx, y, 0f);
        g.pose().scale(scale, scale, 1f);
        int half = font.width(name) / 2;
        // Eight offset copies in the spell colour at 45% alpha form a glow outline, and the white
        // name is drawn over them.
        for (int dx = -1; dx <= 1; dx++) {
            for (int dy = -1; dy <= 1; dy++) {
                if (dx == 0 && dy == 0) continue;
                g.drawString(font, name, -half + dx, dy, argb(rgb, alpha * 0.45f), false);
            }
        }
        g.drawString(font, name, -half, 0, argb(0xFFFFFF, alpha), false);
        g.pose().popPose();
        // the rule grows out from the name, then the rank settles in color under it
        int lineHalf = (int) (Math.min(w * 0.3f, font.width(name) * scale * 0.5f + 24f) * in);
        // Nine pixels per text line, scaled, plus a 4 pixel gap puts the rule just below the name.
        int ly = y + (int) (9f * scale) + 4;
        g.fill(cx - lineHalf, ly, cx + lineHalf, ly + 1, argb(rgb, alpha));
        g.drawCenteredString(font, rank, cx, ly + 5, argb(rgb, alpha));
        g.pose().popPose();
    }
}

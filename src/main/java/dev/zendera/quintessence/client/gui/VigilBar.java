package dev.zendera.quintessence.client.gui;

import dev.zendera.quintessence.core.Quintessence;
import dev.zendera.quintessence.network.VigilPayload;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;

/** The vigil bar: a thin progress bar drawn above the experience level. The
 *  server drives it ({@link VigilPayload}); without fresh packets the bar hides. */
public final class VigilBar {
    private static final int WIDTH = 182; // vanilla hotbar width
    private static final int HEIGHT = 5;
    // Server progress can step backwards: receive() snaps the shown fill down
    // at once, while rendering eases it toward the target.
    private static final long STALE_MS = 1500L;

    /** Server progress in [0,1]; -1 = no vigil. {@link #shown} eases toward it. */
    private static float target = -1f;
    private static float shown;
    private static long lastReceived;

    private VigilBar() {}

    /** Called from the packet handler on the client. */
    public static void receive(VigilPayload payload) {
        // A negative progress ends the vigil and resets shown to 0, so the next vigil fills from
        // empty.
        target = payload.progress();
        lastReceived = System.currentTimeMillis();
        if (target < 0f) shown = 0f;
        else if (shown > target) shown = target; // retreat at once
    }

    public static void register(RegisterGuiLayersEvent event) {
        event.registerAbove(VanillaGuiLayers.EXPERIENCE_LEVEL, Quintessence.id("vigil_bar"), VigilBar::render);
    }

    /** Whether a vigil is running and its last packet is still fresh. */
    public static boolean active() {
        return target >= 0f && System.currentTimeMillis() - lastReceived < STALE_MS;
    }

    /** The bar's displayed fill stays clamped to the region. */
    static int filled(float progress, int width) {
        // Clamped because progress outside [0,1] would overflow the bar; 1.2 still fills exactly
        // width.
        return Math.max(0, Math.min(width, Math.round(progress * width)));
    }

    private static void render(GuiGraphics g, DeltaTracker delta) {
        Minecraft mc = Minecraft.getInstance();
        if (!active() || mc.options.hideGui || mc.player == null) return;

        // Closes 12% of the gap each frame, so the speed depends on frame rate. From 0 toward 1:
        // 0.12, then 0.2256.
        shown += (target - shown) * 0.12f; // responsive but smooth between packets

        int x = g.guiWidth() / 2 - WIDTH / 2;
        int y = g.guiHeight() - 58; // above the hotbar and the level text
        g.fill(x - 1, y - 1, x + WIDTH + 1, y + HEIGHT + 1, 0xFF000000);
        g.fill(x, y, x + WIDTH, y + HEIGHT, 0xFF2B2B3A);
        int n = filled(shown, WIDTH);
        // The ripple phase advances one step every 90 ms and travels along the fill.
        long t = System.currentTimeMillis() / 90; // the fill ripples
        for (int i = 0; i < n; i++) {
            float frac = i / (float) WIDTH;
            // Blue shading toward violet at the tip.
            int r = (int) (0x28 + 0x96 * frac);
            int gr = (int) (0xAA - 0x28 * frac);
            int b = 0xFF;
            float ripple = 0.5f + 0.5f * (float) Math.sin((i - t) * 0.35);
            int lift = (int) (40 * ripple);
            // Lift adds up to 40 per channel, capped at 255.
            int col = 0xFF000000 | (Math.min(255, r + lift) << 16) | (Math.min(255, gr + lift) << 8) | b;
            g.fill(x + i, y, x + i + 1, y + HEIGHT, col);
            g.fill(x + i, y, x + i + 1, y + 1, 0x70FFFFFF); // top sheen
        }
        // Segment ticks every 10 pixels.
        for (int i = 10; i < WIDTH; i += 10)
            g.fill(x + i, y, x + i + 1, y + HEIGHT, 0x30000000);
        // A darker bottom rail.
        g.fill(x, y + HEIGHT - 1, x + WIDTH, y + HEIGHT, 0x40000000);
    }
}

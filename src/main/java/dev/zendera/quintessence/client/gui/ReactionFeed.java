/*
 * Stores reaction names with a colour in a five-line, five-second model and draws the live lines
 * at the top right on every GUI frame, newest at the top. Both adding and drawing check the
 * reaction-feed config, so nothing is queued or drawn while it is off.
 */
package dev.zendera.quintessence.client.gui;

import dev.zendera.quintessence.core.QClientConfig;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.client.event.RenderGuiEvent;

/**
 * Reaction feed: quiet lines at the top right edge of the screen. Dedup-by-repeat and the fade curve live in {@link ReactionFeedModel}; this is the draw shell, gated by the client config.
 */
public final class ReactionFeed {

    /**
     * Record equality compares both the name and the colour, so the model folds an entry into the
     * last line only when both match.
     */
    private record Entry(Component name, int color) {
    }

    private static final ReactionFeedModel<Entry> FEED = new ReactionFeedModel<>(5, 5000);

    private ReactionFeed() {
    }

    public static void add(Component name, int color) {
        // The colour is cut to 24 bits here so the draw code can OR in its own alpha byte.
        if (QClientConfig.get(QClientConfig.REACTION_FEED))
            FEED.add(new Entry(name, color & 0xFFFFFF), System.currentTimeMillis());
    }

    @SubscribeEvent
    public static void onGui(RenderGuiEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || mc.options.hideGui
                || !QClientConfig.get(QClientConfig.REACTION_FEED)) return;
        long now = System.currentTimeMillis();
        List<ReactionFeedModel.Line<Entry>> lines = FEED.alive(now);
        if (lines.isEmpty()) return;
        GuiGraphics g = event.getGuiGraphics();
        int y = 6;
        // The walk starts at the end of the insertion-ordered list, so the newest line sits at y 6
        // and older ones stack 13 pixels below it.
        for (int i = lines.size() - 1; i >= 0; i--) {
            ReactionFeedModel.Line<Entry> l = lines.get(i);
            // Alpha stays at 255 until 3750 ms, then falls linearly; at 4375 ms it is about 127.
            int alpha = (int) (FEED.alpha(l, now) * 255);
            // A skipped line does not advance y, so the lines below it move up into the gap.
            if (alpha < 8) continue;
            Component text = l.count > 1
                    ? l.what.name.copy().append(" x" + l.count) : l.what.name;
            int w = mc.font.width(text);
            int x = g.guiWidth() - w - 8;
            // background plate and colour bar
            g.fill(x - 3, y - 2, x + w + 3, y + 10, (alpha / 3) << 24 | 0x140c20);
            g.fill(x - 3, y - 2, x - 1, y + 10, (alpha << 24) | l.what.color);
            g.drawString(mc.font, text, x, y, (alpha << 24) | l.what.color, false);
            y += 13;
        }
    }
}

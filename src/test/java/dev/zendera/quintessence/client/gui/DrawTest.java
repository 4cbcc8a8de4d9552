/*
 * Checks two text helpers that page layouts rely on. For several widths, the height Draw.wrapped
 * returns must equal Draw.wrappedHeight and also the number of drawn lines times the font's line
 * height. Draw.fit must leave short text unchanged and cut long text so it ends in three dots
 * within the given width.
 */
package dev.zendera.quintessence.client.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.zendera.quintessence.Host;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import org.junit.jupiter.api.Test;

/** The drawing kit's text rules that page layouts rely on. */
class DrawTest {

    @Test
    void wrappedHeightMatchesWhatWrappedDrawsAndFitEllipsises() {
        Host.server();
        Minecraft mc = Minecraft.getInstance();
        Font font = mc.font;
        Component text = Component.literal("one two three four five six seven eight nine ten eleven twelve");
        for (int w : new int[] {30, 60, 120, 1000}) {
            // A fresh GuiGraphics for each width keeps the count of drawn lines to that width
            // alone.
            GuiGraphics g = new GuiGraphics(mc, mc.renderBuffers().bufferSource());
            int h = Draw.wrapped(g, font, text, 0, 0, w, -1);
            assertEquals(Draw.wrappedHeight(font, text, w), h);
            assertEquals(g.drawnText().size() * font.lineHeight, h);
        }

        GuiGraphics g = new GuiGraphics(mc, mc.renderBuffers().bufferSource());
        Draw.fit(g, font, Component.literal("short"), 0, 0, 100, -1);
        Draw.fit(g, font, Component.literal("a rather long line of text"), 0, 10, 60, -1);
        assertEquals("short", g.drawnStrings().get(0));
        String cut = g.drawnStrings().get(1);
        assertTrue(cut.endsWith("...") && font.width(cut) <= 60, cut);
    }
}

package dev.zendera.quintessence.client.gui.codex;

import dev.zendera.quintessence.client.gui.Draw;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

/** The codex drawn as a book: its cover, pages, gutter, ribbon and headings, in the live palette. */
public final class BookArt {

    private BookArt() {}

    /** A page: the panel colour inside a thin frame. */
    public static void page(GuiGraphics g, int x, int y, int w, int h) {
        Draw.panel(g, x, y, w, h, Draw.PANEL, Draw.FRAME);
    }

    /** The cover: a dark board with a band of {@code coverTop} pixels for the title and a {@code cover}-pixel rim. */
    public static void cover(GuiGraphics g, Font font, int x, int y, int w, int h, int coverTop, int cover, Component title) {
        Draw.panel(g, x, y, w, h, Draw.BG, Draw.FRAME_HI);
        g.fill(x + cover, y + coverTop - 1, x + w - cover, y + coverTop, Draw.alpha(Draw.GOLD, 0x90));
        g.drawString(font, title, x + (w - font.width(title)) / 2, y + (coverTop - font.lineHeight) / 2 + 1, Draw.GOLD, false);
    }

    /** The shadow where a page meets the spine. */
    public static void gutter(GuiGraphics g, int x, int y, int h) {
        g.fill(x, y, x + 2, y + h, Draw.alpha(0, 0x60));
        g.fill(x + 2, y, x + 3, y + h, Draw.alpha(0, 0x28));
    }

    /** A bookmark ribbon hanging {@code h} pixels from {@code y}. */
    public static void ribbon(GuiGraphics g, int x, int y, int h) {
        g.fill(x, y, x + 3, y + h, Draw.GOLD);
    }

    /** A heading wrapped to {@code w} and underlined; returns the height it took. */
    public static int heading(GuiGraphics g, Font font, Component text, int x, int y, int w, int color) {
        int h = Draw.wrapped(g, font, text, x, y, w, color);
        g.fill(x, y + h, x + Math.min(w, 40), y + h + 1, Draw.alpha(color, 0xA0));
        return h + 2;
    }
}

package dev.zendera.quintessence.client.gui;

import java.util.List;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

/**
 * The codex's 2-D drawing kit and its live palette. Colours are ARGB; {@link #theme} repaints the
 * palette and {@link #resetTheme} brings back the neutral one. Shapes with float corners are
 * filled row by row, so they need nothing but {@link GuiGraphics#fill}.
 */
public final class Draw {
    public static int GOLD, BG, PANEL, PANEL_HI, FRAME, FRAME_HI, GLOW;

    /** Common, uncommon, rare, epic and legendary, as RGB. */
    private static final int[] RARITY = {0xC8C2D6, 0x5BD16E, 0x4FA3FF, 0xB35CFF, 0xFFAA33};

    static {
        resetTheme();
    }

    private Draw() {}

    public static void theme(CodexTheme t) {
        GOLD = opaque(t.accent());
        BG = opaque(t.background());
        PANEL = opaque(t.panel());
        PANEL_HI = opaque(t.panelHi());
        FRAME = opaque(t.frame());
        FRAME_HI = opaque(t.frameHi());
        GLOW = opaque(t.glow());
    }

    public static void resetTheme() {
        theme(CodexTheme.NEUTRAL);
    }

    /** Whether the mouse is inside the rectangle, right and bottom edges excluded. */
    public static boolean in(double mx, double my, int x, int y, int w, int h) {
        return mx >= x && mx < x + w && my >= y && my < y + h;
    }

    public static int alpha(int rgb, int a) {
        return (a & 0xFF) << 24 | (rgb & 0xFFFFFF);
    }

    public static int opaque(int rgb) {
        return 0xFF000000 | rgb;
    }

    public static int rarity(int ordinal) {
        return RARITY[Math.max(0, Math.min(RARITY.length - 1, ordinal))];
    }

    public static void panel(GuiGraphics g, int x, int y, int w, int h) {
        panel(g, x, y, w, h, PANEL, FRAME);
    }

    /** A filled box with a one-pixel border; a frame of 0 draws no border. */
    public static void panel(GuiGraphics g, int x, int y, int w, int h, int fill, int frame) {
        if (frame == 0) {
            g.fill(x, y, x + w, y + h, fill);
            return;
        }
        g.fill(x, y, x + w, y + h, frame);
        g.fill(x + 1, y + 1, x + w - 1, y + h - 1, fill);
    }

    /** A fill drawn above the items already rendered. */
    public static void over(GuiGraphics g, int x1, int y1, int x2, int y2, int argb) {
        g.pose().pushPose();
        g.pose().translate(0, 0, 300);
        g.fill(x1, y1, x2, y2, argb);
        g.pose().popPose();
    }

    /** One line of text, cut with an ellipsis where it would pass {@code maxW}. */
    public static void fit(GuiGraphics g, Font font, Component text, int x, int y, int maxW, int color) {
        if (font.width(text) <= maxW) {
            g.drawString(font, text, x, y, color, false);
            return;
        }
        String cut = font.plainSubstrByWidth(text.getString(), Math.max(0, maxW - font.width("...")));
        g.drawString(font, cut + "...", x, y, color, false);
    }

    /** Text wrapped to {@code w}; returns the height drawn, the same as {@link #wrappedHeight}. */
    public static int wrapped(GuiGraphics g, Font font, Component text, int x, int y, int w, int color) {
        List<FormattedCharSequence> lines = font.split(text, w);
        for (int i = 0; i < lines.size(); i++) g.drawString(font, lines.get(i), x, y + i * font.lineHeight, color, false);
        return lines.size() * font.lineHeight;
    }

    public static int wrappedHeight(Font font, Component text, int w) {
        return font.split(text, w).size() * font.lineHeight;
    }

    /** A bar filled to {@code frac} (0..1) in {@code rgb}, with an optional label centred on it. */
    public static void bar(GuiGraphics g, Font font, int x, int y, int w, int h, float frac, int rgb, Component label) {
        panel(g, x, y, w, h, BG, FRAME);
        int fillW = Math.round((w - 2) * Math.max(0f, Math.min(1f, frac)));
        if (fillW > 0) g.fill(x + 1, y + 1, x + 1 + fillW, y + h - 1, opaque(rgb));
        if (label != null) {
            g.drawString(font, label, x + (w - font.width(label)) / 2, y + (h - font.lineHeight) / 2 + 1, 0xFFFFFFFF, false);
        }
    }

    public static void disc(GuiGraphics g, float cx, float cy, float r, int argb) {
        ring(g, cx, cy, r, r, argb);
    }

    /** A ring of {@code thick} pixels inside radius {@code r}. */
    public static void ring(GuiGraphics g, float cx, float cy, float r, float thick, int argb) {
        float inner = Math.max(0, r - thick);
        for (int y = (int) Math.floor(cy - r); y < Math.ceil(cy + r); y++) {
            float dy = y + 0.5f - cy;
            if (Math.abs(dy) > r) continue;
            float out = (float) Math.sqrt(r * r - dy * dy);
            float in = Math.abs(dy) < inner ? (float) Math.sqrt(inner * inner - dy * dy) : 0;
            if (in <= 0) {
                g.fill(Math.round(cx - out), y, Math.round(cx + out), y + 1, argb);
            } else {
                g.fill(Math.round(cx - out), y, Math.round(cx - in), y + 1, argb);
                g.fill(Math.round(cx + in), y, Math.round(cx + out), y + 1, argb);
            }
        }
    }

    /** A straight stroke {@code width} pixels wide, stamped along its length. */
    public static void line(GuiGraphics g, float x1, float y1, float x2, float y2, float width, int argb) {
        float len = (float) Math.hypot(x2 - x1, y2 - y1);
        int steps = Math.max(1, (int) Math.ceil(len));
        float half = Math.max(0.5f, width / 2);
        for (int i = 0; i <= steps; i++) {
            float x = x1 + (x2 - x1) * i / steps, y = y1 + (y2 - y1) * i / steps;
            g.fill(Math.round(x - half), Math.round(y - half), Math.round(x + half), Math.round(y + half), argb);
        }
    }

    /** A line with a soft halo; {@code intensity} (0..1) scales both. */
    public static void glowLine(GuiGraphics g, float x1, float y1, float x2, float y2, float w, int rgb, float intensity) {
        float k = Math.max(0f, Math.min(1f, intensity));
        line(g, x1, y1, x2, y2, w * 3, alpha(rgb, (int) (48 * k)));
        line(g, x1, y1, x2, y2, w, alpha(rgb, (int) (255 * k)));
    }

    /** A fan of triangles from the first point: a centre and its rim, or any convex outline. */
    public static void polygon(GuiGraphics g, float[][] pts, int argb) {
        for (int i = 1; i + 1 < pts.length; i++) triangle(g, pts[0], pts[i], pts[i + 1], argb);
    }

    /** The closed outline through the points. */
    public static void outline(GuiGraphics g, float[][] pts, float w, int argb) {
        for (int i = 0; i < pts.length; i++) {
            float[] a = pts[i], b = pts[(i + 1) % pts.length];
            line(g, a[0], a[1], b[0], b[1], w, argb);
        }
    }

    /** Five corners, the first at twelve o'clock; a negative radius gives the pentagon upside down. */
    public static float[][] pentagon(float cx, float cy, float r) {
        float[][] out = new float[5][];
        for (int i = 0; i < 5; i++) {
            double a = -Math.PI / 2 + i * 2 * Math.PI / 5;
            out[i] = new float[]{(float) (cx + Math.cos(a) * r), (float) (cy + Math.sin(a) * r)};
        }
        return out;
    }

    private static void triangle(GuiGraphics g, float[] a, float[] b, float[] c, int argb) {
        float top = Math.min(a[1], Math.min(b[1], c[1])), bottom = Math.max(a[1], Math.max(b[1], c[1]));
        for (int y = (int) Math.floor(top); y < Math.ceil(bottom); y++) {
            float sy = y + 0.5f, lo = Float.MAX_VALUE, hi = -Float.MAX_VALUE;
            float[][] edges = {a, b, b, c, c, a};
            for (int e = 0; e < 6; e += 2) {
                float[] p = edges[e], q = edges[e + 1];
                if ((p[1] <= sy) == (q[1] <= sy)) continue;
                float x = p[0] + (sy - p[1]) / (q[1] - p[1]) * (q[0] - p[0]);
                lo = Math.min(lo, x);
                hi = Math.max(hi, x);
            }
            if (lo < hi) g.fill(Math.round(lo), y, Math.round(hi), y + 1, argb);
        }
    }
}

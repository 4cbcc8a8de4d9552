package dev.zendera.quintessence.client.gui.codex;

import dev.zendera.quintessence.client.gui.Draw;
import dev.zendera.quintessence.magic.elements.Element;
import dev.zendera.quintessence.magic.elements.Elements;
import dev.zendera.quintessence.magic.pentagram.Pentagram;
import dev.zendera.quintessence.magic.runes.Rune;
import dev.zendera.quintessence.magic.spells.SpellFocus;
import dev.zendera.quintessence.registry.QItems;

import java.util.List;
import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;

/**
 * One pentagram drawn centered on a given position and radius, with its rune
 * slots and focus gem, plus the matching hit tests.
 */
public final class PentagramCanvas {

    /**
     * Radius of a vertex node in pixels. The outer glow sits at r + NODE + 4 to clear the nodes,
     * and vertexAt accepts up to NODE + 2.
     */
    public static final int NODE = 12;

    private PentagramCanvas() {}

    /**
     * The slot size for a pentagram of the given radius — clamped, so it stays a
     * usable target in a small pentagram and stops growing in a large one.
     * Used by both the draw ({@link #drawRunes}) and hit-testing ({@link #runeAt}),
     * so the visual and the clickable never drift apart.
     */
    public static float runeSize(float r) {
        // Linear only for r between about 54.5 and 90.9. For example, r = 40 gives 4.4, raised to
        // 6; r = 80 gives 8.8; r = 120 gives 13.2, capped at 10.
        return Math.max(6f, Math.min(10f, r * 0.11f));
    }

    /**
     * Where the runes line up — on the five vertices of a pentagon scaled in
     * from {@code r} (mirrored, so its points face the pentagram's hole).
     */
    public static final float INNER = 0.382f;

    /** The focus gem's size, by the same rule as runes but with more to play with. */
    public static float focusSize(float r) {
        // For example, r = 40 gives 8, raised to 9; r = 60 gives 12; r = 100 gives 20, capped at
        // 16.
        float g = Math.min(16f, Math.max(9f, r * 0.20f));
        // Capped so the gem never reaches the rune sockets around it.
        float room = r * INNER - runeSize(r) - 1.5f;
        // With r = 30, g is 9 but room is 11.46 - 6 - 1.5 = 3.96, so the gem shrinks to about 4.
        return Math.min(g, room);
    }

    /**
     * Draws the pentagram: the outer rings, the link lines, the completion ring
     * and the vertex nodes with their element icons.
     */
    public static void draw(GuiGraphics g, float cx, float cy, float r,
                            List<Optional<ResourceLocation>> vertices, int links,
                            int hoverVertex, float time) {
        Font font = Minecraft.getInstance().font;
        float[][] p = Draw.pentagon(cx, cy, r);
        Registry<Element> registry = CodexData.elements();

        // Outer glow.
        float rim = r + NODE + 4;
        Draw.ring(g, cx, cy, rim, 1.0f, Draw.alpha(0x5B3F85, 150));
        Draw.ring(g, cx, cy, rim + 3, 0.6f, Draw.alpha(0xB98CFF, 60));

        // All five star edges (bits 5..9) linked.
        boolean complete = (links & 0x3E0) == 0x3E0;

        // Bit e of links marks Pentagram.EDGES[e] as linked. vertices is indexed by the edge's
        // endpoints, so it needs one entry per pentagon corner.
        for (int e = 0; e < Pentagram.EDGES.length; e++) {
            int a = Pentagram.EDGES[e][0], b = Pentagram.EDGES[e][1];
            float x1 = p[a][0], y1 = p[a][1], x2 = p[b][0], y2 = p[b][1];
            if ((links & (1 << e)) == 0) {
                // A dormant line stays faint; fainter still outside the star.
                Draw.line(g, x1, y1, x2, y2, 1.0f, Draw.alpha(0x6B5A88, Pentagram.isStar(e) ? 70 : 50));
            } else {
                var ea = vertices.get(a);
                var eb = vertices.get(b);
                // A colour comes only from a combination of two filled ends. An empty end falls
                // through to the red fallback below.
                Optional<ResourceLocation> made = ea.isPresent() && eb.isPresent() ? Elements.combine(registry, ea.get(), eb.get()) : Optional.empty();
                int color = made.map(CodexData::color).orElse(0xE06C6C);
                // A line whose elements don't combine glows, but dimly.
                float pulse = 0.75f + 0.25f * (float) Math.sin(time / 6.0f + e);
                // Combining lines pulse between 0.5 and 1.0, offset by e so they don't beat in
                // step. Non-combining lines hold a flat 0.6.
                Draw.glowLine(g, x1, y1, x2, y2, Pentagram.isStar(e) ? 2.2f : 1.6f, color, made.isPresent() ? pulse : 0.6f);
            }
        }

        // A pulsing ring in the middle once the whole star is linked.
        if (complete) {
            // Alpha swings between 40 and 240, so it never leaves 0..255.
            Draw.ring(g, cx, cy, r * 0.38f, 1.2f, Draw.alpha(0xFFD84D, (int) (140 + 100 * Math.sin(time / 5.0f))));
        }

        // Index v matches corner v of the pentagon, so vertices must hold at least five entries.
        for (int v = 0; v < 5; v++) {
            float vx = p[v][0], vy = p[v][1];
            var el = vertices.get(v);
            int c = el.map(CodexData::color).orElse(0x3A2E4E);
            // A filled vertex gets a colored halo so it reads as part of the
            // pattern even where the glow line doesn't overlap it.
            if (el.isPresent()) {
                Draw.disc(g, vx, vy, NODE + 3, Draw.alpha(c, 60));
            }
            // A dark backing disc so the node's ring reads at a glance.
            Draw.disc(g, vx, vy, NODE, 0xF0140C20);
            // A hovered node gets a thicker white ring.
            Draw.ring(g, vx, vy, NODE, v == hoverVertex ? 2.0f : 1.2f,
                    v == hoverVertex ? 0xFFFFFFFF : Draw.opaque(el.isPresent() ? c : 0x6B5A88));
            // Flushed so the disc and ring are drawn before the item icon rather than over it.
            g.flush();
            if (el.isPresent()) {
                // The offset of 8 centres the 16px item on the node.
                g.renderItem(CodexData.elementIcon(el.get()), (int) vx - 8, (int) vy - 8);
            } else {
                // "+" marks an empty vertex as something to fill.
                g.drawCenteredString(font, "+", (int) vx, (int) vy - 4, 0xFF7D7195);
            }
            // Filled vertices gain the element marker at the node's bottom
            // corner when markers are enabled.
            if (el.isPresent() && ElementMarks.on()) {
                g.pose().pushPose();
                // Lifted in z so the marker draws above the item icon just rendered.
                g.pose().translate(0f, 0f, 100f);
                ElementMarks.draw(g, el.get(), (int) vx + 5, (int) vy + 4);
                g.pose().popPose();
            }
        }
    }

    /**
     * The smaller, mirrored pentagon the runes sit on, scaled in from {@code r}
     * so they keep their proportions as the pentagram grows.
     */
    public static float[][] inner(float cx, float cy, float r) {
        // A negative radius gives the mirrored pentagon. For example, r = 60 puts the runes at
        // radius 22.92.
        return Draw.pentagon(cx, cy, -r * INNER);
    }

    /**
     * The five rune slots. Their icons are the rune items themselves. The
     * buffers are flushed after each socket so shapes and item icons layer
     * correctly.
     */
    public static void drawRunes(GuiGraphics g, float cx, float cy, float r,
                                 List<Optional<ResourceLocation>> runes, int links,
                                 int hover, int open, float time) {
        float[][] p = inner(cx, cy, r);
        float size = runeSize(r);
        // The 16px icon is scaled to fit the socket.
        float icon = (2f * size - 4f) / 16f;
        // With size 8, icon is (16 - 4) / 16 = 0.75, so the item draws 12px wide inside a 16px
        // socket.
        for (int i = 0; i < p.length; i++) {
            float x = p[i][0], y = p[i][1];
            var id = runes.get(i);
            var rune = id.flatMap(CodexData::rune);
            boolean active = Pentagram.runeActive(links, i);
            int c = rune.map(Rune::color)
                    .orElse(active ? 0x8A76B0 : 0x3A2E4E);
            if (rune.isPresent() && active) {
                // Glow alpha swings between 20 and 80. It is phase-shifted per slot.
                Draw.disc(g, x, y, size + 2f, Draw.alpha(c, (int) (50 + 30 * Math.sin(time / 7.0f + i))));
            }
            // The socket the rune seats into.
            Draw.disc(g, x, y, size, 0xF0140C20);
            // The open slot stays highlighted like a hovered one, even when the mouse is
            // elsewhere.
            boolean hi = i == hover || i == open;
            Draw.ring(g, x, y, size, hi ? 1.6f : 1.0f, hi ? 0xFFFFFFFF
                    : (active ? Draw.opaque(c) : Draw.alpha(c, 110)));
            g.flush();
            if (rune.isPresent()) {
                g.pose().pushPose();
                // The offset of 8 * icon centres the scaled icon on the socket.
                g.pose().translate(x - 8f * icon, y - 8f * icon, 0f);
                g.pose().scale(icon, icon, 1f);
                g.renderItem(CodexData.item(rune.get().icon()), 0, 0);
                g.pose().popPose();
                if (!active) {
                    // The icon renders at full strength either way, so an
                    // inactive rune is dimmed by a disc drawn over it.
                    g.pose().pushPose();
                    // Raised above the item's depth so the dimming disc covers the icon. It is
                    // flushed before popPose so the raise applies.
                    g.pose().translate(0f, 0f, 250f);
                    Draw.disc(g, x, y, size - 0.5f, 0xB0140C20);
                    g.flush();
                    g.pose().popPose();
                }
            } else if (id.isPresent()) {
                // A rune id that doesn't resolve is shown as "?" rather than as
                // an empty slot.
                g.drawCenteredString(Minecraft.getInstance().font, "?", (int) x, (int) y - 4, 0xE06C6C);
            }
        }
    }

    /**
     * The focus gem at the pentagram's center, with spokes toward the rune
     * sockets. Its icon is the focus item; with none, a small disc in the
     * given focus's own color. Bright when hovered.
     */
    public static void drawFocus(GuiGraphics g, float cx, float cy, float r,
                                 Optional<SpellFocus> focus,
                                 SpellFocus own,
                                 boolean hover, float time) {
        float size = focusSize(r);
        float rune = runeSize(r);
        // With no focus set, the gem takes the colour of the given own focus.
        int c = focus.map(SpellFocus::color).orElse(own.color());
        float[][] gem = Draw.pentagon(cx, cy, -size);
        // Spokes first so the gem sits on top of them. Each one stops short of
        // the rune socket it points at, and is skipped when there's no room.
        float[][] corners = inner(cx, cy, r);
        int spoke = focus.isPresent() ? Draw.alpha(c, 110) : Draw.alpha(0x6B5A88, 90);
        for (int i = 0; i < 5; i++) {
            // gem and corners are both mirrored pentagons on the same centre, so gem[i] lies on
            // the ray toward socket i.
            float dx = corners[i][0] - cx, dy = corners[i][1] - cy;
            float len = (float) Math.sqrt(dx * dx + dy * dy);
            // The spoke runs from the gem corner to one pixel short of the socket edge. For
            // example, r = 60: 22.92 - 12 - 6.6 - 1 = 3.32.
            float reach = len - size - rune - 1f;
            if (reach < 2f) {
                continue;
            }
            float ux = dx / len, uy = dy / len;
            Draw.line(g, gem[i][0], gem[i][1], gem[i][0] + ux * reach, gem[i][1] + uy * reach, 1.0f, spoke);
        }
        if (focus.isPresent()) {
            // A broader pulsing pentagon behind a set focus.
            Draw.polygon(g, Draw.pentagon(cx, cy, -(size + 2.5f)),
                    Draw.alpha(c, (int) (55 + 30 * Math.sin(time / 6.0f))));
        }
        // The dark body is drawn after the pulsing pentagon so the glow only shows around its rim.
        Draw.polygon(g, gem, 0xF0140C20);
        Draw.outline(g, gem, hover ? 1.8f : 1.2f, hover ? 0xFFFFFFFF
                : Draw.opaque(focus.isPresent() ? c : 0x6B5A88));
        // Flushed so the gem shapes are drawn before the focus item on top.
        g.flush();
        if (focus.isPresent()) {
            // Scaled to the gem, never above the item's natural size.
            float icon = Math.min(1f, (1.62f * size - 3f) / 16f);
            g.pose().pushPose();
            // Nudged slightly down from the center.
            g.pose().translate(cx - 8f * icon, cy - 8f * icon + size * 0.08f, 0f);
            g.pose().scale(icon, icon, 1f);
            g.renderItem(new ItemStack((ItemLike)
                    QItems.focusItem(focus.get()).get()), 0, 0);
            g.pose().popPose();
        } else {
            // The dot never drops below 1.8 px, so it stays visible on a shrunken gem.
            Draw.disc(g, cx, cy, Math.max(1.8f, size * 0.2f), Draw.opaque(c));
        }
    }

    /** The focus gem's hit test, a circle slightly inside the gem. */
    public static boolean focusAt(float cx, float cy, float r, double mx, double my) {
        double dx = mx - cx;
        double dy = my - cy;
        // A regular pentagon of circumradius s has an inradius of about 0.81 s. A circle of 0.9 s
        // covers most of the gem without reaching its corners.
        double in = focusSize(r) * 0.9;
        return dx * dx + dy * dy <= in * in;
    }

    /** Which rune slot (0..4) is under the given point, or -1. */
    public static int runeAt(float cx, float cy, float r, double mx, double my) {
        // Uses the same inner() and runeSize() as drawRunes, with one extra pixel. The first slot
        // matched wins.
        float[][] p = inner(cx, cy, r);
        for (int i = 0; i < p.length; i++) {
            double dx = mx - p[i][0];
            double dy = my - p[i][1];
            float size = runeSize(r) + 1f;
            if (dx * dx + dy * dy <= size * size) {
                return i;
            }
        }
        return -1;
    }

    /** A compact, non-interactive pentagram for list rows. */
    public static void drawSmall(GuiGraphics g, float cx, float cy, float r,
                                 List<Optional<ResourceLocation>> vertices, int links) {
        float[][] p = Draw.pentagon(cx, cy, r);
        Registry<Element> registry = CodexData.elements();
        for (int e = 0; e < Pentagram.EDGES.length; e++) {
            int a = Pentagram.EDGES[e][0], b = Pentagram.EDGES[e][1];
            // Same link-bit layout as draw, with thinner lines and no pulse.
            if ((links & (1 << e)) == 0) {
                Draw.line(g, p[a][0], p[a][1], p[b][0], p[b][1], 0.6f, Draw.alpha(0x6B5A88, 60));
            } else {
                var ea = vertices.get(a);
                var eb = vertices.get(b);
                int color = ea.isPresent() && eb.isPresent()
                        ? Elements.combine(registry, ea.get(), eb.get()).map(CodexData::color).orElse(0xE06C6C)
                        : 0xE06C6C;
                Draw.glowLine(g, p[a][0], p[a][1], p[b][0], p[b][1], 1.1f, color, 0.9f);
            }
        }
        for (int v = 0; v < 5; v++) {
            int c = vertices.get(v).map(CodexData::color).orElse(0x3A2E4E);
            // Dots are a fixed 3.5 px whatever r is.
            Draw.disc(g, p[v][0], p[v][1], 3.5f, Draw.opaque(c));
        }
    }

    /** The hit-test for {@link #draw}, plus a few pixels of forgiveness. */
    public static int vertexAt(float cx, float cy, float r, double mx, double my) {
        float[][] p = Draw.pentagon(cx, cy, r);
        for (int v = 0; v < 5; v++) {
            double dx = mx - p[v][0], dy = my - p[v][1];
            // Hits within 14px of a corner. The first vertex matched wins.
            if (dx * dx + dy * dy <= (NODE + 2) * (NODE + 2)) {
                return v;
            }
        }
        return -1;
    }
}

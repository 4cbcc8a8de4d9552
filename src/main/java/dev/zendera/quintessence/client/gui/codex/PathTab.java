/*
 * Draws a codex tab from the player's PATHS attachment, read fresh on every frame and click. The
 * left column shows the current path's stage, progress bar, next offering and the other roads. The
 * right column shows either the Blood/Technical bonus ladder or the Natural aspect panel, with the
 * hybrid triangle beneath it when there is room. render and mouseClicked compute the same column
 * geometry from leftW, so the aspect rows that are clicked line up with the rows that are drawn.
 * The static picked field carries an aspect choice from a click to the confirm button, which sends
 * a command.
 */
package dev.zendera.quintessence.client.gui.codex;

import dev.zendera.quintessence.client.gui.Draw;
import dev.zendera.quintessence.magic.path.Aspect;
import dev.zendera.quintessence.magic.path.Hybrid;
import dev.zendera.quintessence.magic.path.ManaPath;
import dev.zendera.quintessence.magic.path.PathData;
import dev.zendera.quintessence.magic.path.Paths;
import dev.zendera.quintessence.registry.QAttachments;
import dev.zendera.quintessence.registry.QItems;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

public class PathTab extends CodexTab {
    /**
     * Static, so one choice is shared by every PathTab and is kept while the screen is closed and
     * reopened. A click on an aspect row sets it, and it is cleared only after the confirm command
     * is sent.
     */
    private static Aspect picked;

    @Override
    public String id() {
        return "path";
    }

    @Override
    public ItemStack icon() {
        return new ItemStack(QItems.ESSENCES.get(4).get());
    }

    private int leftW() {
        // Takes 55% of the width left after the 8px gutter. For w=208 that is 200*11/20=110,
        // leaving rw=208-110-8=90 for the right column.
        return (w - 8) * 11 / 20;
    }

    @Override
    public void render(GuiGraphics g, int mx, int my, float pt) {
        PathData d = player().getData(QAttachments.PATHS);
        int lw = leftW();
        int rx = x + lw + 8, rw = w - lw - 8;
        Draw.panel(g, x, y, lw, h);
        int ty = y + 6;
        ManaPath path = d.path();
        // A null path means no path has been taken yet, and the spark line is added only when
        // d.spark() is set.
        if (path == null) {
            g.drawString(font, Component.translatable("quintessence.codex.path.title_none"), x + 6, ty, Draw.GOLD, false); ty += 14;
            ty += Draw.wrapped(g, font, Component.translatable("quintessence.codex.path.none"), x + 6, ty, lw - 12, 0xFFEDE6F7) + 6;
            if (d.spark()) ty += Draw.wrapped(g, font, Component.translatable("quintessence.codex.path.spark"), x + 6, ty, lw - 12, 0xFF7FE3B0) + 6;
        } else {
            int stage = d.stage(path);
            g.renderItem(QItems.icon("path_" + path.id()), x + lw - 22, y + 4);
            g.drawString(font, Component.translatable(path.key()), x + 6, ty, Draw.opaque(path.color()), false); ty += 12;
            g.drawString(font, Component.translatable("quintessence.orb.stage", stage, Component.translatable("quintessence.stage." + path.id() + "." + stage)), x + 6, ty, 0xFFEDE6F7, false); ty += 14;
            // The bar label shows points/next only for a positive next. The completion text below
            // is chosen only when next is negative.
            int next = d.viewNext();
            float fill = Paths.fill(d.points(path), d.viewFloor(), next, stage);
            Draw.bar(g, font, x + 6, ty, lw - 12, 11, fill, path.color(),
                    next > 0 ? Component.translatable("quintessence.orb.points", d.points(path), next)
                            : Component.translatable("quintessence.orb.full"));
            ty += 17;
            if (next < 0) {
                ty += Draw.wrapped(g, font, Component.translatable("quintessence.codex.path.complete"), x + 6, ty, lw - 12, 0xFF7FE3B0) + 4;
            } else {
                boolean ready = d.points(path) >= next;
                ty += Draw.wrapped(g, font, Component.translatable(ready ? "quintessence.codex.path.ready" : "quintessence.codex.path.earn"),
                        x + 6, ty, lw - 12, ready ? 0xFF7FE3B0 : 0xFFB0A4C6) + 4;
                // The offering listed is the one for the stage after the current one.
                List<Paths.Need> needs = Paths.needs(path, stage + 1);
                if (!needs.isEmpty()) {
                    g.drawString(font, Component.translatable("quintessence.codex.path.offering"), x + 6, ty, Draw.GOLD, false); ty += 11;
                    for (Paths.Need n : needs) {
                        // Stops before a row would cross y+h-40, which keeps a 2px gap above the
                        // roads block that starts at y+h-38.
                        if (ty + 10 > y + h - 40) break;
                        // The count held is clamped to the required count, so extra items still
                        // read as 3/3 rather than 5/3. The colour turns green once the requirement
                        // is met.
                        int have = Math.min(n.count(), Paths.have(player(), n));
                        Draw.fit(g, font, Component.literal(have + "/" + n.count() + "  ").append(n.label()),
                                x + 10, ty, lw - 20, have >= n.count() ? 0xFF7FE3B0 : 0xFFE06C6C);
                        ty += 10;
                    }
                }
            }
        }
        // Other roads, each with its stage or the reason it is shut.
        int ry = y + h - 38;
        // The roads block is anchored to the bottom of the panel, not to ty, so a long offering
        // list is cut off by the check above instead of pushing this block down.
        g.drawString(font, Component.translatable("quintessence.codex.path.roads"), x + 6, ry, Draw.GOLD, false); ry += 11;
        for (ManaPath other : ManaPath.values()) {
            if (other == path) continue;
            // A held hybrid shuts every path it does not use. The state text prefers closed, then
            // not open, then the stage, and both closed and not-open rows are greyed.
            boolean shut = d.hybrid() != null && !d.hybrid().uses(other);
            String state = shut ? Component.translatable("quintessence.hybrid.closed").getString()
                    : !other.open() ? Component.translatable("quintessence.codex.path.not_open").getString()
                    : Component.translatable("quintessence.orb.stage", d.stage(other),
                    Component.translatable("quintessence.stage." + other.id() + "." + d.stage(other))).getString();
            Draw.fit(g, font, Component.translatable(other.key()).append(": " + state), x + 10, ry, lw - 20,
                    shut || !other.open() ? 0xFF7D7195 : Draw.opaque(other.color()));
            ry += 10;
        }

        // Right column: Blood and Technical show their stage bonuses; every
        // other case shows the Natural aspect, picked from Natural stage 2 on
        // and confirmed with a separate button.
        if (path == ManaPath.BLOOD || path == ManaPath.TECHNICAL) {
            // renderBonuses returns the y just below its ladder, which triangle uses to decide
            // whether there is room to draw.
            triangle(g, d, rx, rw, renderBonuses(g, d, path, rx, rw), mx, my);
            return;
        }
        Draw.panel(g, rx, y, rw, h);
        int ay = y + 6;
        g.drawString(font, Component.translatable("quintessence.codex.path.aspect"), rx + 6, ay, Draw.GOLD, false); ay += 14;
        Aspect chosen = d.aspect();
        // Any path other than Blood or Technical reaches this point, including no path at all, so
        // natural separates a live aspect from one that is only shown.
        boolean natural = path == ManaPath.NATURAL;
        if (chosen != null) {
            g.renderItem(QItems.icon("aspect_" + chosen.id()), rx + rw - 22, y + 4);
            g.drawString(font, Component.translatable(chosen.key()), rx + 6, ay, Draw.opaque(chosen.color()), false); ay += 12;
            ay += Draw.wrapped(g, font, Component.translatable(chosen.key() + ".desc"), rx + 6, ay, rw - 12, 0xFFEDE6F7) + 4;
            int stage = d.stage(ManaPath.NATURAL);
            // Only stages 3 and 4 have aspect text. They are highlighted only while the current
            // path is Natural and its stage has reached that number.
            for (int s = 3; s <= 4; s++) {
                boolean have = natural && stage >= s;
                ay += Draw.wrapped(g, font, Component.translatable(chosen.key() + ".stage" + s), rx + 6, ay, rw - 12, have ? 0xFF7FE3B0 : 0xFF7D7195) + 3;
            }
            if (!natural) {
                ay += Draw.wrapped(g, font, Component.translatable("quintessence.codex.path.aspect_asleep"), rx + 6, ay, rw - 12, 0xFFB0A4C6);
            }
        } else if (natural && d.stage(ManaPath.NATURAL) >= 2) {
            // The same three conditions gate mouseClicked, so clicks are accepted only while this
            // picker is drawn.
            ay += Draw.wrapped(g, font, Component.translatable("quintessence.codex.path.aspect_pick"), rx + 6, ay, rw - 12, 0xFFEDE6F7) + 4;
            for (Aspect a : Aspect.values()) {
                // Rows are 14px tall on a 16px stride, and mouseClicked repeats exactly these
                // offsets.
                boolean hover = Draw.in(mx, my, rx + 6, ay, rw - 12, 14);
                boolean sel = a == picked;
                Draw.panel(g, rx + 6, ay, rw - 12, 14, hover ? Draw.PANEL_HI : Draw.PANEL, sel ? Draw.GOLD : Draw.opaque(a.color()));
                g.renderItem(QItems.icon("aspect_" + a.id()), rx + 8, ay - 1);
                g.drawString(font, Component.translatable(a.key()), rx + 28, ay + 3, Draw.opaque(a.color()), false);
                if (hover) tooltip(List.of(Component.translatable(a.key()).withColor(a.color()), Component.translatable(a.key() + ".desc")));
                ay += 16;
            }
            if (picked != null) {
                // The confirm button sits 2px under the last aspect row and appears only after a
                // row has been picked.
                boolean hover = Draw.in(mx, my, rx + 6, ay + 2, rw - 12, 14);
                Draw.panel(g, rx + 6, ay + 2, rw - 12, 14, hover ? Draw.PANEL_HI : Draw.PANEL, 0xFF7FE3B0);
                g.drawCenteredString(font, Component.translatable("quintessence.codex.path.aspect_confirm", Component.translatable(picked.key())),
                        rx + rw / 2, ay + 5, 0xFF7FE3B0);
                ay += 18;
            }
        } else {
            ay += Draw.wrapped(g, font, Component.translatable("quintessence.codex.path.aspect_later"), rx + 6, ay, rw - 12, 0xFFB0A4C6);
        }
        // ay marks where the aspect panel's content ends, so the triangle is drawn only if it fits
        // below.
        triangle(g, d, rx, rw, ay, mx, my);
    }

    // The triangle of roads: Natural on top, the other two below. Each hybrid
    // sits midway between its two paths; the held one is framed white and the
    // available ones gold.
    private void triangle(GuiGraphics g, PathData d, int rx, int rw, int from, int mx, int my) {
        // The triangle occupies a 64px band at the bottom of the right panel, with a 4px margin.
        int height = 64;
        int top = y + h - height - 4;
        // It is skipped when the content above reaches within 6px of the band, or when the column
        // is narrower than 70px.
        if (from + 6 > top || rw < 70) return; // not enough room left in the panel
        // The half-spread is capped at 52 and keeps 18px clear on each side. For rw=90 it is
        // min(45-18, 52)=27.
        int cx = rx + rw / 2, half = Math.min(rw / 2 - 18, 52);
        // Node positions follow the roads order. Hybrids index this array by ManaPath ordinal, so
        // their paths' ordinals must fall in 0..2 in that same order for the lines to meet the
        // right nodes.
        int[][] at = {{cx, top + 12}, {cx - half, top + height - 8}, {cx + half, top + height - 8}};
        ManaPath[] roads = {ManaPath.NATURAL, ManaPath.BLOOD, ManaPath.TECHNICAL};
        g.drawString(font, d.hybrid() != null
                ? Component.translatable("quintessence.codex.path.hybrid", Component.translatable(d.hybrid().key()))
                : Component.translatable("quintessence.hybrid.none"), rx + 6, top - 1,
                d.hybrid() != null ? Draw.opaque(d.hybrid().color()) : 0xFFB0A4C6, false);
        for (Hybrid hy : Hybrid.values()) {
            int a = hy.first().ordinal(), b = hy.second().ordinal();
            // ORing in 0x80000000 sets the top alpha bit, so each line is drawn at least half
            // opaque whatever alpha the hybrid colour carries.
            Draw.line(g, at[a][0], at[a][1], at[b][0], at[b][1], 1, 0x80000000 | hy.color());
            int mx2 = (at[a][0] + at[b][0]) / 2, my2 = (at[a][1] + at[b][1]) / 2;
            boolean held = d.hybrid() == hy;
            boolean open = Hybrid.available(d).contains(hy);
            // When both paths are at stage 4, the marker shows the hybrid's colour even if the
            // hybrid is not listed as available.
            boolean both = d.stage(hy.first()) >= 4 && d.stage(hy.second()) >= 4;
            int fill = held || both ? Draw.opaque(hy.color()) : 0xFF7D7195;
            // The 7x7 frame is white when the hybrid is held, gold when it is available and plain
            // otherwise. The 5x5 fill drawn after it sits inside the frame.
            g.fill(mx2 - 3, my2 - 3, mx2 + 4, my2 + 4, held ? 0xFFFFFFFF : open ? Draw.GOLD : Draw.PANEL_HI);
            g.fill(mx2 - 2, my2 - 2, mx2 + 3, my2 + 3, fill);
            // The hover box is 9x9, one pixel larger than the frame on each side.
            if (Draw.in(mx, my, mx2 - 4, my2 - 4, 9, 9)) {
                tooltip(List.of(Component.translatable(hy.key()).withColor(hy.color()),
                        Component.translatable(hy.key() + ".desc"),
                        Component.translatable(held ? "quintessence.codex.path.hybrid_held"
                                : open ? "quintessence.codex.path.hybrid_open" : "quintessence.codex.path.hybrid_shut")
                                .withColor(held ? 0xFF7FE3B0 : 0xFFB0A4C6)));
            }
        }
        for (int i = 0; i < 3; i++) {
            ManaPath r = roads[i];
            boolean active = d.path() == r;
            // The player's own path gets a white frame around its node.
            g.fill(at[i][0] - 4, at[i][1] - 4, at[i][0] + 5, at[i][1] + 5, active ? 0xFFFFFFFF : Draw.PANEL_HI);
            g.fill(at[i][0] - 3, at[i][1] - 3, at[i][0] + 4, at[i][1] + 4, Draw.opaque(r.color()));
            String s = String.valueOf(d.stage(r));
            // Stage numbers go to the right of the top and bottom-right nodes. For the bottom-left
            // node the text width is subtracted so the number ends 8px left of it.
            g.drawString(font, s, at[i][0] + (i == 2 ? 8 : i == 1 ? -8 - font.width(s) : 8), at[i][1] - 4, 0xFFEDE6F7, false);
        }
    }

    // Stage bonus ladder for Blood and Technical; reached stages are highlighted.
    private int renderBonuses(GuiGraphics g, PathData d, ManaPath path, int rx, int rw) {
        Draw.panel(g, rx, y, rw, h);
        int ay = y + 6;
        g.drawString(font, Component.translatable("quintessence.codex.path.bonuses"), rx + 6, ay, Draw.GOLD, false); ay += 14;
        int stage = d.stage(path);
        // Stages 1 to 4 each read quintessence.path.<id>.stageN, and rows up to the player's stage
        // are green.
        for (int s = 1; s <= 4; s++) {
            boolean have = stage >= s;
            ay += Draw.wrapped(g, font, Component.translatable("quintessence.path." + path.id() + ".stage" + s),
                    rx + 6, ay, rw - 12, have ? 0xFF7FE3B0 : 0xFF7D7195) + 4;
        }
        return ay;
    }

    @Override
    public boolean mouseClicked(double mx, double my, int button) {
        PathData d = player().getData(QAttachments.PATHS);
        // Returns false unless the aspect picker would be drawn, so the click is passed on
        // untouched.
        if (d.aspect() != null || d.path() != ManaPath.NATURAL || d.stage(ManaPath.NATURAL) < 2) return false;
        int lw = leftW(), rx = x + lw + 8, rw = w - lw - 8;
        // y+20 repeats render's 6px top padding plus the 14px header. Adding the wrapped prompt
        // height and 4 should land on the first aspect row, provided wrappedHeight matches what
        // Draw.wrapped returned while drawing.
        int ay = y + 20 + Draw.wrappedHeight(font, Component.translatable("quintessence.codex.path.aspect_pick"), rw - 12) + 4;
        for (Aspect a : Aspect.values()) {
            // Picking a row only stores the choice. Nothing is sent until the confirm button is
            // clicked.
            if (Draw.in(mx, my, rx + 6, ay, rw - 12, 14)) { picked = a; return true; }
            ay += 16;
        }
        if (picked != null && Draw.in(mx, my, rx + 6, ay + 2, rw - 12, 14)) {
            // The choice reaches the server as the command "awakening aspect <id>". It is then
            // cleared, so the confirm button disappears until another row is picked.
            player().connection.sendCommand("awakening aspect " + picked.id());
            picked = null;
            return true;
        }
        return false;
    }

    /**
     * Returns a new mutable list of the fixed codex keys, followed by four keys per aspect: the
     * name, .desc, .stage3 and .stage4.
     */
    public static List<String> keys() {
        List<String> out = new ArrayList<>(List.of(
                "quintessence.codex.path.title_none", "quintessence.codex.path.none", "quintessence.codex.path.spark",
                "quintessence.codex.path.complete", "quintessence.codex.path.ready", "quintessence.codex.path.earn",
                "quintessence.codex.path.offering", "quintessence.codex.path.roads", "quintessence.codex.path.not_open",
                "quintessence.codex.path.aspect", "quintessence.codex.path.aspect_asleep", "quintessence.codex.path.aspect_pick",
                "quintessence.codex.path.aspect_confirm", "quintessence.codex.path.aspect_later", "quintessence.codex.path.bonuses",
                "quintessence.codex.path.hybrid", "quintessence.codex.path.hybrid_held", "quintessence.codex.path.hybrid_open",
                "quintessence.codex.path.hybrid_shut", "quintessence.hybrid.none", "quintessence.hybrid.closed",
                "quintessence.path.blood.stage1", "quintessence.path.blood.stage2", "quintessence.path.blood.stage3",
                "quintessence.path.blood.stage4", "quintessence.path.technical.stage1", "quintessence.path.technical.stage2",
                "quintessence.path.technical.stage3", "quintessence.path.technical.stage4"));
        for (Aspect a : Aspect.values()) out.addAll(List.of(a.key(), a.key() + ".desc", a.key() + ".stage3", a.key() + ".stage4"));
        return out;
    }
}

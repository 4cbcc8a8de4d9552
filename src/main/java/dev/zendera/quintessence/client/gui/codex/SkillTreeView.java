/*
 * Draws an interactive skill tree of perk cards inside a panel. An immutable Transform maps tree
 * coordinates, with the core at the origin, to screen coordinates, and panning, zooming and
 * centring each replace it with a new one. render stores the panel rectangle, anchors the view
 * once after a fit, then draws the backdrop, the edges, the decorated nodes and the screen-space
 * overlays, recording the hovered card and the corner buttons as it goes. The mouse handlers act
 * on that state from the last render: they run a button, jump through the minimap, or send a buy,
 * equip or unequip payload for the hovered card. The search and the path filter only dim nodes,
 * and the staged route is static, so every instance shares it.
 */
package dev.zendera.quintessence.client.gui.codex;

import dev.zendera.quintessence.client.gui.Draw;
import dev.zendera.quintessence.core.QConfig;
import dev.zendera.quintessence.core.Quintessence;
import dev.zendera.quintessence.magic.progress.MinimapMath;
import dev.zendera.quintessence.magic.progress.ModifierSpec;
import dev.zendera.quintessence.magic.progress.PerkCard;
import dev.zendera.quintessence.magic.progress.Progress;
import dev.zendera.quintessence.magic.progress.Progression;
import dev.zendera.quintessence.magic.progress.TreeMath;
import dev.zendera.quintessence.magic.progress.TreeSearch;
import dev.zendera.quintessence.network.ProgressActionPayload;
import dev.zendera.quintessence.registry.QDatapackRegistries;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.PacketDistributor;

/** The skill tree: laid-out cards as nodes, prerequisite edges between them. */
public final class SkillTreeView {
    /**
     * Supplies the player, font, card lookup and tooltip sink that the view draws and acts with.
     */
    private final ShopTab host;
    /**
     * Base node radius in tree units; render multiplies it by the zoom and by 1.5 for keystones.
     */
    private static final int R = 8;

    /** The view: maps core-relative tree coordinates to screen coordinates and back. */
    public record Transform(double ox, double oy, double zoom) {
        /**
         * Screen is origin plus tree times zoom. For example, ox=100, zoom=2, tx=10 gives sx=120,
         * and tx(120)=(120-100)/2 maps it back to 10.
         */
        public double sx(double tx) { return ox + tx * zoom; }
        public double sy(double ty) { return oy + ty * zoom; }
        public double tx(double sx) { return (sx - ox) / zoom; }
        public double ty(double sy) { return (sy - oy) / zoom; }
        /** Zoom by {@code factor} keeping the point under ({@code mx},{@code my}) still. */
        public Transform zoomAt(double factor, double mx, double my) {
            // The new zoom is clamped to 0.18..2.5, so a factor that would pass a bound stops at
            // the bound, and at the bound the transform comes back unchanged.
            double z = Math.max(0.18, Math.min(2.5, zoom * factor));
            // f is the zoom that was actually applied after clamping. Scaling the origin's offset
            // from the mouse by f keeps the tree point under the mouse fixed. For example, ox=0,
            // zoom=1, factor=2, mx=100 gives ox=-100, and tree point 100 still lands on screen x
            // 100.
            double f = z / zoom;
            return new Transform(mx - (mx - ox) * f, my - (my - oy) * f, z);
        }
    }

    /**
     * An identity placeholder until the first render anchors the view on the core.
     */
    private Transform t = new Transform(0, 0, 1.0);
    /**
     * False means the next render re-anchors the view on the core. centerOn and render set it back
     * to true.
     */
    private boolean centred;
    /**
     * Set during render's node loop. mouseClicked and tip read it, so it always reflects the last
     * drawn frame.
     */
    private ResourceLocation hover;
    /**
     * The panel rectangle from the last render, used by centring, the minimap and hit tests
     * between frames.
     */
    private int left, top, width, height;

    /** Codex-only emphasis: the path filter and the tree search dim everything else. */
    PerkCard.Path pathFilter;
    /**
     * Search tokens; an empty list means no search is active and nothing is dimmed by it.
     */
    private List<String> words = List.of();
    private final Map<ResourceLocation, String> haystacks = new HashMap<>();
    private Set<ResourceLocation> matches = Set.of();
    /**
     * matchCursor indexes the sorted match list. A value of -1 makes the next centerNextMatch land
     * on the first match.
     */
    private int matchCursor, availableCursor;
    /** Staged beeline path. */
    static List<ResourceLocation> route = List.of();

    /** Tokenise and dim non-matches; empty clears. Name + modifier attributes are searched. */
    void setQuery(String query) {
        // Each new query rebuilds the match set from scratch.
        this.words = TreeSearch.words(query);
        // Resetting the cursor makes the first jump after a new query go to the first match in
        // sorted order.
        this.matchCursor = -1;
        Set<ResourceLocation> found = new HashSet<>();
        // Only placed cards are searched. An empty query leaves the set empty, and render ignores
        // the set while words is empty.
        if (!words.isEmpty()) for (var e : CodexData.entries(QDatapackRegistries.PERK_CARD)) {
            if (!e.getValue().tree().placed()) continue;
            if (TreeSearch.matches(words, haystack(e.getKey(), e.getValue()))) found.add(e.getKey());
        }
        this.matches = found;
    }

    /** Name + modifier attribute names, cached per card. */
    private String haystack(ResourceLocation id, PerkCard c) {
        // Built once per card id and reused. The text is the card name followed by each modifier
        // attribute's translated name, or the attribute id's path when the registry lacks that
        // attribute.
        return haystacks.computeIfAbsent(id, k -> {
            StringBuilder sb = new StringBuilder(CodexData.name("perk_card", id).getString());
            for (ModifierSpec m : c.modifiers()) sb.append(' ').append(BuiltInRegistries.ATTRIBUTE.getOptional(m.attribute())
                    .map(a -> Component.translatable(a.getDescriptionId()).getString()).orElse(m.attribute().getPath()));
            return sb.toString();
        });
    }

    int matchCount() { return matches.size(); }

    /** Fly to the next search match. */
    boolean centerNextMatch() {
        if (matches.isEmpty()) return false;
        // matches is a hash set with no fixed order. Sorting by id string makes repeated presses
        // cycle in a stable order.
        List<ResourceLocation> list = new ArrayList<>(matches);
        list.sort(Comparator.comparing(ResourceLocation::toString));
        // Wraps around; with three matches the cursor runs -1, 0, 1, 2, 0.
        matchCursor = (matchCursor + 1) % list.size();
        PerkCard c = host.card(list.get(matchCursor));
        // Zoom is raised to at least 1.0 but never lowered, so the target node is readable.
        if (c != null) centerOn(c.tree().x(), c.tree().y(), Math.max(t.zoom(), 1.0));
        return true;
    }

    /** Fly to the nearest buyable node — the answer to "where do my AP go". Client math only. */
    void centerNextAvailable() {
        Progress p = Progression.of(host.player());
        // Tree point currently at the panel centre, found by inverting the transform.
        double cx = t.tx(left + width / 2.0), cy = t.ty(top + height / 2.0);
        List<Map.Entry<ResourceLocation, PerkCard>> buyable = new ArrayList<>();
        for (var e : CodexData.entries(QDatapackRegistries.PERK_CARD)) {
            PerkCard c = e.getValue();
            // A card is buyable here under the same rule as render's buyable state: it is placed
            // and not owned, its prerequisite is absent or owned, and its path requirement is met.
            if (!c.tree().placed() || p.cards().contains(e.getKey())) continue;
            if (c.requires().isEmpty() || p.cards().contains(c.requires().get())) {
                if (c.pathMet(host.player())) buyable.add(e);
            }
        }
        if (buyable.isEmpty()) return;
        // Nearest first, by straight-line distance in tree units.
        buyable.sort(Comparator.comparingDouble(e -> Math.hypot(e.getValue().tree().x() - cx, e.getValue().tree().y() - cy)));
        // Skip the node already under the centre so a repeated press moves on.
        var pick = buyable.get(0);
        // A node within 2 tree units counts as already centred. If the nearest is at 0.5 and the
        // next at 40, the view moves to the one at 40. With a single buyable node it stays put.
        if (Math.hypot(pick.getValue().tree().x() - cx, pick.getValue().tree().y() - cy) < 2.0 && buyable.size() > 1) pick = buyable.get(1);
        centerOn(pick.getValue().tree().x(), pick.getValue().tree().y(), Math.max(t.zoom(), 1.0));
    }

    /** Fly home to the origin core. */
    void centerCore() { centerOn(0, 0, Math.max(0.18, Math.min(1.0, Math.min(width, height) / 1100.0))); }

    /** Shift the view by a screen-space delta. */
    void pan(double dx, double dy) { t = new Transform(t.ox() + dx, t.oy() + dy, t.zoom()); }

    /**
     * Zooms about the panel centre rather than the cursor.
     */
    void zoomBy(double factor) { t = t.zoomAt(factor, left + width / 2.0, top + height / 2.0); }

    /**
     * Sums the discounted price of each route card not yet owned, using the same TreeMath.cost
     * inputs as the tooltip. Ids the host cannot resolve add nothing.
     */
    private int routeCost(Progress p) {
        int total = 0;
        for (ResourceLocation id : route) {
            PerkCard c = host.card(id);
            if (c != null && !p.cards().contains(id)) total += TreeMath.cost(
                    c.cost(), c.tree().element(), p.affinity().chosen(),
                    QConfig.get(QConfig.FOCUS_DISCOUNT_FIRST), QConfig.get(QConfig.FOCUS_DISCOUNT_OTHER));
        }
        return total;
    }

    /**
     * The host must provide the font and player before render or any input handler runs.
     */
    SkillTreeView(ShopTab host) { this.host = host; }

    /** Jump the view so tree point (tx,ty) sits at the centre at the given zoom. */
    void centerOn(double tx, double ty, double zoom) {
        // Clamped to the same 0.18..2.5 range as zoomAt.
        double z = Math.max(0.18, Math.min(2.5, zoom));
        // The origin is set so that sx(tx) lands on the panel centre. For example, left=0,
        // width=400, tx=50, z=2 gives ox=100, and sx(50)=200.
        t = new Transform(left + width / 2.0 - tx * z, top + height / 2.0 - ty * z, z);
        // Stops the next render from overriding this jump with the core anchor.
        centred = true;
    }

    /** Resize the view; the next render re-anchors it on the core. */
    void fit(int areaW, int areaH) {
        centred = false; // origin must land inside the new area — re-anchor once
        // The size changes before the next render, which then anchors using the new size.
        this.width = areaW; this.height = areaH;
    }

    /**
     * flash maps a card id to its purchase time in milliseconds; render draws the bloom from it
     * but does not remove entries.
     */
    void render(GuiGraphics g, int mx, int my, int left, int top, int w, int h,
                Map<ResourceLocation, Long> flash) {
        // The rectangle is stored first so that the transform, the culling and the later input
        // handlers all use this frame's panel.
        this.left = left; this.top = top; this.width = w; this.height = h;
        if (!centred) {
            // Zoom-to-fit once, scaled from the smaller panel side.
            double fit = Math.max(0.18, Math.min(1.0, Math.min(w, h) / 1100.0));
            // Puts the tree origin at the panel centre. A 550 by 800 panel gives fit = 550/1100 =
            // 0.5.
            t = new Transform(left + w / 2.0, top + h / 2.0, fit);
            centred = true;
        }
        Progress p = Progression.of(host.player());
        List<Map.Entry<ResourceLocation, PerkCard>> entries = CodexData.entries(QDatapackRegistries.PERK_CARD);
        // An id lookup for resolving prerequisite, link and hover targets in O(1).
        Map<ResourceLocation, PerkCard> byId = new HashMap<>();
        for (var e : entries) byId.put(e.getKey(), e.getValue());

        Draw.panel(g, left, top, w, h, 0xB0100818, Draw.FRAME);
        // Clips one pixel inside the panel so lines and nodes never overdraw the frame.
        g.enableScissor(left + 1, top + 1, left + w - 1, top + h - 1);

        // The filigree spine first — rings behind everything, arms behind the links.
        backdrop(g);

        // Edges behind the nodes: the prerequisite link, then the extra links.
        // Edges between two owned cards are lit.
        for (var e : entries) {
            PerkCard c = e.getValue();
            if (!c.tree().placed()) continue;
            // The card's path colour at alpha 224, used for lit edges.
            int family = Draw.alpha(TreeStyle.color(c.tree().path()) & 0xFFFFFF, 224);
            if (c.requires().isPresent()) {
                PerkCard from = byId.get(c.requires().get());
                if (from != null && from.tree().placed()) {
                    // A prerequisite edge is lit only when both ends are owned; otherwise it is
                    // drawn thin and muted.
                    boolean lit = p.cards().contains(e.getKey()) && p.cards().contains(c.requires().get());
                    Draw.line(g, (float) t.sx(from.tree().x()), (float) t.sy(from.tree().y()),
                            (float) t.sx(c.tree().x()), (float) t.sy(c.tree().y()), lit ? 2.2f : 1.5f,
                            lit ? family : 0xFF3A2C4C);
                }
            }
            // Extra links follow the same lit rule but are thinner and lit at alpha 160. Missing
            // or unplaced targets are skipped.
            for (ResourceLocation other : c.tree().links()) {
                PerkCard to = byId.get(other);
                if (to == null || !to.tree().placed()) continue;
                boolean lit = p.cards().contains(e.getKey()) && p.cards().contains(other);
                Draw.line(g, (float) t.sx(to.tree().x()), (float) t.sy(to.tree().y()),
                        (float) t.sx(c.tree().x()), (float) t.sy(c.tree().y()), lit ? 1.6f : 1.0f,
                        lit ? Draw.alpha(family & 0xFFFFFF, 160) : 0xFF2A2040);
            }
        }

        // Cleared every frame, so a frame with nothing under the cursor leaves no stale hover for
        // a click.
        hover = null;
        long now = System.currentTimeMillis();
        for (var e : entries) {
            PerkCard c = e.getValue();
            if (!c.tree().placed()) continue;
            double nx = t.sx(c.tree().x()), ny = t.sy(c.tree().y());
            boolean big = c.tree().kind() == PerkCard.Kind.KEYSTONE;
            double r = R * t.zoom() * (big ? 1.5 : 1.0);
            // Culls nodes whose circle lies fully outside the panel. The margin r keeps partly
            // visible nodes.
            if (nx < left - r || nx > left + w + r || ny < top - r || ny > top + h + r) continue;
            boolean owned = p.cards().contains(e.getKey());
            boolean worn = p.equipped().contains(e.getKey());
            // The prerequisite is satisfied when the card has none or the player owns it.
            boolean chain = c.requires().isEmpty() || p.cards().contains(c.requires().get());
            boolean pathOk = c.pathMet(host.player());
            // can and gated split unowned cards with a satisfied prerequisite by the path check.
            // When the prerequisite is missing, both are false.
            boolean can = !owned && chain && pathOk;
            boolean gated = !owned && chain && !pathOk;
            // A node dims when a path filter is set and differs from its path, or when a search is
            // active and the node is not a match.
            boolean dim = (pathFilter != null && c.tree().path() != pathFilter)
                    || (!words.isEmpty() && !matches.contains(e.getKey()));
            // The hit radius is r+2, and the cursor must be inside the panel so that clipped parts
            // cannot be hovered. When nodes overlap, the later entry wins.
            boolean over = Math.hypot(mx - nx, my - ny) <= r + 2 && Draw.in(mx, my, left, top, w, h);
            if (over) hover = e.getKey();

            node(g, nx, ny, r, c, owned, worn, can, dim, over);
            g.flush(); // flush the shapes before the icons are drawn over them
            decorate(g, nx, ny, r, e.getKey(), c, owned, can, gated, dim, over, now);
            // Search matches get a gold ring even when also dimmed by the path filter.
            if (!words.isEmpty() && matches.contains(e.getKey())) Draw.ring(g, (float) nx, (float) ny, (float) r + 4, 1.5f, Draw.GOLD);

            // Beeline staging: order numbers along the planned path.
            int step = route.indexOf(e.getKey());
            // indexOf is zero-based, so the label shows step+1. For example, the first route card
            // reads "1".
            if (step >= 0) {
                Draw.ring(g, (float) nx, (float) ny, (float) r + 5, 2f, 0xFF4FD6E0);
                g.drawString(host.font, String.valueOf(step + 1), (int) (nx + r), (int) (ny - r - 8), 0xFF4FD6E0, true);
            }
            // Recent purchase: a fading white bloom.
            Long f = flash.get(e.getKey());
            // The bloom fades linearly over 600 ms. At 150 ms, k=0.25 and alpha=150.
            if (f != null && now - f < 600) {
                double k = (now - f) / 600.0;
                Draw.disc(g, (float) nx, (float) ny, (float) r + 3, Draw.alpha(0xFFFFFF, (int)(200 * (1 - k))));
            }
        }
        // Flushes the batched shapes before the scissor is lifted so they stay clipped.
        g.flush();
        g.disableScissor();

        // Overlays in SCREEN space — never transformed, always legible.
        legend(g);
        // Also rebuilds the clickable button list that mouseClicked reads.
        overlay(g, mx, my, p, entries);
        // hover came from entries, so byId resolves it.
        if (hover != null) tip(byId.get(hover), hover, p);
    }

    // ── The spine: concentric filigree rings and the five radial arms ───────────────────────

    private static final String[] ARM_ELEMENTS = {"fire", "air", "earth", "water", "aether"};
    /**
     * Degrees, 72 apart. Screen y grows downward, so -90 points up and rising angles turn
     * clockwise.
     */
    private static final int[] ARM_ANGLES = {-90, -18, 54, 126, 198}; // Fire up, clockwise

    private void backdrop(GuiGraphics g) {
        // The core's screen position and the zoom; every ring and arm is drawn relative to these.
        float cx = (float) t.sx(0), cy = (float) t.sy(0), z = (float) t.zoom();
        // Rings every 100 units; the one at 400 is brighter. Rings too small to read are skipped.
        for (int r = 100; r <= 600; r += 100) {
            // A ring whose radius on screen is under 12 px is skipped.
            if (r * z < 12) continue;
            Draw.ring(g, cx, cy, r * z, 1f, r == 400 ? 0x38604A98 : 0x20483A78);
        }
        // The arms: a wide glow line and a thin line from the core to each element's key point.
        float[][] key = new float[5][2];
        for (int i = 0; i < 5; i++) {
            double a = Math.toRadians(ARM_ANGLES[i]);
            // Each arm ends 10 units past the brighter 400 ring.
            key[i][0] = (float) t.sx(Math.cos(a) * 410); // the filigree strand lives at r=400
            key[i][1] = (float) t.sy(Math.sin(a) * 410);
            int rgb = CodexData.color(Quintessence.id(ARM_ELEMENTS[i])) & 0xFFFFFF;
            // The glow width scales with zoom but never drops below 2 px.
            Draw.line(g, cx, cy, key[i][0], key[i][1], Math.max(2f, 7f * z), Draw.alpha(rgb, 34));
            Draw.line(g, cx, cy, key[i][0], key[i][1], 1f, Draw.alpha(rgb, 80));
        }
        // Five-pointed star through the key nodes — order 1,3,5,2,4 walks the pentagram.
        int[] order = {0, 2, 4, 1, 3, 0};
        // Steps through order pairwise, joining every second arm point, which gives five segments
        // that close back at the first arm.
        for (int i = 0; i < 5; i++)
            Draw.line(g, key[order[i]][0], key[order[i]][1], key[order[i + 1]][0], key[order[i + 1]][1], 1f, 0x40B98CFF);
    }

    // ── Readable layer: overlay panels, minimap, status glyphs ──────────────────────────────

    /** Screen-space corner buttons and their actions, rebuilt every frame. */
    private final List<int[]> buttons = new ArrayList<>();
    /**
     * Parallel to buttons: the action at index i belongs to the rectangle at index i.
     */
    private final List<Runnable> buttonActions = new ArrayList<>();

    private void overlay(GuiGraphics g, int mx, int my, Progress p,
                         List<Map.Entry<ResourceLocation, PerkCard>> entries) {
        // Cleared each frame, so clicks only hit buttons drawn in the last frame.
        buttons.clear(); buttonActions.clear();
        // bx starts at the right edge, and each button moves it left by its width plus a 3 px gap.
        int bx = left + width - 4, by = top + 4;
        String[] labels = {"quintessence.codex.tree_core", "quintessence.codex.tree_next",
                words.isEmpty() ? null : "quintessence.codex.tree_found"};
        // Index-aligned with labels. The third label is null with no search, so the match button
        // is omitted then.
        Runnable[] actions = {this::centerCore, this::centerNextAvailable, this::centerNextMatch};
        for (int i = 0; i < labels.length; i++) {
            if (labels[i] == null) continue;
            // Only the match button takes an argument, the current match count.
            Component text = i == 2 ? Component.translatable(labels[i], matches.size()) : Component.translatable(labels[i]);
            int bw = host.font.width(text) + 10;
            bx -= bw;
            boolean hov = Draw.in(mx, my, bx, by, bw, 13);
            Draw.panel(g, bx, by, bw, 13, hov ? Draw.PANEL_HI : 0xC0100818, hov ? Draw.FRAME_HI : Draw.FRAME);
            g.drawString(host.font, text, bx + 5, by + 3, 0xFFEDE6F7, false);
            // Stored as x, y, width, height for Draw.in in mouseClicked.
            buttons.add(new int[]{bx, by, bw, 13});
            buttonActions.add(actions[i]);
            bx -= 3;
        }
        // A route summary row appears under the buttons, right-aligned, with its clear button to
        // its left.
        if (!route.isEmpty()) {
            Component line = Component.translatable("quintessence.codex.tree_route", route.size(), routeCost(p));
            int lw = host.font.width(line) + 10, lx = left + width - 4 - lw, ly = by + 16;
            Draw.panel(g, lx, ly, lw, 13, 0xC0100818, 0xFF4FD6E0);
            g.drawString(host.font, line, lx + 5, ly + 3, 0xFF4FD6E0, false);
            Component clear = Component.translatable("quintessence.codex.tree_route_clear");
            int cw = host.font.width(clear) + 10, cx2 = lx - cw - 3;
            boolean hov = Draw.in(mx, my, cx2, ly, cw, 13);
            Draw.panel(g, cx2, ly, cw, 13, hov ? Draw.PANEL_HI : 0xC0100818, hov ? Draw.FRAME_HI : Draw.FRAME);
            g.drawString(host.font, clear, cx2 + 5, ly + 3, 0xFFEDE6F7, false);
            buttons.add(new int[]{cx2, ly, cw, 13});
            // Clearing replaces the shared static route with an empty list.
            buttonActions.add(() -> route = List.of());
        }
        minimap(g, p, entries);
    }

    /**
     * Side length of the square minimap in pixels.
     */
    private static final int MAP = 86;
    /**
     * Computed the first time the minimap draws, then reused for drawing and for click-to-jump.
     */
    private MinimapMath.Bounds bounds;
    /**
     * The bottom-right square, inset 4 px from the panel edges.
     */
    private int[] mapRect() { return new int[]{left + width - MAP - 4, top + height - MAP - 4, MAP, MAP}; }

    private void minimap(GuiGraphics g, Progress p, List<Map.Entry<ResourceLocation, PerkCard>> entries) {
        // Same thresholds as inMap, so clicks never land in a minimap that was not drawn.
        if (height < 150 || width < 260) return; // no room — drop silently
        if (bounds == null) {
            List<PerkCard> placed = entries.stream().map(Map.Entry::getValue).filter(c -> c.tree().placed()).toList();
            // Sized one larger than the placed list; the last slot keeps Java's default of zero.
            int[] xs = new int[placed.size() + 1], ys = new int[placed.size() + 1];
            for (int i = 0; i < placed.size(); i++) { xs[i] = placed.get(i).tree().x(); ys[i] = placed.get(i).tree().y(); }
            bounds = MinimapMath.of(xs, ys, 30); // the extra zero slot keeps the core inside the bounds
        }
        int[] r = mapRect();
        g.fill(r[0], r[1], r[0] + r[2], r[1] + r[3], 0xB0100818);
        Draw.panel(g, r[0] - 1, r[1] - 1, r[2] + 2, r[3] + 2, 0, Draw.FRAME);
        for (var e : entries) {
            PerkCard c = e.getValue();
            if (!c.tree().placed()) continue;
            // The node's position inside the MAP square, relative to its top-left corner.
            double[] m = MinimapMath.toMap(bounds, MAP, c.tree().x(), c.tree().y());
            boolean owned = p.cards().contains(e.getKey());
            int col = owned ? 0xFFFFFFFF : TreeStyle.color(c.tree().path());
            int s = c.tree().kind() == PerkCard.Kind.KEYSTONE ? 3 : 2;
            // A 5 by 5 gold square is drawn first so the node dot sits on top of it.
            if (!words.isEmpty() && matches.contains(e.getKey()))
                g.fill(r[0] + (int) m[0] - 2, r[1] + (int) m[1] - 2, r[0] + (int) m[0] + 3, r[1] + (int) m[1] + 3, Draw.GOLD);
            // Keystones are 3 px and others 2 px. Owned cards are opaque white; others use their
            // path colour at alpha 0x90.
            g.fill(r[0] + (int) m[0], r[1] + (int) m[1], r[0] + (int) m[0] + s, r[1] + (int) m[1] + s,
                    owned ? col : Draw.alpha(col, 0x90));
        }
        // the viewport: where the real view sits, in tree space, clipped to the frame
        double[] a = MinimapMath.toMap(bounds, MAP, t.tx(left), t.ty(top));
        double[] z = MinimapMath.toMap(bounds, MAP, t.tx(left + width), t.ty(top + height));
        // Clamped to 0..MAP so the box stays inside the frame when the view extends past the tree.
        int x0 = r[0] + (int) Math.max(0, Math.min(MAP, a[0])), y0 = r[1] + (int) Math.max(0, Math.min(MAP, a[1]));
        int x1 = r[0] + (int) Math.max(0, Math.min(MAP, z[0])), y1 = r[1] + (int) Math.max(0, Math.min(MAP, z[1]));
        // At least 2 px each way, so the box stays visible when zoomed far in.
        g.renderOutline(x0, y0, Math.max(2, x1 - x0), Math.max(2, y1 - y0), 0xFFFFE08A);
    }

    /**
     * Uses the same size gate as minimap drawing.
     */
    private boolean inMap(double mx, double my) {
        if (height < 150 || width < 260) return false;
        int[] r = mapRect();
        return Draw.in(mx, my, r[0], r[1], r[2], r[3]);
    }

    /** Click-to-jump in the minimap: centre the main view on the tree point under the cursor. */
    private void jumpFromMap(double mx, double my) {
        // Before the minimap has first drawn there are no bounds, so the click does nothing.
        if (bounds == null) return;
        int[] r = mapRect();
        // The cursor's offset inside the map square is inverted back to tree coordinates. The
        // current zoom is kept.
        double[] tp = MinimapMath.toTree(bounds, MAP, mx - r[0], my - r[1]);
        centerOn(tp[0], tp[1], t.zoom());
    }

    /** Overlay glyphs on a drawn node: icon, availability pulse, lock mark, name label. */
    private void decorate(GuiGraphics g, double x, double y, double r, ResourceLocation id,
                          PerkCard c, boolean owned, boolean can, boolean gated, boolean dim,
                          boolean over, long now) {
        int family = TreeStyle.color(c.tree().path());
        boolean keystone = c.tree().kind() == PerkCard.Kind.KEYSTONE;
        // Opacity is chosen by priority: dim 0.25, owned 1, buyable 0.9, path-gated 0.55,
        // otherwise 0.35, which covers a missing prerequisite.
        float a = dim ? 0.25f : owned ? 1f : can ? 0.9f : gated ? 0.55f : 0.35f;
        // Keystones get a smaller icon relative to their larger radius.
        double iconSize = r * (keystone ? 1.25 : 1.45);
        // the card's icon, tinted in its path colour until owned
        TreeStyle.blit(g, TreeStyle.icon(c), x, y, iconSize, owned ? 0xFFFFFFFF : family, a);
        // invitation: a slow golden pulse on buyable nodes
        if (can && !dim) {
            // The sine takes now/350, so one cycle is about 2.2 seconds, and the ring's alpha
            // swings between 60 and 150.
            float pulse = 0.5f + 0.5f * (float) Math.sin(now / 350.0);
            Draw.ring(g, (float) x, (float) y, (float) r + 3, 1f, Draw.alpha(Draw.GOLD, (int)(60 + 90 * pulse)));
        }
        // The lock mark sits at the node's lower right, in red at full opacity.
        if (gated && !dim) TreeStyle.blit(g, 26, x + r * 0.75, y + r * 0.75, r * 0.9, 0xFFE06C6C, 1f);

        // Name labels: zoom-gated, mouse-gated — the tree stays picture-dense, not text-dense.
        double zoom = t.zoom();
        // Labels show on hover, at zoom 1.25 or more, or for keystones at zoom 0.6 or more. At
        // zoom 0.8 only keystone names appear.
        if (!dim && (over || zoom >= 1.25 || (keystone && zoom >= 0.6))) {
            String name = CodexData.name("perk_card", id).getString();
            // Names over 22 characters become their first 21 plus a dot.
            if (name.length() > 22) name = name.substring(0, 21) + ".";
            // The label grows with zoom and caps at 1.0. Zoom 1.25 gives 0.8625; zoom 1.8 or more
            // gives 1.0.
            float scale = (float) Math.min(1.0, 0.55 + 0.25 * zoom);
            // Translates to just below the node and scales there, so the centred text stays under
            // its node. The pop restores the pose.
            g.pose().pushPose();
            g.pose().translate(x, y + r * (keystone ? 1.3 : 1.0) + 3, 0);
            g.pose().scale(scale, scale, 1f);
            int tw = host.font.width(name);
            g.drawString(host.font, name, -tw / 2, 0, owned ? 0xFFEDE6F7 : can ? 0xFFB0A4C6 : 0xFF7D7195, true);
            g.pose().popPose();
        }
    }

    /** Path legend, drawn only when the panel can hold it. */
    private void legend(GuiGraphics g) {
        // Needs 220 px of width, less than the minimap's 260, so the legend can show without the
        // map.
        if (height < 150 || width < 220) return;
        PerkCard.Path[] families = {PerkCard.Path.POWER, PerkCard.Path.RESOURCES, PerkCard.Path.TEMPO,
                PerkCard.Path.RESIST, PerkCard.Path.SHAPE, PerkCard.Path.SUMMON,
                PerkCard.Path.MANA_PATH, PerkCard.Path.SPELLS};
        int rows = families.length, rowH = 9;
        // Anchored to the bottom-left. Eight rows of 9 px stack upward from 6 px above the bottom
        // edge.
        int lw = 78, lx = left + 4, ly = top + height - 6 - rows * rowH;
        g.fill(lx - 2, ly - 3, lx + lw, ly + rows * rowH + 1, 0x90100818);
        for (int i = 0; i < rows; i++) {
            int yy = ly + i * rowH;
            g.fill(lx, yy + 1, lx + 6, yy + 7, TreeStyle.color(families[i]));
            g.drawString(host.font, Component.translatable("quintessence.codex.path." + families[i].getSerializedName()), lx + 9, yy, 0xFFB0A4C6, false);
        }
    }

    private void node(GuiGraphics g, double x, double y, double r, PerkCard c,
                      boolean owned, boolean worn, boolean can, boolean dim, boolean over) {
        // Rarity colour forced opaque; alpha is reapplied below for dimming.
        int rc = Draw.opaque(Draw.rarity(c.rarity().ordinal()));
        int alpha = dim ? 0x48 : 0xFF; // dimmed nodes stay on the map, just quiet
        // Owned nodes fill with the rarity colour. Unowned nodes use a brighter dark fill when
        // buyable.
        int fill = owned ? Draw.alpha(rc, alpha) : Draw.alpha(can ? 0x2A1C46 : 0x140C20, alpha);
        // The frame uses the rarity colour when owned or buyable, and a muted violet otherwise.
        int frame = owned ? Draw.alpha(rc, alpha) : can ? Draw.alpha(rc, alpha) : Draw.alpha(0x4A3A66, alpha);
        boolean diamond = c.tree().kind() == PerkCard.Kind.KEYSTONE || c.tree().kind() == PerkCard.Kind.BRIDGE;
        // Float-first throughout: the shapes take sub-pixel centres.
        float fx = (float) x, fy = (float) y, fr = (float) r;

        // Owned keystones get a faint halo at 1.9 times the radius, drawn first so the shape
        // covers it.
        if (owned && c.tree().kind() == PerkCard.Kind.KEYSTONE) Draw.disc(g, fx, fy, fr * 1.9f, Draw.alpha(rc & 0xFFFFFF, 48));
        if (worn) Draw.ring(g, fx, fy, fr + 4, 2f, Draw.GOLD);
        if (over) Draw.ring(g, fx, fy, fr + 3, 1.5f, Draw.FRAME_HI);

        if (diamond) {
            // Diamond vertices sit 1.2r from the centre, top, right, bottom, left.
            float[][] d = {{fx, fy - fr * 1.2f}, {fx + fr * 1.2f, fy},
                    {fx, fy + fr * 1.2f}, {fx - fr * 1.2f, fy}};
            Draw.polygon(g, d, fill);
            Draw.outline(g, d, 1.5f, frame);
        } else {
            // A frame disc 1 px larger, under the fill disc, leaves a 1 px rim.
            Draw.disc(g, fx, fy, fr + 1, frame);
            Draw.disc(g, fx, fy, fr, fill);
        }
        // Element taint: a thin ring in the element colour.
        if (c.tree().element().isPresent() && !dim)
            Draw.ring(g, fx, fy, fr + 2.5f, 1f, Draw.alpha(CodexData.color(c.tree().element().get()) & 0xFFFFFF, owned ? 0xD0 : 0x60));
    }

    /**
     * Builds the tooltip in order: name, rarity, path, modifiers, path requirement, dependants,
     * description, slot note, price, prerequisite, click hint.
     */
    private void tip(PerkCard c, ResourceLocation id, Progress p) {
        int rc = Draw.rarity(c.rarity().ordinal());
        boolean owned = p.cards().contains(id), worn = p.equipped().contains(id);
        boolean keystone = c.tree().kind() == PerkCard.Kind.KEYSTONE;
        List<Component> tip = new ArrayList<>();
        tip.add(CodexData.name("perk_card", id).withColor(rc));
        tip.add(CodexData.rarity(c.rarity()));
        if (c.tree().path() != PerkCard.Path.NONE)
            tip.add(Component.translatable("quintessence.codex.path." + c.tree().path().getSerializedName()).withColor(0xFFB0A4C6));
        for (ModifierSpec m : c.modifiers()) {
            Component line = ShopTab.modifierText(m);
            // Negative modifier amounts are red and others green.
            tip.add(line.copy().withColor(m.amount() < 0 ? 0xFFE06C6C : 0xFF7FE3B0));
        }
        c.requiresPath().ifPresent(rq -> tip.add(Component.translatable("quintessence.codex.requires_path",
                Component.translatable("quintessence.codex.path_name." + rq.path()), rq.stage())
                .withColor(c.pathMet(host.player()) ? 0xFFB0A4C6 : 0xFFE06C6C)));
        // which cards require this one
        List<Component> leads = new ArrayList<>();
        // Scans every card, placed or not, for those whose prerequisite is this card.
        for (var e : CodexData.entries(QDatapackRegistries.PERK_CARD))
            if (e.getValue().requires().isPresent() && e.getValue().requires().get().equals(id))
                leads.add(CodexData.name("perk_card", e.getKey()));
        if (!leads.isEmpty()) {
            MutableComponent line = Component.translatable("quintessence.codex.leads_to").append(Component.literal(" "));
            // At most three names are listed. Five dependants show three names and " +2".
            for (int i = 0; i < leads.size() && i < 3; i++)
                line.append(i == 0 ? leads.get(i) : Component.literal(", ").append(leads.get(i)));
            if (leads.size() > 3) line.append(Component.literal(" +" + (leads.size() - 3)));
            tip.add(line.withColor(0xFFB0A4C6));
        }
        if (c.tree().kind() == PerkCard.Kind.UTILITY)
            tip.add(Component.translatable("perk_card." + id.getNamespace() + "." + id.getPath() + ".desc").withColor(0xFFEDE6F7));
        if (keystone) tip.add(Component.translatable("quintessence.codex.takes_slot").withColor(0xFFB0A4C6));
        if (!owned) {
            int price = TreeMath.cost(c.cost(), c.tree().element(),
                    p.affinity().chosen(), QConfig.get(QConfig.FOCUS_DISCOUNT_FIRST), QConfig.get(QConfig.FOCUS_DISCOUNT_OTHER));
            // The plain cost line is used when no discount applies; otherwise the discounted and
            // base prices both show.
            Component cost = price == c.cost() ? Component.translatable("quintessence.codex.cost", price)
                    : Component.translatable("quintessence.codex.cost_discount", price, c.cost());
            // Red when the player's AP cannot cover the price.
            tip.add(cost.copy().withColor(p.ap() >= price ? 0xFFEDE6F7 : 0xFFE06C6C));
        }
        c.requires().ifPresent(req -> tip.add(Component.translatable("quintessence.codex.requires", CodexData.name("perk_card", req))
                .withColor(p.cards().contains(req) ? 0xFFB0A4C6 : 0xFFE06C6C)));
        // The hint follows mouseClicked's action choice: worn unequips, owned keystone equips,
        // other owned cards are inert, unowned buys.
        tip.add(Component.translatable(worn ? "quintessence.codex.click_unequip"
                : owned && keystone ? "quintessence.codex.click_equip"
                : owned ? "quintessence.codex.owned" : "quintessence.codex.click_buy")
                .withColor(owned && !worn && !keystone ? 0xFF7FE3B0 : 0xFFB0A4C6));
        host.tooltip(tip);
    }

    /**
     * Checked in order: corner buttons, then the minimap, then the hovered node. The first hit
     * consumes the click.
     */
    boolean mouseClicked(double mx, double my, int button, Map<ResourceLocation, Long> flash) {
        for (int i = 0; i < buttons.size(); i++) {
            int[] b = buttons.get(i);
            if (Draw.in(mx, my, b[0], b[1], b[2], b[3])) { buttonActions.get(i).run(); return true; }
        }
        if (inMap(mx, my)) { jumpFromMap(mx, my); return true; }
        // Needs a hover from the last render and a cursor inside the panel.
        if (hover == null || !Draw.in(mx, my, left, top, width, height)) return false;
        Progress p = Progression.of(host.player());
        PerkCard c = host.card(hover);
        if (c == null) return false;
        boolean keystone = c.tree().kind() == PerkCard.Kind.KEYSTONE;
        // 6 = unequip, 5 = equip keystone, 4 = buy
        int action = p.equipped().contains(hover) ? ProgressActionPayload.UNEQUIP_CARD
                : p.cards().contains(hover) ? (keystone ? ProgressActionPayload.EQUIP_CARD : -1)
                : ProgressActionPayload.BUY_CARD;
        // An owned card that is not a keystone maps to -1.
        if (action < 0) return true; // inert end node — click accepted, nothing happens
        // The flash starts when the request is sent, before the server answers, and render shows
        // it for 600 ms.
        if (action == ProgressActionPayload.BUY_CARD) flash.put(hover, System.currentTimeMillis());
        PacketDistributor.sendToServer(new ProgressActionPayload(action, hover, 0), new CustomPacketPayload[0]);
        return true;
    }

    /** Drag to pan; the empty canvas is grabbable. */
    boolean mouseDragged(double mx, double my, double dx, double dy) {
        // Dragging inside the minimap keeps recentring, so the view follows the cursor across the
        // map.
        if (!Draw.in(mx, my, left, top, width, height)) return false;
        if (inMap(mx, my)) { jumpFromMap(mx, my); return true; }
        // The same shift as pan, by the drag delta in pixels.
        t = new Transform(t.ox() + dx, t.oy() + dy, t.zoom());
        return true;
    }

    /** Wheel zooms about the cursor — the point under the pointer stays put. */
    boolean mouseScrolled(double mx, double my, double sy) {
        if (!Draw.in(mx, my, left, top, width, height)) return false;
        // Each wheel step scales the zoom by 10%. Zoom 1.0 goes to 1.1 up or about 0.909 down,
        // clamped by zoomAt.
        t = t.zoomAt(sy > 0 ? 1.10 : 1 / 1.10, mx, my);
        return true;
    }
}

/*
 * Draws the codex's Guide tab: a searchable, collapsible contents list on the left and the open
 * topic's scrolling page on the right, with a fixed footer linking to the previous and next
 * topics. The open topic, the expanded categories and the search text are static, so they outlive
 * each tab instance; scroll offsets, click boxes and parsed pages are per instance. init clears
 * the page cache and search index and adds the search box, whose responder writes back into the
 * static query. Each render draws the list and then the page; the page pass rebuilds the click
 * boxes that the next mouseClicked tests before the list rows, and go routes a "tab:" or "topic:"
 * target.
 */
package dev.zendera.quintessence.client.gui.codex;

import dev.zendera.quintessence.client.gui.Draw;
import dev.zendera.quintessence.magic.effects.EffectSpec;
import dev.zendera.quintessence.magic.elements.Element;
import dev.zendera.quintessence.magic.reactions.Reaction;
import dev.zendera.quintessence.magic.spells.Casting;
import dev.zendera.quintessence.registry.QDatapackRegistries;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * The Guide tab: a master-detail book view. The left pane is a searchable table
 * of contents grouping the topics into collapsible categories; the right pane is
 * the current topic's page.
 */
public class GuideTab extends CodexTab {
    /** Width of the table-of-contents pane, pixels. */
    private static final int LIST_W = 128;
    /**
     * Height of one contents row, which is also the step between rows and the offset of the list
     * below the search box.
     */
    private static final int ROW = 13;
    /**
     * Height of the footer band kept free below the scrolling page text.
     */
    private static final int FOOT = 16;

    /** Numbered cross-references under the opening page, in reading order: a tab id or a topic id. */
    private static final List<String> START_LINKS = List.of(
            "tab:grimoire", "topic:controls", "topic:mana",
            "tab:path", "tab:challenges", "topic:troubleshooting");

    /**
     * drawBlock handles HEADING, TIP and LINK explicitly; TEXT falls to its default branch.
     */
    private enum Kind { TEXT, HEADING, TIP, LINK }

    /** One laid-out page element. Links carry a number for their disc and a description line. */
    private record Block(Kind kind, Component text, Component desc, String target, int number) {
        /**
         * Prose blocks leave the description and target null and the number 0.
         */
        static Block text(Component c) { return new Block(Kind.TEXT, c, null, null, 0); }
    }

    /**
     * A clickable rectangle recorded while rendering, with a target in the "tab:id" or "topic:id"
     * form that go understands.
     */
    private record Hit(int x, int y, int w, int h, String target) {}

    /** The open topic; a static survives codex re-inits and reopenings. */
    private static String topic = "start";
    /** Expanded category ids. Only the start category is open at first. */
    private static final Set<String> OPEN = new HashSet<>(Set.of("start"));
    /** Search text, persisted the same way as the topic. */
    private static String query = "";

    /**
     * Created in init; its responder keeps the static query in step with what is typed.
     */
    private EditBox search;
    /**
     * Page scroll in pixels, clamped in renderPage after each frame's layout is measured.
     */
    private int scroll;
    /**
     * Contents-list scroll in rows, not pixels; clamped in renderList.
     */
    private int listScroll;
    /**
     * Cleared at the start of each renderPage, so only boxes drawn in the latest frame can be
     * clicked.
     */
    private final List<Hit> hits = new ArrayList<>();
    /**
     * Parsed blocks per topic id, emptied in init so generated tables are rebuilt from the
     * registries.
     */
    private final Map<String, List<Block>> cache = new HashMap<>();
    /**
     * Lazily built search text per topic; null until the first search after init.
     */
    private Map<String, String> index;

    /** Open the Guide on a topic, expanding its category. */
    public static void show(String topicId, String search) {
        // Only the statics change here; the new topic is shown the next time the tab renders, and
        // a live instance keeps its page scroll.
        topic = topicId;
        query = search;
        GuideIndex.categoryOf(topicId).ifPresent(c -> OPEN.add(c.id()));
    }

    @Override public String id() { return "guide"; }

    @Override public ItemStack icon() { return new ItemStack(Items.BOOK); }

    @Override
    protected void init() {
        // Emptying the cache makes the registry tables and translated pages rebuild on their next
        // display.
        cache.clear();
        index = null;
        // Expands the category of whatever topic is open, so it is visible in the list on opening.
        GuideIndex.categoryOf(topic).ifPresent(c -> OPEN.add(c.id()));
        search = new EditBox(font, x, y, LIST_W, 14, Component.translatable("quintessence.guide.search"));
        search.setHint(Component.translatable("quintessence.guide.search").withColor(-8556139));
        search.setMaxLength(40);
        search.setValue(query);
        // The responder stores the text in the static field and rewinds the list, so results start
        // at the first row.
        search.setResponder(text -> {
            query = text;
            listScroll = 0;
        });
        screen.add(search);
    }

    private List<Block> blocks(String t) {
        // Builds each topic at most once per init; later frames reuse the same block list.
        return cache.computeIfAbsent(t, this::build);
    }

    /**
     * Parse or generate one topic's blocks. Paragraphs are separated by blank lines; {@code ## } opens a section,
     * {@code > } begins a tip, anything else is prose.
     * The element, reaction and troubleshooting tables are generated from the live registries and enums.
     */
    private List<Block> build(String t) {
        List<Block> out = new ArrayList<>();
        // The three table topics are generated from live data; every other id is parsed from its
        // translated text.
        switch (t) {
            case "elements" -> {
                out.add(Block.text(Component.translatable("guide.quintessence.elements")));
                for (var e : CodexData.entries(QDatapackRegistries.ELEMENT)) {
                    Element el = e.getValue();
                    MutableComponent line = CodexData.name("element", e.getKey()).withColor(el.color());
                    if (el.isHybrid()) {
                        line.append(Component.literal(" = ").withColor(0xFFB0A4C6));
                        // Hybrid elements list their components after " = " joined by " + ", e.g.
                        // two components A and B give "Name = A + B: effects".
                        for (int i = 0; i < el.components().size(); i++) {
                            if (i > 0) line.append(Component.literal(" + ").withColor(0xFFB0A4C6));
                            line.append(CodexData.name("element", el.components().get(i))
                                    .withColor(CodexData.color(el.components().get(i))));
                        }
                    }
                    line.append(Component.literal(": " + effects(el.onHit())).withColor(0xFFB0A4C6));
                    out.add(Block.text(line));
                }
            }
            case "troubleshooting" -> {
                out.add(Block.text(Component.translatable("guide.quintessence.troubleshooting")));
                for (Casting.Failure f : Casting.Failure.values()) {
                    // NONE is skipped because it is no failure; other constants are lowercased
                    // with Locale.ROOT so the keys do not change with the user's locale.
                    if (f == Casting.Failure.NONE) continue;
                    String n = f.name().toLowerCase(Locale.ROOT);
                    out.add(Block.text(Component.translatable("quintessence.fail." + n).withColor(0xFFE06C6C)
                            .append(Component.literal(" ").withColor(0xFFB0A4C6))
                            .append(Component.translatable("guide.quintessence.trouble." + n).withColor(0xFFEDE6F7))));
                }
            }
            case "reactions" -> {
                out.add(Block.text(Component.translatable("guide.quintessence.reactions")));
                for (var e : CodexData.entries(QDatapackRegistries.REACTION)) {
                    Reaction r = e.getValue();
                    // Each reaction reads as its name, the two sides, an arrow and its effects.
                    out.add(Block.text(CodexData.name("reaction", e.getKey()).withColor(r.color())
                            .append(Component.literal(": " + side(r.first()) + " + " + side(r.second())
                                    + " \u2192 " + effects(r.effects())).withColor(0xFFB0A4C6))));
                }
            }
            default -> {
                // The body comes from the translation key, so topic text is parsed from the
                // resolved string.
                out.addAll(parse(Component.translatable("guide.quintessence." + t).getString()));
                if (t.equals("start")) {
                    // Adds one link per entry of START_LINKS, numbered from 1, whose label and
                    // description keys use that number.
                    for (int i = 0; i < START_LINKS.size(); i++) {
                        out.add(new Block(Kind.LINK,
                                Component.translatable("guide.quintessence.start.link." + (i + 1)),
                                Component.translatable("guide.quintessence.start.link." + (i + 1) + ".desc"),
                                START_LINKS.get(i), i + 1));
                    }
                }
            }
        }
        return out;
    }

    private static List<Block> parse(String text) {
        List<Block> out = new ArrayList<>();
        // A run of three or more newlines yields paragraphs that strip to empty and are skipped.
        for (String para : text.split("\n\n")) {
            String p = para.strip();
            if (p.isEmpty()) continue;
            // For "## Mana\nMana regenerates", nl is 7, giving the heading "Mana" and a prose
            // block "Mana regenerates"; a heading with no newline is the whole paragraph after "##
            // ".
            if (p.startsWith("## ")) {
                int nl = p.indexOf('\n');
                out.add(new Block(Kind.HEADING,
                        Component.literal(nl < 0 ? p.substring(3) : p.substring(3, nl)), null, null, 0));
                if (nl >= 0 && !p.substring(nl + 1).isBlank()) out.add(Block.text(Component.literal(p.substring(nl + 1).strip())));
            } else if (p.startsWith("> ")) {
                // Only the two-character "> " prefix is removed; any later lines of the tip are
                // kept as written.
                out.add(new Block(Kind.TIP, Component.literal(p.substring(2)), null, null, 0));
            } else {
                out.add(Block.text(Component.literal(p)));
            }
        }
        return out;
    }

    private static String side(List<ResourceLocation> side) {
        // An empty side means the reaction accepts any element, shown with a translated word.
        if (side.isEmpty()) return Component.translatable("quintessence.codex.any_element").getString();
        // Several elements on one side are joined with "/".
        return side.stream().map(e -> CodexData.name("element", e).getString()).collect(Collectors.joining("/"));
    }

    private static String effects(List<EffectSpec> list) {
        // distinct collapses repeated effect types, so two specs of the same type are named once.
        return list.stream().map(e -> Component.translatable("quintessence.effect." + e.type()).getString())
                .distinct().collect(Collectors.joining(", "));
    }

    // ---- contents list ----

    private String titleOf(String t) {
        return Component.translatable("guide.quintessence." + t + ".title").getString();
    }

    /** Lowercased title + body per topic, built once. The generated tables contribute only their title. */
    private Map<String, String> index() {
        if (index == null) {
            index = new HashMap<>();
            for (String t : GuideIndex.TOPICS) {
                // For the generated tables only the title is searchable; their translated body is
                // not added.
                boolean dynamic = t.equals("elements") || t.equals("reactions") || t.equals("troubleshooting");
                String body = Component.translatable("guide.quintessence." + t).getString();
                // Title and body are joined by a space and lowercased, so a plain contains gives a
                // case-insensitive match.
                index.put(t, (titleOf(t) + " " + (dynamic ? "" : body)).toLowerCase(Locale.ROOT));
            }
        }
        return index;
    }

    /** Matching topics in reading order: title matches first, then body matches. Body needs 3+ characters. */
    private List<String> results() {
        // rows only calls this when the query is not blank, so q is never empty here.
        String q = query.strip().toLowerCase(Locale.ROOT);
        List<String> titles = new ArrayList<>();
        List<String> texts = new ArrayList<>();
        for (String t : GuideIndex.TOPICS) {
            // A topic matching on its title is not tested against its body, so no topic appears
            // twice; a query of one or two characters, such as "ma", matches titles only.
            if (titleOf(t).toLowerCase(Locale.ROOT).contains(q)) titles.add(t);
            else if (q.length() >= 3 && index().get(t).contains(q)) texts.add(t);
        }
        titles.addAll(texts);
        return titles;
    }

    /** One row of the list: a category header, or a topic under it. */
    private record Row(String category, String topic) {}

    private List<Row> rows() {
        List<Row> out = new ArrayList<>();
        // While searching, the list is flat: matching topics with no category headers.
        if (!query.isBlank()) {
            for (String t : results()) out.add(new Row(null, t));
            return out;
        }
        for (GuideIndex.Category c : GuideIndex.CATEGORIES) {
            out.add(new Row(c.id(), null));
            // Collapsed categories contribute only their header row.
            if (OPEN.contains(c.id())) for (String t : c.topics()) out.add(new Row(null, t));
        }
        return out;
    }

    /**
     * The list starts 18 pixels below y, under the 14-pixel search box.
     */
    private int listTop() { return y + ROW + 5; }
    /**
     * For example h = 200 gives (200 - 18) / 13 = 14 full rows.
     */
    private int visibleRows() { return (h - ROW - 5) / ROW; }

    @Override
    public void render(GuiGraphics g, int mx, int my, float pt) {
        renderList(g, mx, my);
        renderPage(g, mx, my);
    }

    private void renderList(GuiGraphics g, int mx, int my) {
        List<Row> rows = rows();
        int visible = visibleRows();
        // Clamps the row offset into [0, rows - visible], needed when collapsing a category or
        // typing shortens the list; 20 rows with 14 visible allow an offset of at most 6.
        listScroll = Math.max(0, Math.min(listScroll, Math.max(0, rows.size() - visible)));
        boolean searching = !query.isBlank();
        if (searching && rows.isEmpty()) {
            g.drawString(font, Component.translatable("quintessence.guide.no_results"),
                    x + 4, listTop() + 4, 0xFFB0A4C6, false);
        }
        for (int i = listScroll; i < rows.size() && i < listScroll + visible; i++) {
            Row r = rows.get(i);
            int ry = listTop() + (i - listScroll) * ROW;
            // Rows stop 4 pixels short of the pane width, leaving space for the scrollbar.
            boolean hover = Draw.in(mx, my, x, ry, LIST_W - 4, ROW - 1);
            if (r.category() != null) {
                boolean open = OPEN.contains(r.category());
                if (hover) g.fill(x, ry, x + LIST_W - 4, ry + ROW - 1, 0x30B98CFF);
                // A linear lookup of the header's category gives its topic count, or 0 if no
                // category has that id.
                int count = GuideIndex.CATEGORIES.stream().filter(c -> c.id().equals(r.category()))
                        .findFirst().map(c -> c.topics().size()).orElse(0);
                g.drawString(font, open ? "\u25BE" : "\u25B8", x + 3, ry + 2, Draw.GOLD, false);
                Draw.fit(g, font, Component.translatable("quintessence.guide.cat." + r.category()), x + 13, ry + 2, LIST_W - 40, Draw.GOLD);
                String n = String.valueOf(count);
                g.drawString(font, n, x + LIST_W - 8 - font.width(n), ry + 2, 0xFF7D7195, false);
            } else {
                boolean sel = r.topic().equals(topic);
                if (sel) {
                    g.fill(x + 4, ry, x + LIST_W - 4, ry + ROW - 1, 0x60B98CFF);
                    BookArt.ribbon(g, x, ry, ROW - 1);
                } else if (hover) {
                    g.fill(x + 4, ry, x + LIST_W - 4, ry + ROW - 1, 0x30B98CFF);
                }
                // Search results have no headers, so they sit further left and get more width.
                Draw.fit(g, font, Component.translatable("guide.quintessence." + r.topic() + ".title"),
                        x + (searching ? 8 : 14), ry + 2, LIST_W - (searching ? 14 : 22),
                        sel ? Draw.GOLD : 0xFFEDE6F7);
            }
        }
        if (rows.size() > visible) {
            int th = h - ROW - 5;
            // The thumb is proportional and at least 10 pixels; with th 182, 14 visible and 20
            // rows it is 127 pixels, moved through the remaining 55 pixels across offsets 0 to 6.
            int bar = Math.max(10, th * visible / rows.size());
            int by = listTop() + (th - bar) * listScroll / Math.max(1, rows.size() - visible);
            g.fill(x + LIST_W - 3, listTop(), x + LIST_W - 1, listTop() + th, 0x40000000);
            g.fill(x + LIST_W - 3, by, x + LIST_W - 1, by + bar, Draw.alpha(Draw.GOLD & 0xffffff, 160));
        }
    }

    // ---- the page ----

    private void renderPage(GuiGraphics g, int mx, int my) {
        hits.clear();
        int px = x + LIST_W + 8;
        int pw = w - LIST_W - 8;
        Draw.panel(g, px, y, pw, h);
        int viewTop = y + 1;
        int viewBottom = y + h - FOOT - 1;
        // Clips page content to the panel area above the footer so scrolled text cannot cover it.
        g.enableScissor(px + 1, viewTop, px + pw - 1, viewBottom);
        int ty = y + 6 - scroll;

        // The category label and the title scroll with the text because both subtract scroll.
        GuideIndex.categoryOf(topic).ifPresent(c -> g.drawString(font,
                Component.translatable("quintessence.guide.cat." + c.id()), px + 8, y + 5 - scroll, 0xFF7D7195, false));
        ty += 10;
        ty += BookArt.heading(g, font, Component.translatable("guide.quintessence." + topic + ".title"),
                px + 8, ty, pw - 16, Draw.GOLD) + 4;

        // Each block returns the y where the next one starts, so ty ends just below the content.
        for (Block b : blocks(topic)) ty = drawBlock(g, b, px, pw, ty, mx, my, viewTop, viewBottom);

        g.disableScissor();
        // total is the content height independent of scroll; the clamp keeps a 6-pixel bottom
        // margin and applies from the next frame after an overshooting scroll.
        int total = ty + scroll - y;
        int room = h - FOOT;
        if (total > room) scroll = Math.min(scroll, total - room + 6);
        else scroll = 0;
        if (total > room) {
            // The thumb size is room squared over total with a 12-pixel floor, e.g. room 184 and
            // total 400 give 84.
            int bar = Math.max(12, room * room / total);
            int by = y + 2 + (room - 4 - bar) * scroll / Math.max(1, total - room + 6);
            g.fill(px + pw - 4, y + 2, px + pw - 2, y + room - 2, 0x40000000);
            g.fill(px + pw - 4, by, px + pw - 2, by + bar, Draw.alpha(Draw.GOLD & 0xffffff, 160));
        }

        renderFoot(g, px, pw, mx, my);
    }

    private int drawBlock(GuiGraphics g, Block b, int px, int pw, int ty, int mx, int my, int viewTop, int viewBottom) {
        int tw = pw - 20;
        switch (b.kind()) {
            case HEADING -> {
                ty += 4;
                ty += BookArt.heading(g, font, b.text(), px + 8, ty, pw - 16, Draw.GOLD) + 3;
            }
            case TIP -> {
                // The tip's height is its wrapped text plus 8 pixels of padding, drawn as a faint
                // tinted box with a solid 2-pixel bar on the left.
                int th = Draw.wrappedHeight(font, b.text(), tw - 14) + 8;
                g.fill(px + 8, ty, px + pw - 10, ty + th, Draw.alpha(Draw.GOLD & 0xffffff, 30));
                g.fill(px + 8, ty, px + 10, ty + th, Draw.GOLD);
                Draw.wrapped(g, font, b.text(), px + 16, ty + 4, tw - 14, 0xFFEDE6F7);
                ty += th + 6;
            }
            case LINK -> {
                // A cross-reference: a numbered disc, the destination's name, and what it holds. Only the Open button takes the click.
                int dh = Draw.wrappedHeight(font, b.desc(), tw - 92);
                // Cards are at least 24 pixels tall; the description wraps 92 pixels narrower to
                // clear the number disc and the 54-pixel Open button.
                int bh = Math.max(24, 14 + dh);
                Draw.panel(g, px + 8, ty, pw - 18, bh, Draw.PANEL, Draw.FRAME);
                Draw.disc(g, px + 20, ty + bh / 2f, 7f, Draw.opaque(Draw.FRAME));
                g.drawCenteredString(font, String.valueOf(b.number()), px + 20, ty + bh / 2 - 4, 0xFFEDE6F7);
                g.drawString(font, b.text(), px + 34, ty + 4, Draw.GOLD, false);
                Draw.wrapped(g, font, b.desc(), px + 34, ty + 14, tw - 92, 0xFFB0A4C6);
                int bx = px + pw - 70;
                int by = ty + (bh - 14) / 2;
                // Hover also requires the mouse to be inside the clipped page, so a button hidden
                // under the scissor edge does not light up.
                boolean hover = Draw.in(mx, my, bx, by, 54, 14) && my >= viewTop && my < viewBottom;
                Draw.panel(g, bx, by, 54, 14, hover ? Draw.PANEL_HI : Draw.PANEL, hover ? Draw.FRAME_HI : Draw.FRAME);
                g.drawCenteredString(font, Component.translatable("quintessence.guide.open"),
                        bx + 27, by + 3, hover ? Draw.GOLD : 0xFFEDE6F7);
                // A button is clickable only when it lies wholly inside the visible page area; one
                // partly scrolled out gets no hit box.
                if (by >= viewTop && by + 14 <= viewBottom) hits.add(new Hit(bx, by, 54, 14, b.target()));
                ty += bh + 4;
            }
            // Prose advances by its wrapped height plus a 5-pixel gap.
            default -> ty += Draw.wrapped(g, font, b.text(), px + 8, ty, tw, 0xFFEDE6F7) + 5;
        }
        return ty;
    }

    /** The fixed footer band with previous and next topic links. Never scrolls with the text. */
    private void renderFoot(GuiGraphics g, int px, int pw, int mx, int my) {
        int fy = y + h - FOOT;
        g.fill(px + 8, fy, px + pw - 8, fy + 1, Draw.alpha(Draw.FRAME_HI & 0xffffff, 70));
        // A footer link is drawn only when GuideIndex supplies a neighbour in that direction.
        Optional<String> prev = GuideIndex.neighbour(topic, -1);
        Optional<String> next = GuideIndex.neighbour(topic, +1);
        if (prev.isPresent()) {
            Component label = Component.literal("\u2039 ").append(
                    Component.translatable("guide.quintessence." + prev.get() + ".title"));
            // Each label is capped at half the page minus 20 pixels so the two links cannot
            // overlap.
            int lw = Math.min(font.width(label), pw / 2 - 20);
            boolean hover = Draw.in(mx, my, px + 8, fy + 2, lw, 12);
            Draw.fit(g, font, label, px + 10, fy + 5, pw / 2 - 20, hover ? Draw.GOLD : 0xFFB0A4C6);
            hits.add(new Hit(px + 8, fy + 2, lw, 12, "topic:" + prev.get()));
        }
        if (next.isPresent()) {
            Component label = Component.translatable("guide.quintessence." + next.get() + ".title")
                    .append(" \u203A");
            int lw = Math.min(font.width(label), pw / 2 - 20);
            // The next link is right-aligned by placing it its own width in from the right edge.
            boolean hover = Draw.in(mx, my, px + pw - 10 - lw, fy + 2, lw, 12);
            Draw.fit(g, font, label, px + pw - 10 - lw, fy + 5, pw / 2 - 20, hover ? Draw.GOLD : 0xFFB0A4C6);
            hits.add(new Hit(px + pw - 10 - lw, fy + 2, lw, 12, "topic:" + next.get()));
        }
    }

    // ---- interaction ----

    private void go(String target) {
        // Targets without a "tab:" or "topic:" prefix do nothing.
        if (target.startsWith("tab:")) {
            screen.selectById(target.substring(4));
        } else if (target.startsWith("topic:")) {
            topic = target.substring(6);
            scroll = 0;
            // Expanding the category shows the new topic in the list when the query is empty.
            GuideIndex.categoryOf(topic).ifPresent(c -> OPEN.add(c.id()));
        }
    }

    @Override
    public boolean mouseClicked(double mx, double my, int button) {
        // Only the left button is handled; other buttons pass through.
        if (button != 0) return false;
        // Page links and footer links from the last render take precedence over list rows.
        for (Hit hit : hits) {
            if (Draw.in(mx, my, hit.x(), hit.y(), hit.w(), hit.h())) {
                go(hit.target());
                return true;
            }
        }
        List<Row> rows = rows();
        // Rows and the visible window are computed as in renderList, so the row under the mouse
        // matches what was drawn.
        for (int i = listScroll; i < rows.size() && i < listScroll + visibleRows(); i++) {
            if (!Draw.in(mx, my, x, listTop() + (i - listScroll) * ROW, LIST_W - 4, ROW - 1)) continue;
            Row r = rows.get(i);
            if (r.category() != null) {
                // remove returns false when the category was closed, so this toggles its expanded
                // state.
                if (!OPEN.remove(r.category())) OPEN.add(r.category());
            } else {
                // Picking a row opens its topic from the top but does not change which categories
                // are expanded.
                topic = r.topic();
                scroll = 0;
            }
            return true;
        }
        return false;
    }

    @Override
    public boolean mouseScrolled(double mx, double my, double sx, double sy) {
        // Left of the page edge, each wheel notch moves the list two rows by the sign of sy; the
        // upper limit is applied in renderList.
        if (mx < x + LIST_W) {
            listScroll = Math.max(0, listScroll - (int) Math.signum(sy) * 2);
        } else {
            // On the page, scrolling moves 14 pixels per unit of sy, with the upper limit applied
            // in renderPage.
            scroll = Math.max(0, scroll - (int) (sy * 14));
        }
        return true;
    }
}

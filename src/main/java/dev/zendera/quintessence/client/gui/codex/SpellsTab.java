/*
 * Shows a codex tab with a scrolling grid of spells, formulas or runes and a side panel describing
 * the selected entry. Filter state (mode, category, rarity, search text, selections, expanded
 * descriptions) is held in static fields, so it outlives tab instances and can be set beforehand
 * through show and showRunes. Each render rebuilds rows from the registries, filters them, lays
 * them out as Place records and draws them. Render also records the hit areas that the following
 * mouseClicked reads (clear button, perk buttons, more/less link, glyph button), so clicks act on
 * the most recently drawn frame. Pressing a known spell and moving past a small slop hands it to
 * GrimoireTab as the carried spell.
 */
package dev.zendera.quintessence.client.gui.codex;

import dev.zendera.quintessence.client.gui.Draw;
import dev.zendera.quintessence.core.QConfig;
import dev.zendera.quintessence.core.Quintessence;
import dev.zendera.quintessence.magic.pentagram.SpellMatrix;
import dev.zendera.quintessence.magic.progress.Mastery;
import dev.zendera.quintessence.magic.progress.Progress;
import dev.zendera.quintessence.magic.progress.Progression;
import dev.zendera.quintessence.magic.runes.Rune;
import dev.zendera.quintessence.magic.spells.CompiledSpell;
import dev.zendera.quintessence.magic.spells.FocusHint;
import dev.zendera.quintessence.magic.spells.Formulas;
import dev.zendera.quintessence.magic.spells.SpellDef;
import dev.zendera.quintessence.magic.spells.SpellFocus;
import dev.zendera.quintessence.network.ProgressActionPayload;
import dev.zendera.quintessence.registry.QAttachments;
import dev.zendera.quintessence.registry.QDatapackRegistries;
import dev.zendera.quintessence.registry.QItems;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.network.PacketDistributor;
import org.lwjgl.glfw.GLFW;

public class SpellsTab extends CodexTab {
    /**
     * Grid pitch in pixels. Cells are drawn CELL - 2 wide and tall, which leaves a 2px gap between
     * neighbours.
     */
    private static final int CELL = 26;
    private static final int SIDE = 176;
    private static final int HEAD = 12;

    /**
     * Colours for rune categories, picked by the category's position in Rune.Category.values().
     * The index wraps with modulo if there are more categories than colours.
     */
    private static final int[] RUNE_COLORS = {0x4FD6E0, 0x9A7CFF, 0xF2C14E, 0xE0503C, 0x5FD68A, 0xC24FD6};

    /**
     * Rarity buttons are right-aligned to the grid, 13px apart. The last index gives x + gridW() -
     * 13 + 3, so its 10px-wide button ends exactly at the grid's right edge. With 5 rarities,
     * index 0 sits at x + gridW() - 62.
     */
    private int rarityX(int i) {
        return x + gridW() - (SpellDef.Rarity.values().length - i) * 13 + 3;
    }

    /**
     * Grid starts below the mode sub-tabs (at y), the category sub-tabs (at y + 18) and the search
     * and rarity line (at y + 36 and 38).
     */
    private static final int TOP = 56;

    /**
     * Grid scroll offset in pixels. It is clamped to maxScroll, which render recomputes every
     * frame from the laid-out content.
     */
    private int scroll;
    private int maxScroll;
    /**
     * Held in lower case by the search box responder. It is static so the text survives
     * re-creating the tab.
     */
    private static String search = "";

    /**
     * -1 means no rarity filter; otherwise the ordinal of the SpellDef.Rarity to keep.
     */
    private static int rarityFilter = -1;
    /**
     * Spell and rune selections are kept separately, so switching modes does not lose either one.
     */
    private static ResourceLocation selected;
    private static ResourceLocation selectedRune;

    /**
     * An empty category means "all". In that case the grid is grouped under per-category headings.
     */
    private static SpellsFilter.Mode mode = SpellsFilter.Mode.SPELLS;
    private static String category = "";

    /**
     * Prepares the tab to show one spell. It clears category, search and rarity filters so the
     * spell cannot be filtered out, and queues it in pendingScroll. It picks FORMULAS when the
     * spell definition has a glyph; without a level or registry entry, def is null and the mode
     * falls back to SPELLS.
     */
    public static void show(ResourceLocation spell) {
        selected = spell;
        category = "";
        search = "";
        rarityFilter = -1;
        pendingScroll = spell;
        var mc = Minecraft.getInstance();
        SpellDef def =
                mc.level == null ? null : mc.level.registryAccess().registryOrThrow(QDatapackRegistries.SPELL).get(spell);
        mode = def != null && def.glyph().isPresent() ? SpellsFilter.Mode.FORMULAS : SpellsFilter.Mode.SPELLS;
    }

    /**
     * Switches between rune mode and spell mode. It resets the category because category names
     * differ between the two modes.
     */
    public static void showRunes(boolean on) {
        mode = on ? SpellsFilter.Mode.RUNES : SpellsFilter.Mode.SPELLS;
        category = "";
    }

    /**
     * Consumed by the next render: if the spell is placed in the grid, the grid scrolls so that
     * its row sits one cell below the top.
     */
    private static ResourceLocation pendingScroll;
    private EditBox searchBox;

    @Override
    public String id() {
        return "spells";
    }

    @Override
    public ItemStack icon() {
        return new ItemStack(Items.ENCHANTED_BOOK);
    }

    @Override
    protected void init() {
        // The search box sits on the same line as the rarity buttons. Its value is restored from
        // the static search text.
        searchBox = screen.add(new EditBox(font, x, y + 36, 120, 14, Component.translatable("quintessence.codex.search")));
        searchBox.setValue(search);
        searchBox.setHint(Component.translatable("quintessence.codex.search").withColor(0xFF7D7195));
        // Each edit stores the lower-cased text and jumps back to the top, because the filtered
        // list changes.
        searchBox.setResponder(s -> {
            search = s.toLowerCase(Locale.ROOT);
            scroll = 0;
        });
    }

    /**
     * Grid width is the tab width minus the side panel and an 8px gutter.
     */
    private int gridW() {
        return w - SIDE - 8;
    }

    /**
     * Builds one row per spell registry entry. The row's category is the spell intent's serialized
     * name, which places() compares against the names from categories(). The last flag records
     * whether the spell has a glyph.
     */
    private List<SpellsFilter.Row> spellRows() {
        List<SpellsFilter.Row> out = new ArrayList<>();
        for (var e : CodexData.entries(QDatapackRegistries.SPELL)) {
            out.add(new SpellsFilter.Row(e.getKey(), CodexData.name("spell", e.getKey()).getString(),
                    e.getValue().intent().getSerializedName(), e.getValue().rarity().ordinal(), known(e.getKey()),
                    e.getValue().glyph().isPresent()));
        }
        return out;
    }

    /**
     * Builds rune rows the same way, using the rune's category name and passing false for the
     * glyph flag.
     */
    private List<SpellsFilter.Row> runeRows() {
        List<SpellsFilter.Row> out = new ArrayList<>();
        for (var e : CodexData.entries(QDatapackRegistries.RUNE)) {
            out.add(new SpellsFilter.Row(e.getKey(), CodexData.name("rune", e.getKey()).getString(), e.getValue().category().getSerializedName(),
                    e.getValue().rarity().ordinal(), knownRune(e.getKey()), false));
        }
        return out;
    }

    private List<SpellsFilter.Row> rows() {
        return mode == SpellsFilter.Mode.RUNES ? runeRows() : spellRows();
    }

    /**
     * The order returned here sets the order of headings in places() and of the category sub-tabs.
     */
    private static List<String> categories() {
        List<String> out = new ArrayList<>();
        if (mode == SpellsFilter.Mode.RUNES) {
            for (Rune.Category c : Rune.Category.values()) {
                out.add(c.getSerializedName());
            }
        } else {

            for (SpellFocus f : SpellFocus.values()) {
                out.add(f.getSerializedName());
            }
        }
        return out;
    }

    /**
     * Rune categories take the palette colour at their position, so the third category gets
     * 0xF2C14E. Spell categories take their SpellFocus colour. Unmatched names, including "", fall
     * back to 0xB98CFF.
     */
    private static int categoryColor(String cat) {
        if (mode == SpellsFilter.Mode.RUNES) {
            int i = 0;
            for (Rune.Category c : Rune.Category.values()) {
                if (c.getSerializedName().equals(cat)) {
                    return RUNE_COLORS[i % RUNE_COLORS.length];
                }
                i++;
            }
            return 0xB98CFF;
        }
        for (SpellFocus f : SpellFocus.values()) {
            if (f.getSerializedName().equals(cat)) {
                return f.color();
            }
        }
        return 0xB98CFF;
    }

    /**
     * The twelve listed ids map to role_ or cat_ icons. Any other id, such as "all", gets the
     * role_all icon.
     */
    private static ItemStack categoryIcon(String cat) {
        return switch (cat) {
            case "attack", "protection", "support", "control", "transport", "utility" ->
                    QItems.icon("role_" + cat);
            case "shape", "path", "time", "power", "trade", "hex" -> QItems.icon("cat_" + cat);
            default -> QItems.icon("role_all");
        };
    }

    /**
     * The first two slots of the counts array become the entry's two numbers. The same pair is
     * shown as known/total in grid headings.
     */
    private static SubTabs.Entry entry(String id, String key, ItemStack icon, int color,
                                       List<SpellsFilter.Row> rows) {
        var c = SpellsFilter.counts(rows);
        return new SubTabs.Entry(id, Component.translatable(key), icon, color, c[0], c[1]);
    }

    /**
     * Each mode's badge counts its rows with no category, rarity or search filter, so the badges
     * stay fixed while the user filters. Rows are rebuilt from the registries on every call.
     */
    private List<SubTabs.Entry> modeEntries() {
        return List.of(
                entry("spells", "quintessence.codex.sub.spells", QItems.icon("sub_spells"), 0xB98CFF,
                        SpellsFilter.apply(spellRows(), SpellsFilter.Mode.SPELLS, "", -1, "")),
                entry("formulas", "quintessence.codex.sub.formulas", QItems.icon("sub_formulas"), 0xE3B341,
                        SpellsFilter.apply(spellRows(), SpellsFilter.Mode.FORMULAS, "", -1, "")),
                entry("runes", "quintessence.codex.sub.runes", QItems.icon("sub_runes"), 0x4FD6E0,
                        SpellsFilter.apply(runeRows(), SpellsFilter.Mode.RUNES, "", -1, "")));
    }

    /**
     * Starts with an "all" entry, followed by one entry per category of the current mode. The
     * counts follow the mode but ignore rarity and search.
     */
    private List<SubTabs.Entry> categoryEntries() {
        List<SpellsFilter.Row> rows = rows();
        List<SubTabs.Entry> out = new ArrayList<>();
        out.add(entry("all", "quintessence.codex.cat.all", QItems.icon("role_all"), 0xB98CFF,
                SpellsFilter.apply(rows, mode, "", -1, "")));
        for (String c : categories()) {
            out.add(entry(c, "quintessence.codex.cat." + c, categoryIcon(c), categoryColor(c),
                    SpellsFilter.apply(rows, mode, c, -1, "")));
        }
        return out;
    }

    /**
     * The lower-cased enum name matches the entry ids "spells", "formulas" and "runes". This lets
     * setMode round-trip them through valueOf.
     */
    private static String modeId() {
        return mode.name().toLowerCase(Locale.ROOT);
    }

    private static String categoryId() {
        return category.isEmpty() ? "all" : category;
    }

    /**
     * valueOf throws IllegalArgumentException for an id that names no Mode. Category and scroll
     * are reset only on a real change, so picking the current mode keeps the filters.
     */
    private void setMode(String id) {
        SpellsFilter.Mode next = SpellsFilter.Mode.valueOf(id.toUpperCase(Locale.ROOT));
        if (next != mode) {
            mode = next;
            category = "";
            scroll = 0;
        }
    }

    /**
     * Maps "all" back to the empty category. Scroll is reset even when the same category is picked
     * again.
     */
    private void setCategory(String id) {
        category = id.equals("all") ? "" : id;
        scroll = 0;
    }

    /**
     * One laid-out grid element, with y relative to the grid top before scrolling. A heading has a
     * null id and carries known/total counts. A cell has an id, a column, a rarity ordinal and its
     * own known flag.
     */
    private record Place(int y, int col, ResourceLocation id, String heading, int known, int total, int color,
                         int rarity, boolean knownCell) {
    }

    /**
     * At least one column, even when the grid is narrower than a cell. A 200px grid gives 200 / 26
     * = 7 columns.
     */
    private int columns() {
        return Math.max(1, gridW() / CELL);
    }

    /**
     * With no category chosen, rows are grouped in categories() order, and each group gets a
     * HEAD-tall heading followed by rows of cols cells. Rows whose category is not in that list
     * are not placed at all. With 7 columns, a group of 10 puts its heading at 0, 7 cells at 12
     * and 3 cells at 38, and the next group starts at 64.
     */
    private List<Place> places(List<SpellsFilter.Row> filtered, int cols) {
        List<Place> out = new ArrayList<>();
        int cy = 0;
        if (category.isEmpty()) {
            for (String cat : categories()) {
                List<SpellsFilter.Row> group = filtered.stream().filter(r -> r.category().equals(cat)).toList();
                if (group.isEmpty()) {
                    continue;
                }
                var c = SpellsFilter.counts(group);
                out.add(new Place(cy, 0, null, cat, c[0], c[1], categoryColor(cat), 0, false));
                cy += HEAD;
                for (int i = 0; i < group.size(); i++) {
                    out.add(new Place(cy + i / cols * CELL, i % cols, group.get(i).id(), cat, 0, 0, categoryColor(cat),
                            group.get(i).rarity(), group.get(i).known()));
                }
                // Ceiling division: the number of cell rows needed for the group, times CELL.
                cy += (group.size() + cols - 1) / cols * CELL;
            }
        } else {
            for (int i = 0; i < filtered.size(); i++) {
                out.add(new Place(i / cols * CELL, i % cols, filtered.get(i).id(), category, 0, 0, categoryColor(category),
                        filtered.get(i).rarity(), filtered.get(i).known()));
            }
            cy = (filtered.size() + cols - 1) / cols * CELL;
        }
        return out;
    }

    /**
     * Content height is the lowest bottom edge: HEAD below a heading's y, or CELL below a cell's
     * y. An empty list gives 0.
     */
    private static int contentHeight(List<Place> places) {
        int bottom = 0;
        for (Place p : places) {
            bottom = Math.max(bottom, p.y() + (p.id() == null ? HEAD : CELL));
        }
        return bottom;
    }

    /**
     * Applies every current filter (mode, category, rarity and search) to the current mode's rows.
     */
    private List<SpellsFilter.Row> filtered() {
        return SpellsFilter.apply(rows(), mode, category, rarityFilter, search);
    }

    private ResourceLocation selectedId() {
        return mode == SpellsFilter.Mode.RUNES ? selectedRune : selected;
    }

    private boolean isKnown(ResourceLocation id) {
        return mode == SpellsFilter.Mode.RUNES ? knownRune(id) : known(id);
    }

    /**
     * Both knowledge checks read the player's KNOWLEDGE attachment on every call; there is no
     * caching.
     */
    private boolean knownRune(ResourceLocation rune) {
        return player().getData(QAttachments.KNOWLEDGE).knowsRune(rune);
    }

    private boolean known(ResourceLocation spell) {
        return player().getData(QAttachments.KNOWLEDGE).knowsSpell(spell);
    }

    @Override
    public void render(GuiGraphics g, int mx, int my, float pt) {

        // Both sub-tab rows are drawn before any tooltip is requested. SubTabs.hoverTooltip yields
        // one only when the mouse is over that row.
        SubTabs.render(g, font, mx, my, x, y, gridW(), modeEntries(), modeId());
        SubTabs.render(g, font, mx, my, x, y + 18, gridW(), categoryEntries(), categoryId());
        SubTabs.hoverTooltip(mx, my, x, y, gridW(), font, modeEntries(), modeId()).ifPresent(this::tooltip);
        SubTabs.hoverTooltip(mx, my, x, y + 18, gridW(), font, categoryEntries(), categoryId())
                .ifPresent(this::tooltip);

        // Rarity buttons fill at 0xFF alpha when active, 0xA0 when hovered and 0x50 otherwise. The
        // active one also gets a gold frame.
        for (int i = 0; i < SpellDef.Rarity.values().length; i++) {
            int rx = rarityX(i);
            int ry = y + 38;
            boolean on = rarityFilter == i;
            boolean hover = Draw.in(mx, my, rx, ry, 10, 10);
            Draw.panel(g, rx, ry, 10, 10, Draw.alpha(Draw.rarity(i), on ? 0xFF : hover ? 0xA0 : 0x50),
                    on ? Draw.GOLD : Draw.FRAME);
            if (hover) {
                tooltip(List.of(CodexData.rarity(SpellDef.Rarity.values()[i]),
                        Component.translatable("quintessence.codex.rarity_filter").withColor(0xFFB0A4C6)));
            }
        }

        // The grid runs from TOP down to the bottom of the tab, at the full grid width.
        int gx = x, gy = y + TOP, gw = gridW(), gh = h - TOP;
        int cols = columns();
        List<SpellsFilter.Row> list = filtered();
        List<Place> places = places(list, cols);
        // maxScroll is the content overflow past the visible height, never negative.
        maxScroll = Math.max(0, contentHeight(places) - gh);
        // The loop keeps the last match. pendingScroll is cleared even when no place matches, so a
        // target hidden by filters is dropped rather than retried.
        if (pendingScroll != null) {
            for (Place p : places) {
                if (pendingScroll.equals(p.id())) {
                    scroll = Math.max(0, p.y() - CELL);
                }
            }
            pendingScroll = null;
        }
        // Re-clamps the scroll because the content may have shrunk since the last frame.
        scroll = Math.max(0, Math.min(scroll, maxScroll));
        // Reset each frame so a clear button from an earlier empty frame is only clickable while
        // renderEmpty keeps drawing it.
        clearX = -1;
        if (list.isEmpty()) {
            renderEmpty(g, mx, my, gx, gy, gw, gh);
        } else {
            g.enableScissor(gx, gy, gx + gw, gy + gh);
            // Each place gets its time offset by idx * 7 ticks, so the pulsing "?" marks of
            // neighbouring unknown cells are out of phase. idx also counts headings.
            long time = mc.level.getGameTime();
            int idx = 0;
            for (Place p : places) {
                idx++;
                int top = gy + p.y() - scroll;
                // Skips places lying wholly above or below the visible area; the scissor clips the
                // ones that are partly visible.
                if (top + (p.id() == null ? HEAD : CELL) < gy || top > gy + gh) {
                    continue;
                }
                if (p.id() == null) {

                    // A heading is a 3px colour bar, the translated category name, and a grey "
                    // known/total" drawn right after the name's width.
                    g.fill(gx, top + 1, gx + 3, top + HEAD - 2, Draw.opaque(p.color()));
                    g.drawString(font, Component.translatable("quintessence.codex.cat." + p.heading()), gx + 6, top + 2,
                            Draw.opaque(p.color()), false);
                    g.drawString(font, " " + p.known() + "/" + p.total(),
                            gx + 6 + font.width(Component.translatable("quintessence.codex.cat." + p.heading())),
                            top + 2, 0xFF7D7195, false);
                    continue;
                }
                // mouseInGrid stops cells that are clipped by the scissor from reacting to a mouse
                // that is above or below the visible grid.
                renderCell(g, mx, my, gx + p.col() * CELL, top, p, time + idx * 7L, my >= gy && my < gy + gh);
            }
            g.disableScissor();

            // Knob height is gh * gh / (gh + maxScroll), with a minimum of 10. With gh 200 and
            // maxScroll 300 the knob is 80 tall, and ky moves over the remaining 120px in
            // proportion to scroll / 300.
            if (maxScroll > 0) {
                int knob = Math.max(10, gh * gh / (gh + maxScroll));
                int ky = gy + (gh - knob) * scroll / maxScroll;
                g.fill(gx + gw - 2, gy, gx + gw, gy + gh, 0x60000000);
                g.fill(gx + gw - 2, ky, gx + gw, ky + knob, Draw.FRAME_HI);
            }
        }
        renderSide(g, mx, my);
    }

    /**
     * The frame is gold when the cell is selected. Otherwise a known cell uses its rune colour
     * (rune mode) or rarity colour, and an unknown cell uses its category colour at alpha 0xA0.
     */
    private void renderCell(GuiGraphics g, int mx, int my, int cx, int cy, Place p, long time, boolean mouseInGrid) {
        boolean known = p.knownCell();
        boolean hover = mouseInGrid && Draw.in(mx, my, cx, cy, CELL - 2, CELL - 2);
        boolean sel = p.id().equals(selectedId());
        int frame = sel ? Draw.GOLD
                : known ? Draw.opaque(mode == SpellsFilter.Mode.RUNES ? runeColor(p.id()) : Draw.rarity(p.rarity()))
                        : Draw.alpha(p.color(), 0xA0);
        Draw.panel(g, cx, cy, CELL - 2, CELL - 2, hover ? Draw.PANEL_HI : Draw.PANEL, frame);
        // Rune icons come from CodexData.rune and may be null if the rune is missing. Spell icons
        // come straight from the spell registry entry.
        ResourceLocation icon = mode == SpellsFilter.Mode.RUNES
                ? CodexData.rune(p.id()).map(r -> r.icon()).orElse(null)
                : access().registryOrThrow(QDatapackRegistries.SPELL).get(p.id()).icon();
        if (icon != null) {
            g.renderItem(CodexData.item(icon), cx + 4, cy + 4);
        }

        // Unknown cells are covered by a dark overlay with a pulsing "?". The glow alpha is 0xA0 +
        // 90·sin(time/8), so it swings between 70 and 250. The pose is moved to z 260 so the mark
        // draws above the rendered item.
        if (!known) {
            Draw.over(g, cx + 1, cy + 1, cx + CELL - 3, cy + CELL - 3, 0xF0080410);
            int glow = (int) (0xA0 + 90 * Math.sin(time / 8.0));
            g.pose().pushPose();
            g.pose().translate(0, 0, 260);
            g.drawCenteredString(font, "?", cx + CELL / 2 - 1, cy + 8, Draw.alpha(0xC9A8FF, glow));
            g.pose().popPose();
        }
        // Known entries show their full tooltip. Unknown ones show only a generic label and the
        // rarity, with formulas (spells with a glyph) labelled apart from plain spells.
        if (hover) {
            if (mode == SpellsFilter.Mode.RUNES) {
                tooltip(known ? GrimoireTab.runeTooltip(p.id())
                        : List.of(Component.translatable("quintessence.codex.unknown_rune"),
                                CodexData.rarity(SpellDef.Rarity.values()[p.rarity()])));
            } else {
                SpellDef def = access().registryOrThrow(QDatapackRegistries.SPELL).get(p.id());
                tooltip(known ? spellTooltip(p.id(), def)
                        : List.of(Component.translatable(def.glyph().isPresent() ? "quintessence.codex.unknown_formula"
                                : "quintessence.codex.unknown_spell"), CodexData.rarity(def.rarity())));
            }
        }
    }

    /**
     * Falls back to the default violet when the rune is not found.
     */
    private int runeColor(ResourceLocation id) {
        return CodexData.rune(id).map(r -> r.color()).orElse(0xB98CFF);
    }

    /**
     * Clear-filters button bounds, written by renderEmpty and read by mouseClicked. clearX -1
     * means no button is on screen.
     */
    private int clearX = -1, clearY = -1, clearW;

    /**
     * Only search and rarity count as filtering; an empty category alone shows the category
     * message with no button. The button is placed 8px below the wrapped message, using the height
     * Draw.wrapped returns. "…" stands in for the query when only the rarity filter is active.
     */
    private void renderEmpty(GuiGraphics g, int mx, int my, int gx, int gy, int gw, int gh) {
        boolean filtering = !search.isEmpty() || rarityFilter >= 0;
        Component text = filtering
                ? Component.translatable("quintessence.codex.empty_search", search.isEmpty() ? "…" : search)
                : Component.translatable("quintessence.codex.empty_category");
        int ty = gy + gh / 3;
        ty += Draw.wrapped(g, font, text, gx + 10, ty, gw - 20, 0xFFB0A4C6) + 8;
        if (filtering) {
            Component label = Component.translatable("quintessence.codex.clear_filters");
            clearW = font.width(label) + 12;
            clearX = gx + 10;
            clearY = ty;
            boolean hover = Draw.in(mx, my, clearX, clearY, clearW, 14);
            Draw.panel(g, clearX, clearY, clearW, 14, hover ? Draw.PANEL_HI : Draw.PANEL, Draw.GOLD);
            g.drawString(font, label, clearX + 6, clearY + 3, 0xFFEDE6F7, false);
        }
    }

    /**
     * Only the left and right arrows are consumed. With Shift held they step through modes;
     * otherwise they step through the category sub-tabs, starting from the current id.
     */
    @Override
    public boolean keyPressed(int key, int scan, int mods) {
        if (key != GLFW.GLFW_KEY_LEFT && key != GLFW.GLFW_KEY_RIGHT) {
            return false;
        }
        int dir = key == GLFW.GLFW_KEY_LEFT ? -1 : 1;
        if ((mods & GLFW.GLFW_MOD_SHIFT) != 0) {
            setMode(SubTabs.step(modeEntries(), modeId(), dir));
        } else {
            setCategory(SubTabs.step(categoryEntries(), categoryId(), dir));
        }
        return true;
    }

    /**
     * The stats line is added only when the spell's plain matrix compiles through CodexData.spell.
     * The focus line is added only when the hint says a focus is required.
     */
    private List<Component> spellTooltip(ResourceLocation id, SpellDef def) {
        List<Component> out = new ArrayList<>();
        out.add(CodexData.name("spell", id).withColor(0xFFEDE6F7));
        out.add(CodexData.rarity(def.rarity()));
        out.add(Component.translatable("quintessence.codex.form", Component.translatable("quintessence.form." + def.form()),
                Component.translatable("quintessence.cast." + def.cast().getSerializedName())).withColor(0xFFB0A4C6));
        CodexData.spell(SpellMatrix.plain(id)).ifPresent(s -> out.add(stats(s)));
        FocusHint.Hint hint = FocusHint.of(def.focus(), def.intent());
        if (hint.kind() == FocusHint.Kind.REQUIRED) {
            out.add(Component.translatable("quintessence.codex.focus_needed",
                    Component.translatable("quintessence.codex.cat." + hint.focus().getSerializedName())
                            .withColor(hint.focus().color())));
        }
        return out;
    }

    /**
     * Harmless intents use a variant without damage. Cooldown is divided by 20 to turn game ticks
     * into seconds, so 60 ticks shows as 3.
     */
    static Component stats(CompiledSpell s) {
        if (s.intent().harmless()) {
            return Component.translatable("quintessence.codex.stats_transport", CodexData.mana(s),
                    CodexData.num(s.cooldown() / 20.0)).withColor(0xFFB0A4C6);
        }
        return Component.translatable("quintessence.codex.stats", CodexData.num(s.damage(1)), CodexData.mana(s),
                CodexData.num(s.cooldown() / 20.0)).withColor(0xFFB0A4C6);
    }

    /**
     * Used for a formula the player does not know yet: a blank pentagram with five empty vertices
     * and no links, the rarity and the element, then one line per clue. Each clue is revealed by a
     * bit of the player's FORMULA_CLUES value for the selected spell. It reads selected rather
     * than taking an id, so it must be called for the selected spell.
     */
    private void renderClues(GuiGraphics g, int sx, int sy, SpellDef def) {
        SpellDef.Glyph glyph = def.glyph().get();
        // clue bits: 1 link count, 2 focus needed, 4 which focus, 8 lead element
        int clues = player().getData(QAttachments.FORMULA_CLUES).get(selected);
        List<Optional<ResourceLocation>> blank = new ArrayList<>();
        for (int v = 0; v < 5; v++) {
            blank.add(Optional.empty());
        }
        PentagramCanvas.drawSmall(g, sx + 26, sy + 30, 18, blank, 0);

        g.drawString(font, Component.translatable("quintessence.codex.unknown_formula"), sx + 56, sy + 8, 0xFFEDE6F7,
                false);
        g.drawString(font, CodexData.rarity(def.rarity()), sx + 56, sy + 20, 0xFFEDE6F7, false);
        g.drawString(font, Component.translatable("quintessence.codex.element", CodexData.name("element", def.element())
                .withColor(CodexData.color(def.element()))), sx + 56, sy + 32, 0xFFEDE6F7, false);

        int ty = sy + 56;
        g.drawString(font, Component.translatable("quintessence.codex.clues"), sx + 6, ty, Draw.GOLD, false);
        ty += 12;
        // The link count is the number of set bits in the glyph mask, so a mask of 0b10110 reports
        // 3 links.
        ty += line(g, sx, ty, (clues & 1) != 0
                ? Component.translatable("quintessence.clue.links", Integer.bitCount(glyph.mask()))
                : Component.translatable("quintessence.clue.links_unknown"), (clues & 1) != 0);
        boolean focusKnown = (clues & 2) != 0;
        boolean whichKnown = (clues & 4) != 0;
        // Bit 2 clear gives "unknown". If it is set and the spell has no focus, the line says
        // "none". If bit 4 is also set the focus is named; otherwise the line only says a focus is
        // needed.
        Component focus = !focusKnown ? Component.translatable("quintessence.clue.focus_unknown")
                : def.focus().isEmpty() ? Component.translatable("quintessence.clue.focus_none")
                        : whichKnown
                                ? Component.translatable("quintessence.clue.focus_which",
                                        Component.translatable(
                                                "quintessence.focus." + def.focus().get().getSerializedName())
                                                .withColor(def.focus().get().color()))
                                : Component.translatable("quintessence.clue.focus_needed");
        ty += line(g, sx, ty, focus, focusKnown);
        // The lead element is the glyph's all-vertex element when present, else the glyph's
        // element. If it has neither, the element clue line is left out.
        ResourceLocation lead = glyph.allVertices().or(glyph::element).orElse(null);
        if (lead != null) {
            boolean on = (clues & 8) != 0;
            ty += line(
                    g, sx, ty, on ? Component.translatable("quintessence.clue.element",
                            CodexData.name("element", lead).withColor(CodexData.color(lead)))
                            : Component.translatable("quintessence.clue.element_unknown"),
                    on);
        }
        ty += 4;
        Draw.wrapped(g, font, Component.translatable("quintessence.codex.clue_hint"), sx + 6, ty, SIDE - 12, 0xFFB0A4C6);
    }

    /**
     * Returns the wrapped height plus 3px spacing. Unrevealed clues are drawn in the dim grey.
     */
    private int line(GuiGraphics g, int sx, int ty, Component text, boolean known) {
        return Draw.wrapped(g, font, text, sx + 6, ty, SIDE - 12, known ? 0xFFEDE6F7 : 0xFF7D7195) + 3;
    }

    /**
     * A description folds to this many lines only when it has more than DESC_LINES + 1 lines, so
     * folding never hides just a single line.
     */
    private static final int DESC_LINES = 5;

    /**
     * Height reserved at the bottom of the side panel for the pinned glyph footer of glyph spells.
     */
    private static final int PIN_H = 34;

    /**
     * Top of the "draw glyph" button from the last render, or -1 when none was drawn. mouseClicked
     * uses it for the button and to exclude the footer from side-panel clicks.
     */
    private int glyphButtonY = -1;

    private static final int BTN_X = 40;

    /**
     * Ids of spells whose long description is unfolded. The set is static, so the choice persists
     * while browsing.
     */
    private static final Set<ResourceLocation> expanded = new HashSet<>();
    /**
     * The spell the side scroll belongs to. Selecting another spell resets sideScroll to the top.
     */
    private ResourceLocation sideFor;
    private int sideScroll, sideMax;
    /**
     * Perk button boxes from the last render, each as x, y, w, h, rank, option. moreHit is the
     * more/less link box, or null when no link is shown.
     */
    private final List<int[]> perkHits = new ArrayList<>();

    private int[] moreHit;

    /**
     * Checks in order: rune mode uses its own panel; an unknown formula shows clues; a missing,
     * unknown or unregistered spell shows a prompt; otherwise the full scrolled details are drawn.
     */
    private void renderSide(GuiGraphics g, int mx, int my) {
        int sx = x + w - SIDE, sy = y;
        glyphButtonY = -1;
        Draw.panel(g, sx, sy, SIDE, h);

        if (mode == SpellsFilter.Mode.RUNES) {
            renderRuneSide(g, sx, sy);
            return;
        }
        SpellDef def = selected == null
                ? null
                : access().registryOrThrow(QDatapackRegistries.SPELL).get(selected);

        if (def != null && def.glyph().isPresent() && !known(selected)) {
            renderClues(g, sx, sy, def);
            return;
        }
        if (selected == null || !known(selected) || def == null) {
            Draw.wrapped(g, font, Component.translatable(
                    selected == null ? "quintessence.codex.pick_spell_short" : "quintessence.codex.pick_spell"),
                    sx + 6, sy + 6, SIDE - 12, 0xFFB0A4C6);
            return;
        }
        if (!selected.equals(sideFor)) {
            sideFor = selected;
            sideScroll = 0;
        }
        boolean pinned = def.glyph().isPresent();
        int top = sy + 3;
        // The scrollable area stops above the pinned footer when the spell has a glyph.
        int bottom = sy + h - 3 - (pinned ? PIN_H : 0);
        int tw = SIDE - 16;
        // Hover counts only inside the visible scroll area, so buttons clipped by the scissor do
        // not highlight or show tooltips.
        boolean inView = my >= top && my < bottom;
        // Hit boxes are rebuilt from scratch so boxes from another spell or scroll offset cannot
        // be clicked.
        perkHits.clear();
        moreHit = null;

        g.enableScissor(sx + 1, top, sx + SIDE - 1, bottom);
        // Content is laid out from start, shifted up by sideScroll. start is also the baseline for
        // measuring total content height.
        int start = sy + 6 - sideScroll;
        int ty = start;
        g.renderItem(CodexData.item(def.icon()), sx + 6, ty);
        g.drawString(font, CodexData.name("spell", selected), sx + 26, ty, 0xFFEDE6F7, false);
        g.drawString(font, CodexData.rarity(def.rarity()), sx + 26, ty + 9, 0xFFEDE6F7, false);
        chip(g, sx + SIDE - 10, ty + 8, "quintessence.codex.cat." + def.intent().getSerializedName(),
                def.intent().color());
        ty += 22;

        Optional<Component> desc = CodexData.desc("spell", selected);
        if (desc.isPresent()) {
            List<FormattedCharSequence> lines = font.split(desc.get(), tw);
            // With DESC_LINES 5, a 6-line description is shown in full, while a 7-line one folds
            // to 5 lines plus a more link.
            boolean folds = lines.size() > DESC_LINES + 1;
            boolean open = !folds || expanded.contains(selected);
            int n = open ? lines.size() : DESC_LINES;
            for (int i = 0; i < n; i++) {
                g.drawString(font, lines.get(i), sx + 6, ty + i * 10, 0xFFB0A4C6, false);
            }
            ty += n * 10;
            if (folds) {
                Component more = Component.translatable(open ? "quintessence.codex.less" : "quintessence.codex.more");
                int mw = font.width(more);
                boolean hover = inView && Draw.in(mx, my, sx + 6, ty, mw, 10);
                g.drawString(font, more, sx + 6, ty, hover ? 0xFFEDE6F7 : Draw.GOLD, false);
                moreHit = new int[] {sx + 6, ty, mw, 10};
                ty += 10;
            }
            ty += 4;
        }

        // Uses the plain matrix when it compiles. Otherwise it compiles the matrix
        // Formulas.glyphMatrix builds from the bolt id and this def. When neither compiles, the
        // stats section is left out.
        Optional<CompiledSpell> s = CodexData.spell(SpellMatrix.plain(selected))
                .or(() -> Formulas.glyphMatrix(Quintessence.id("bolt"), def).flatMap(CodexData::spell));
        if (s.isPresent()) {
            ty = section(g, sx, ty, "quintessence.codex.section.stats");
            row(g, sx, ty, Component.translatable("quintessence.codex.element_label"),
                    CodexData.name("element", s.get().element()).withColor(CodexData.color(s.get().element())));
            ty += 10;
            if (!s.get().intent().harmless()) {
                row(g, sx, ty, Component.translatable("quintessence.codex.damage"),
                        Component.literal(CodexData.num(s.get().damage(1))));
                ty += 10;
            }
            row(g, sx, ty, Component.translatable("quintessence.codex.mana"), Component.literal(CodexData.mana(s.get())));
            ty += 10;
            row(g, sx, ty, Component.translatable("quintessence.codex.cooldown"),
                    Component.literal(CodexData.num(s.get().cooldown() / 20.0) + " s"));
            ty += 14;
        }

        ty = section(g, sx, ty, "quintessence.codex.section.focus");
        ty += focusLines(g, def, sx + 6, ty, tw) + 4;
        // The key section appears only for glyph spells that need distinct vertices or specific
        // runes.
        if (def.glyph().isPresent()
                && (def.glyph().get().distinctVertices() || !def.glyph().get().requiredRunes().isEmpty())) {
            ty = keyLines(g, sx, ty, tw, def.glyph().get()) + 4;
        }

        // The bar shows progress from the previous threshold to the next one. With thresholds 10,
        // 50, 200, rank 1, casts 30 and next 50, prev is 10, so the bar is (30-10)/(50-10) = 0.5
        // full and labelled "30 / 50". A negative next fills the bar and shows only the cast
        // count. Math.max(1, …) prevents division by zero.
        ty = section(g, sx, ty, "quintessence.codex.section.mastery");
        Progress p = Progression.of(player());
        int casts = Mastery.casts(p, selected);
        int rank = Mastery.rank(p, selected);
        List<Integer> thresholds = QConfig.ints(QConfig.MASTERY_THRESHOLDS);
        int next = Progression.next(casts, thresholds);
        g.drawString(font, Component.translatable("quintessence.codex.mastery", rank, thresholds.size()), sx + 6, ty,
                Draw.GOLD, false);
        ty += 11;
        int prev = rank == 0 ? 0 : thresholds.get(rank - 1);
        float frac = next < 0 ? 1 : (float) (casts - prev) / Math.max(1, next - prev);
        Draw.bar(g, font, sx + 6, ty, SIDE - 16, 10, frac, 0xE3B341,
                Component.literal(next < 0 ? String.valueOf(casts) : casts + " / " + next));
        ty += 14;

        // One row per character of the perks string. The character for rank r is compared with the
        // three options P, T and H to mark the chosen button.
        String perks = Mastery.perks(p, selected);
        for (int r = 1; r <= perks.length(); r++) {
            g.drawString(font, Component.translatable("quintessence.codex.rank", r), sx + 6, ty + 2, 0xFFB0A4C6, false);
            char picked = perks.charAt(r - 1);
            char[] opts = {'P', 'T', 'H'};
            for (int k = 0; k < 3; k++) {
                int bx = sx + 46 + k * 40;
                int bw = 38;
                boolean on = picked == opts[k];
                boolean hover = inView && Draw.in(mx, my, bx, ty, bw, 12);
                Draw.panel(g, bx, ty, bw, 12, on ? 0xE0503A10 : hover ? Draw.PANEL_HI : Draw.PANEL,
                        on ? Draw.GOLD : Draw.FRAME);
                g.drawCenteredString(font, Component.translatable("quintessence.perk." + opts[k]), bx + bw / 2, ty + 2,
                        on ? Draw.GOLD : 0xFFEDE6F7);
                if (hover) {
                    tooltip(Component.translatable("quintessence.perk." + opts[k] + ".desc"));
                }
                // hit box: x, y, w, h, rank, option
                perkHits.add(new int[] {bx, ty, bw, 12, r, k});
            }
            ty += 15;
        }
        // The hint is drawn whenever any rank still holds '-'.
        if (perks.contains(String.valueOf('-'))) {
            ty += Draw.wrapped(g, font, Component.translatable("quintessence.codex.perk_hint"), sx + 6, ty + 2,
                    tw, 0xFFB0A4C6) + 4;
        }

        g.disableScissor();
        // Overflow is the content height, from start to ty plus 6px padding, minus the visible
        // height. Clamping uses this frame's layout, so a scroll change shows on the next frame.
        sideMax = Math.max(0, ty - start + 6 - (bottom - top));
        sideScroll = Math.max(0, Math.min(sideScroll, sideMax));
        if (sideMax > 0) {
            int vh = bottom - top;
            // The knob is sized and placed like the grid scrollbar, but in the side panel's
            // visible height.
            int knob = Math.max(10, vh * vh / (vh + sideMax));
            int ky = top + (vh - knob) * sideScroll / sideMax;
            g.fill(sx + SIDE - 5, top, sx + SIDE - 3, bottom, 0x60000000);
            g.fill(sx + SIDE - 5, ky, sx + SIDE - 3, ky + knob, Draw.FRAME_HI);
        }

        // The footer is drawn after the scissor is turned off, so it stays fixed while the details
        // scroll. orElseThrow fails if Formulas yields no matrix for this glyph spell.
        if (pinned) {
            int py = sy + h - PIN_H;
            g.fill(sx + 4, py, sx + SIDE - 4, py + 1, Draw.FRAME);
            SpellMatrix key = Formulas.glyphMatrix(Quintessence.id("bolt"), def).orElseThrow();
            PentagramCanvas.drawSmall(g, sx + 20, py + PIN_H / 2f + 1, 12, key.vertices(), key.links());
            g.drawString(font, Component.translatable("quintessence.codex.glyph"), sx + 40, py + 5, Draw.GOLD, false);
            boolean hover = Draw.in(mx, my, sx + BTN_X, py + 17, 130, 13);
            Draw.panel(g, sx + BTN_X, py + 17, 130, 13, hover ? Draw.PANEL_HI : Draw.PANEL, Draw.GOLD);
            g.drawCenteredString(font, Component.translatable("quintessence.codex.draw_glyph"), sx + BTN_X + 65, py + 20, 0xFFEDE6F7);
            glyphButtonY = py + 17;
        }
    }

    /**
     * Draws a gold heading and, if there is room, a rule line up to 10px from the panel edge.
     * Returns the y 12px lower for the content that follows.
     */
    private int section(GuiGraphics g, int sx, int ty, String key) {
        Component label = Component.translatable(key);
        g.drawString(font, label, sx + 6, ty, Draw.GOLD, false);
        int lx = sx + 10 + font.width(label);
        if (lx < sx + SIDE - 12) {
            g.fill(lx, ty + 4, sx + SIDE - 10, ty + 5, Draw.FRAME);
        }
        return ty + 12;
    }

    /**
     * The label is left-aligned and the value right-aligned to 10px from the panel edge.
     */
    private void row(GuiGraphics g, int sx, int ty, Component name, Component value) {
        g.drawString(font, name, sx + 6, ty, 0xFFB0A4C6, false);
        g.drawString(font, value, sx + SIDE - 10 - font.width(value), ty, 0xFFEDE6F7, false);
    }

    /**
     * Distinct vertices lists every element in Formulas.KEY_ORDER, comma-separated and in element
     * colours. Each required rune then gets a green check or a red cross depending on whether the
     * player knows it. Returns the y after the last line.
     */
    private int keyLines(GuiGraphics g, int sx, int ty, int tw, SpellDef.Glyph glyph) {
        ty = section(g, sx, ty, "quintessence.codex.section.key");
        if (glyph.distinctVertices()) {
            MutableComponent names = Component.empty();
            for (int i = 0; i < Formulas.KEY_ORDER.size(); i++) {
                ResourceLocation el = Quintessence.id(Formulas.KEY_ORDER.get(i));
                if (i > 0) {
                    names.append(Component.literal(", ").withColor(0xFFB0A4C6));
                }
                names.append(CodexData.name("element", el).withColor(CodexData.color(el)));
            }
            ty += Draw.wrapped(g, font, Component.translatable("quintessence.codex.key.distinct", names), sx + 6, ty,
                    tw, 0xFFEDE6F7) + 2;
        }
        if (!glyph.requiredRunes().isEmpty()) {
            ty += Draw.wrapped(g, font, Component.translatable("quintessence.codex.key.runes"), sx + 6, ty, tw, 0xFFB0A4C6);
            for (ResourceLocation r : glyph.requiredRunes()) {
                boolean has = knownRune(r);
                Component line = Component.translatable(
                        has ? "quintessence.codex.key.rune_known" : "quintessence.codex.key.rune_missing",
                        CodexData.name("rune", r));
                ty += Draw.wrapped(g, font, Component.literal(has ? "✔ " : "✘ ").append(line), sx + 10, ty, tw - 4,
                        has ? 0xFF7FE3B0 : 0xFFE06C6C);
            }
        }
        return ty;
    }

    /**
     * Returns the total height used. The "how" explanation is appended below only for the REQUIRED
     * kind.
     */
    private int focusLines(GuiGraphics g, SpellDef def, int tx, int ty, int width) {
        FocusHint.Hint hint = FocusHint.of(def.focus(), def.intent());
        Component name = Component.translatable("quintessence.codex.cat." + hint.focus().getSerializedName())
                .withColor(hint.focus().color());
        Component line = switch (hint.kind()) {
            case REQUIRED -> Component.translatable("quintessence.codex.focus_needed", name);
            case OWN_ONLY -> Component.translatable("quintessence.codex.focus_only", name);
            case OWN_OPEN -> Component.translatable("quintessence.codex.focus_none", name);
        };
        int used = Draw.wrapped(g, font, line, tx, ty, width, 0xFFEDE6F7);
        if (hint.kind() == FocusHint.Kind.REQUIRED) {
            used += Draw.wrapped(g, font, Component.translatable("quintessence.codex.focus_how"), tx, ty + used,
                    width, 0xFFB0A4C6);
        }
        return used;
    }

    /**
     * The chip is right-aligned so its right edge is at `right`, and is the label width plus 8px
     * padding wide.
     */
    private void chip(GuiGraphics g, int right, int top, String key, int color) {
        Component label = Component.translatable(key);
        int cw = font.width(label) + 8;
        Draw.panel(g, right - cw, top, cw, 11, Draw.alpha(color, 0x50), Draw.opaque(color));
        g.drawString(font, label, right - cw + 4, top + 2, 0xFFEDE6F7, false);
    }

    /**
     * Prompts when no rune is selected or the rune is unknown. Tooltip lines are drawn until ty
     * passes y + h - 12; the line that crosses the limit has already been drawn.
     */
    private void renderRuneSide(GuiGraphics g, int sx, int sy) {
        if (selectedRune == null || !knownRune(selectedRune)) {
            Draw.wrapped(g, font, Component
                    .translatable(selectedRune == null ? "quintessence.codex.pick_spell_short" : "quintessence.codex.pick_rune"),
                    sx + 6, sy + 6, SIDE - 12, 0xFFB0A4C6);
            return;
        }
        Optional<Rune> rune = CodexData.rune(selectedRune);
        if (rune.isEmpty()) {
            return;
        }
        g.renderItem(CodexData.item(rune.get().icon()), sx + 6, sy + 6);
        chip(g, sx + SIDE - 6, sy + 8, "quintessence.codex.cat." + rune.get().category().getSerializedName(),
                categoryColor(rune.get().category().getSerializedName()));
        int ty = sy + 6 + 20;
        for (Component line : GrimoireTab.runeTooltip(selectedRune)) {
            ty += Draw.wrapped(g, font, line, sx + 6, ty, SIDE - 12, 0xFFEDE6F7) + 2;
            if (ty > y + h - 12) {
                break;
            }
        }
    }

    /**
     * A press becomes a drag once the mouse has moved more than this Manhattan distance. Moving
     * 3px right and 2px down gives 5, which starts the drag.
     */
    private static final int DRAG_SLOP = 4;
    private ResourceLocation pressSpell;
    private double pressX, pressY;

    /**
     * Checks in order: mode tabs, category tabs, rarity buttons, clear button, grid cells, then
     * the side panel. The later checks rely on hit areas from the last render.
     */
    @Override
    public boolean mouseClicked(double mx, double my, int button) {
        Optional<String> m = SubTabs.hit(mx, my, x, y, gridW(), font, modeEntries(), modeId());
        if (m.isPresent()) {
            setMode(m.get());
            return true;
        }
        Optional<String> c = SubTabs.hit(mx, my, x, y + 18, gridW(), font, categoryEntries(), categoryId());
        if (c.isPresent()) {
            setCategory(c.get());
            return true;
        }
        for (int i = 0; i < SpellDef.Rarity.values().length; i++) {
            if (Draw.in(mx, my, rarityX(i), y + 38, 10, 10)) {
                // Clicking the active rarity again turns the filter off.
                rarityFilter = rarityFilter == i ? -1 : i;
                scroll = 0;
                return true;
            }
        }

        if (clearX >= 0 && Draw.in(mx, my, clearX, clearY, clearW, 14)) {
            search = "";
            searchBox.setValue("");
            rarityFilter = -1;
            category = "";
            scroll = 0;
            return true;
        }
        int gy = y + TOP, gh = h - TOP;
        // Places are recomputed with the same filters and columns as in render. A click on a gap
        // inside the grid returns false and leaves the selection unchanged.
        if (mx >= x && mx < x + gridW() && my >= gy && my < gy + gh) {
            for (Place p : places(filtered(), columns())) {
                if (p.id() != null && Draw.in(mx, my, x + p.col() * CELL, gy + p.y() - scroll, CELL - 2, CELL - 2)) {
                    if (mode == SpellsFilter.Mode.RUNES) {
                        selectedRune = p.id();
                    } else {
                        selected = p.id();

                        // Unknown spells are still selected, so their clues show, but only known
                        // spells can start a drag.
                        if (known(p.id())) {
                            pressSpell = p.id();
                            pressX = mx;
                            pressY = my;
                        }
                    }
                    return true;
                }
            }
            return false;
        }

        // The rune side panel has no buttons.
        if (mode == SpellsFilter.Mode.RUNES) {
            return false;
        }

        // Queues the selected spell's glyph in GrimoireTab and switches the codex to the grimoire
        // tab.
        if (selected != null && glyphButtonY >= 0 && Draw.in(mx, my, x + w - SIDE + BTN_X, glyphButtonY, 130, 13)) {
            GrimoireTab.drawGlyph(selected);
            CodexScreen.open(null, "grimoire");
            return true;
        }
        // Side-panel clicks count only below y + 3 and, when a footer is present, above its top
        // (glyphButtonY - 17).
        if (selected != null && known(selected) && my >= y + 3 && (glyphButtonY < 0 || my < glyphButtonY - 17)) {
            if (moreHit != null && Draw.in(mx, my, moreHit[0], moreHit[1], moreHit[2], moreHit[3])) {
                // Toggles the fold: if removing the id finds nothing, it is added.
                if (!expanded.remove(selected)) {
                    expanded.add(selected);
                }
                return true;
            }
            for (int[] b : perkHits) {
                if (Draw.in(mx, my, b[0], b[1], b[2], b[3])) {
                    // Rank and option are packed as rank * 10 + option, so choosing H (index 2)
                    // for rank 2 sends 22.
                    PacketDistributor.sendToServer(new ProgressActionPayload(ProgressActionPayload.PICK_PERK, selected, b[4] * 10 + b[5]));
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Once the pointer passes the slop, the pressed spell becomes GrimoireTab's carried spell. The
     * drag is consumed while that drag is active.
     */
    @Override
    public boolean mouseDragged(double mx, double my, int button, double dx, double dy) {

        if (pressSpell == null) {
            return false;
        }
        if (!GrimoireTab.carriedDragging && Math.abs(mx - pressX) + Math.abs(my - pressY) > DRAG_SLOP) {
            GrimoireTab.carried = pressSpell;
            GrimoireTab.carriedDragging = true;
        }
        return GrimoireTab.carriedDragging;
    }

    /**
     * Ends the press without consuming the release.
     */
    @Override
    public boolean mouseReleased(double mx, double my, int button) {
        pressSpell = null;
        return false;
    }

    /**
     * Left of the side panel, the grid scrolls one cell per notch. In the side panel, spell
     * details scroll 20px per notch when they overflow. Only the sign of sy is used, so its size
     * does not matter.
     */
    @Override
    public boolean mouseScrolled(double mx, double my, double sx, double sy) {

        if (mx < x + w - SIDE) {
            scroll = Math.max(0, Math.min(maxScroll, scroll - (int) Math.signum(sy) * CELL));
            return true;
        }
        if (mode != SpellsFilter.Mode.RUNES && sideMax > 0) {
            sideScroll = Math.max(0, Math.min(sideMax, sideScroll - (int) Math.signum(sy) * 20));
            return true;
        }
        return false;
    }
}

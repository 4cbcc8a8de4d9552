/*
 * Draws the codex stats tab: a hub of bordered cards laid out in a grid, and a full-panel page for
 * whichever card was clicked. render picks between the two. It first drops an open HEXES or TRAITS
 * card back to the hub once its data is empty, otherwise it lays out cards(p) through cell() and
 * keeps that list in shown so mouseClicked can hit-test the same rectangles. mouseClicked sets or
 * clears open, and init clears it. Card previews go through card() and full pages through page();
 * both share frame() for the border and title and row() for label/value lines, each given a bottom
 * y so lines that would overflow are skipped.
 */
package dev.zendera.quintessence.client.gui.codex;

import dev.zendera.quintessence.client.gui.Draw;
import dev.zendera.quintessence.core.Quintessence;
import dev.zendera.quintessence.magic.ManaPool;
import dev.zendera.quintessence.magic.hex.Hex;
import dev.zendera.quintessence.magic.hex.HexKind;
import dev.zendera.quintessence.magic.hex.Hexes;
import dev.zendera.quintessence.magic.progress.Progress;
import dev.zendera.quintessence.magic.progress.Progression;
import dev.zendera.quintessence.registry.QAttachments;
import dev.zendera.quintessence.registry.QAttributes;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * Stats, grouped into small bordered hub cards you click to open. Each element shows
 * its power AND resistance.
 */
public class StatsTab extends CodexTab {

    /**
     * Pixel gap between grid cells, used both horizontally and vertically in cell().
     */
    private static final int GAP = 6;

    /**
     * Each card holds a translation-key suffix (prefixed with quintessence.stats. in frame), a
     * spine colour and an icon; the hub order comes from cards(), not from the order of these
     * constants.
     */
    private enum Card {
        MANA("mana", 0x9B5CFF, Items.EXPERIENCE_BOTTLE),
        ELEMENTS("elements_card", 0x5FD8FF, Items.AMETHYST_SHARD),
        TOTALS("totals", 0xE3B341, Items.ENCHANTED_BOOK),
        KILLS("kills_card", 0xE06C6C, Items.IRON_SWORD),
        DAMAGE("damage_card", 0xFF8A50, Items.FIRE_CHARGE),
        HEXES("hexes_card", 0x9C5CC0, Items.SPIDER_EYE),
        TRAITS("traits_card", 0xC9A8FF, Items.NETHER_STAR);

        final String key;
        final int colour;
        final ItemStack icon;

        /**
         * The icon Item is wrapped in an ItemStack once here and that stack is reused for every
         * frame this card is drawn.
         */
        Card(String key, int colour, Item icon) {
            this.key = key;
            this.colour = colour;
            this.icon = new ItemStack(icon);
        }
    }

    /** the real trait attributes (everything in the traits group) with their fresh values */
    private List<String[]> traits() {
        // Rebuilt on every call, and render calls it through cards() and the bounce-back check
        // each frame, so the list always reflects current attribute values.
        List<String[]> out = new ArrayList<>();
        for (var holder : QAttributes.TRAITS) {
            double v = attr(holder);
            // Values within 1e-9 of zero count as absent, so a trait that is effectively unset
            // produces no row, and an all-zero trait group hides the TRAITS card entirely.
            if (Math.abs(v) < 1e-9) {
                continue;
            }
            String key = holder.getKey().location().getPath();
            // These three keys are shown with num (plain counts) and every other trait with pct.
            boolean count = key.equals("extra_slots") || key.equals("mana_on_kill") || key.equals("combat_regen");
            // Each entry is a translation key and a formatted value pair, read back as t[0] and
            // t[1] and handed to row().
            out.add(new String[]{"attribute.name.quintessence." + key,
                    count ? CodexData.num(v) : CodexData.pct(v)});
        }
        return out;
    }

    private boolean hasHexes(Progress p) {
        // True if any hex is active at the current game time or the hex log has any entry; this
        // gates both the HEXES card and the bounce-back in render.
        return !Hexes.of(player()).active(player().level().getGameTime()).isEmpty() || !p.hexLog().isEmpty();
    }

    /**
     * Null means the hub grid is shown; otherwise page() draws this card full-panel.
     */
    private Card open;
    // the cards drawn in the last frame, kept from render so clicks land right
    private List<Card> shown = List.of();

    public StatsTab() {
    }

    @Override
    public String id() {
        return "stats";
    }

    @Override
    public ItemStack icon() {
        return new ItemStack(Items.SPYGLASS);
    }

    @Override
    protected void init() {
        open = null;
    }

    /**
     * Returns 0.0 when the player has no instance of the attribute, so callers can format any
     * attribute without checking first.
     */
    private double attr(Holder<Attribute> a) {
        return player().getAttributes().hasAttribute(a) ? player().getAttributeValue(a) : 0.0;
    }

    private double attr(String path) {
        // Resolves the path under this mod's namespace; a name with no registered attribute, such
        // as an element lacking a _resist attribute, reads as 0.0.
        return BuiltInRegistries.ATTRIBUTE.getHolder(Quintessence.id(path)).map(this::attr).orElse(0.0);
    }

    private List<Card> cards(Progress p) {
        // The first five cards are always present; HEXES and TRAITS are appended only when they
        // have content, so the hub holds five to seven cards.
        List<Card> out = new ArrayList<>(List.of(Card.MANA, Card.ELEMENTS, Card.TOTALS, Card.KILLS, Card.DAMAGE));
        if (hasHexes(p)) {
            out.add(Card.HEXES);
        }
        if (!traits().isEmpty()) {
            out.add(Card.TRAITS);
        }
        return out;
    }

    // 2 columns on a narrow panel, 3 on a wide one
    private int cols() {
        // Panels at least 380 px wide get three columns.
        return w >= 380 ? 3 : 2;
    }

    private int[] cell(int i, int n) {
        int cols = cols();
        // Ceiling division: 7 cards in 3 columns gives (7+2)/3 = 3 rows, and 6 cards in 2 columns
        // gives 3 rows.
        int rows = (n + cols - 1) / cols;
        // Cell size divides the panel minus the gaps; for w = 400 with 3 columns, cw = (400 - 12)
        // / 3 = 129, and any remainder from integer division stays as slack on the right.
        int cw = (w - (cols - 1) * GAP) / cols;
        int ch = (h - (rows - 1) * GAP) / rows;
        // Row-major placement: i % cols is the column and i / cols the row, so i = 4 with 3
        // columns lands in column 1, row 1. Returns {x, y, width, height}.
        return new int[]{x + (i % cols) * (cw + GAP), y + (i / cols) * (ch + GAP), cw, ch};
    }

    @Override
    public void render(GuiGraphics g, int mx, int my, float pt) {
        Progress p = Progression.of(player());
        // the state a card depends on can change while we're looking at it (a hex ends,
        // attributes go away) - bounce back to the hub rather than show an empty page
        if (open != null && open == Card.HEXES && !hasHexes(p)) {
            open = null;
        }
        if (open != null && open == Card.TRAITS && traits().isEmpty()) {
            open = null;
        }
        // The page path returns before shown is rebuilt, which is harmless because mouseClicked
        // ignores shown while a page is open.
        if (open != null) {
            page(g, mx, my, p);
            return;
        }
        // Recomputed each hub frame so mouseClicked tests exactly the cards and count just drawn.
        shown = cards(p);
        for (int i = 0; i < shown.size(); i++) {
            int[] c = cell(i, shown.size());
            card(g, shown.get(i), p, c[0], c[1], c[2], c[3], Draw.in(mx, my, c[0], c[1], c[2], c[3]));
        }
    }

    @Override
    public boolean mouseClicked(double mx, double my, int button) {
        // While a page is open only the back action is handled, and any other click is reported as
        // unhandled.
        if (open != null) {
            // right click and the back button both return to the hub
            if (button == 1 || Draw.in(mx, my, x + w - 54, y + 4, 50, 14)) {
                open = null;
                return true;
            }
            return false;
        }
        // Only the left button (0) opens a card.
        if (button != 0) {
            return false;
        }
        // Uses shown and cell() with the same count as the last render, so hit rectangles match
        // the drawn cards as long as the panel bounds have not changed since.
        for (int i = 0; i < shown.size(); i++) {
            int[] c = cell(i, shown.size());
            if (Draw.in(mx, my, c[0], c[1], c[2], c[3])) {
                open = shown.get(i);
                return true;
            }
        }
        return false;
    }

    // a card: coloured spine, its item, its name - clickable
    private void frame(GuiGraphics g, Card c, int cx, int cy, int cw, int ch, boolean hover) {
        Draw.panel(g, cx, cy, cw, ch, hover ? Draw.PANEL_HI : Draw.PANEL, hover ? Draw.FRAME_HI : Draw.FRAME);
        // A 2 px strip of the card colour just inside the top border.
        g.fill(cx + 1, cy + 1, cx + cw - 1, cy + 3, Draw.opaque(c.colour));
        g.renderItem(c.icon, cx + 5, cy + 6);
        // Title starts 25 px in to clear the 16 px item drawn at +5, and is fitted to cw - 30.
        Draw.fit(g, font, Component.translatable("quintessence.stats." + c.key), cx + 25, cy + 10, cw - 30, Draw.GOLD);
    }

    private void card(GuiGraphics g, Card c, Progress p, int cx, int cy, int cw, int ch, boolean hover) {
        frame(g, c, cx, cy, cw, ch, hover);
        // Body text starts 26 px below the card top, under the icon and title.
        int ty = cy + 26;
        int left = cx + 8;
        int inner = cw - 16;
        // as many rows as actually fit the card (the grid is sized to the panel)
        int maxRows = Math.max(1, (cy + ch - 6 - ty) / 10);

        switch (c) {
            case MANA -> {
                ManaPool mana = player().getData(QAttachments.MANA);
                // Current mana is floored before formatting; the maximum is formatted as stored.
                String big = CodexData.num(Math.floor(mana.mana())) + " / " + CodexData.num(mana.max());
                g.drawString(font, big, left, ty, 0xFFEDE6F7, false);
                ty += 12;
                Draw.bar(g, font, left, ty, inner, 8,
                        mana.max() <= 0 ? 0f : mana.mana() / mana.max(), 0x9B5CFF, null);
                ty += 13;
                ty = row(g, left, inner, ty, "attribute.name.quintessence.mana_regen",
                        CodexData.num(attr(QAttributes.MANA_REGEN)) + "/s", cy + ch - 6);
                ty = row(g, left, inner, ty, "attribute.name.quintessence.spell_power",
                        CodexData.pct(attr(QAttributes.SPELL_POWER)), cy + ch - 6);
                // Cooldown reduction is negated before pct, so its displayed sign is the opposite
                // of the stored attribute value.
                ty = row(g, left, inner, ty, "attribute.name.quintessence.cooldown_reduction",
                        CodexData.pct(-attr(QAttributes.COOLDOWN_REDUCTION)), cy + ch - 6);
            }
            case ELEMENTS -> {
                for (ResourceLocation e : CodexData.baseElements()) {
                    // Stops listing once the next 10 px row would pass 4 px above the card bottom.
                    if (ty + 10 > cy + ch - 4) {
                        break;
                    }
                    // Reads the attribute named element path plus _power; a missing one shows as
                    // zero.
                    String v = CodexData.pct(attr(e.getPath() + "_power"));
                    g.fill(left, ty + 1, left + 5, ty + 8, Draw.opaque(CodexData.color(e)));
                    // The name's width leaves room for the swatch and the right-aligned value.
                    Draw.fit(g, font, CodexData.name("element", e), left + 9, ty, inner - 14 - font.width(v), 0xFFEDE6F7);
                    g.drawString(font, v, left + inner - font.width(v), ty, 0xFFB0A4C6, false);
                    ty += 11;
                }
            }
            case TOTALS -> {
                String casts = String.valueOf(p.stats().total("casts"));
                g.drawString(font, casts, left, ty, 0xFFEDE6F7, false);
                g.drawString(font, Component.translatable("quintessence.stat.casts"), left + font.width(casts) + 4, ty,
                        0xFFB0A4C6, false);
                ty += 12;
                // The loop breaks at 4 px above the bottom, while row() itself also skips any line
                // crossing 6 px above it.
                for (String k : List.of("damage", "max_hit", "reactions")) {
                    if (ty + 10 > cy + ch - 4) {
                        break;
                    }
                    ty = row(g, left, inner, ty, "quintessence.stat." + k,
                            String.valueOf(p.stats().total(k)), cy + ch - 6);
                }
            }
            case KILLS -> {
                String kills = String.valueOf(p.stats().total("kills"));
                g.drawString(font, kills, left, ty, 0xFFEDE6F7, false);
                g.drawString(font, Component.translatable("quintessence.stat.kills"), left + font.width(kills) + 4, ty,
                        0xFFB0A4C6, false);
                ty += 12;
                ty = row(g, left, inner, ty, "quintessence.stat.species", String.valueOf(p.bestiary().size()), cy + ch - 6);
                ty = row(g, left, inner, ty, "quintessence.stat.titles", String.valueOf(p.titles().size()), cy + ch - 6);
                ty = row(g, left, inner, ty, "quintessence.stat.ap_earned", String.valueOf(p.apEarned()), cy + ch - 6);
            }
            case DAMAGE -> {
                // The largest element total scales the bars, so it fills fully; with fire 300 and
                // frost 150 the bars read 1.0 and 0.5. An empty map gives 1, and Math.max(1, max)
                // below also guards a zero total.
                long max = p.stats().damageByElement().values().stream().mapToLong(Long::longValue).max().orElse(1);
                List<Map.Entry<ResourceLocation, Long>> byElement = p.stats().damageByElement().entrySet().stream()
                        .sorted(Map.Entry.<ResourceLocation, Long>comparingByValue(Comparator.reverseOrder()))
                        .toList();
                if (byElement.isEmpty()) {
                    Draw.wrapped(g, font, Component.translatable("quintessence.codex.no_damage"), left, ty, inner, 0xFFB0A4C6);
                }
                for (var e : byElement) {
                    // Bars are 6 px tall on a 9 px step, and listing stops before crossing 4 px
                    // above the bottom.
                    if (ty + 9 > cy + ch - 4) {
                        break;
                    }
                    int color = CodexData.color(e.getKey());
                    Draw.bar(g, font, left, ty, inner, 6,
                            (float) e.getValue() / Math.max(1, max), color, null);
                    ty += 9;
                }
            }
            case HEXES -> {
                long now = player().level().getGameTime();
                // Active hexes are those still running at the current world game time.
                List<Hex> active = Hexes.of(player()).active(now);
                g.drawString(font, Component.translatable("quintessence.stats.hexes_now", active.size()),
                        left, ty, active.isEmpty() ? 0xFFB0A4C6 : 0xFFEDE6F7, false);
                ty += 12;
                for (Hex h : active) {
                    if (ty + 10 > cy + ch - 4) {
                        break;
                    }
                    Draw.fit(g, font, Component.translatable(h.kind().key()), left, ty, inner, Draw.opaque(h.kind().color()));
                    ty += 10;
                }
            }
            case TRAITS -> {
                // row() skips lines past the bottom, so remaining traits beyond the card are
                // silently dropped.
                for (String[] t : traits()) {
                    ty = row(g, left, inner, ty, t[0], t[1], cy + ch - 6);
                }
            }
        }
    }

    // ===== a card opened: a page dedicated to that one stat, full width =================
    private void page(GuiGraphics g, int mx, int my, Progress p) {
        Card c = open;
        // The open card's frame spans the whole panel and is never highlighted.
        frame(g, c, x, y, w, h, false);

        // a back button
        boolean hover = Draw.in(mx, my, x + w - 54, y + 4, 50, 14);
        Draw.panel(g, x + w - 54, y + 4, 50, 14, hover ? Draw.PANEL_HI : Draw.PANEL, Draw.FRAME);
        g.drawCenteredString(font, Component.translatable("quintessence.stats.back"), x + w - 29, y + 7, 0xFFEDE6F7);

        int ty = y + 28;
        // Two columns with 8 px margins and an 8 px gutter; for w = 300, colW = 138, c1 = x + 8,
        // c2 = x + 154, and the right column ends at x + 292.
        int colW = (w - 24) / 2;
        int c1 = x + 8;
        int c2 = x + 16 + colW;
        // Shared lower limit for every line on the page.
        int bottom = y + h - 6;

        switch (c) {
            case MANA -> {
                ManaPool mana = player().getData(QAttachments.MANA);
                // A taller bar that carries the mana text on it, with the same zero-maximum guard
                // as the card.
                Draw.bar(g, font, c1, ty, w - 16, 13,
                        mana.max() <= 0 ? 0f : mana.mana() / mana.max(), 0x9B5CFF,
                        Component.literal(CodexData.num(Math.floor(mana.mana())) + " / " + CodexData.num(mana.max())));
                ty += 20;
                for (String[] a : new String[][]{
                        {"attribute.name.quintessence.mana_regen", CodexData.num(attr(QAttributes.MANA_REGEN)) + "/s"},
                        {"attribute.name.quintessence.spell_power", CodexData.pct(attr(QAttributes.SPELL_POWER))},
                        {"attribute.name.quintessence.cooldown_reduction", CodexData.pct(-attr(QAttributes.COOLDOWN_REDUCTION))},
                        {"attribute.name.quintessence.mana_efficiency", CodexData.pct(-attr(QAttributes.MANA_EFFICIENCY))},
                        {"attribute.name.quintessence.cast_speed", CodexData.pct(attr(QAttributes.CAST_SPEED))}}) {
                    ty = row(g, c1, w - 16, ty, a[0], a[1], bottom);
                }
            }
            case ELEMENTS -> {
                g.drawString(font, Component.translatable("quintessence.stats.power_resist"), c1, ty, 0xFFB0A4C6, false);
                ty += 13;
                // The top y of the two-column grid is saved here, since each entry's y is computed
                // from its index rather than advanced.
                int left = ty;
                int n = 0;
                List<ResourceLocation> all = new ArrayList<>(CodexData.baseElements());
                // Base elements are always listed; a mixed element is appended only if its power
                // or resist is non-zero.
                for (String mixed : QAttributes.MIXED_ELEMENTS) {
                    if (attr(mixed + "_power") != 0 || attr(mixed + "_resist") != 0) {
                        all.add(Quintessence.id(mixed));
                    }
                }
                for (ResourceLocation e : all) {
                    // Entries alternate columns with rows 12 px apart: n = 3 goes to the right
                    // column, one row down.
                    int cx = n % 2 == 0 ? c1 : c2;
                    int cy = left + (n / 2) * 12;
                    // Breaks at the first entry past the bottom, and every later entry would sit
                    // lower still.
                    if (cy + 10 > bottom) {
                        break;
                    }
                    // power / resist side by side
                    String v = CodexData.pct(attr(e.getPath() + "_power")) + " / "
                            + CodexData.pct(attr(e.getPath() + "_resist"));
                    g.fill(cx, cy + 1, cx + 5, cy + 8, Draw.opaque(CodexData.color(e)));
                    Draw.fit(g, font, CodexData.name("element", e), cx + 8, cy,
                            colW - 14 - font.width(v), Draw.opaque(CodexData.color(e)));
                    g.drawString(font, v, cx + colW - font.width(v), cy, 0xFFEDE6F7, false);
                    n++;
                }
            }
            case TOTALS -> {
                // a and b advance the left and right columns independently so their rows need not
                // line up.
                int a = ty;
                int b = ty;
                for (String k : List.of("casts", "damage", "max_hit", "reactions", "kills")) {
                    a = row(g, c1, colW, a, "quintessence.stat." + k, String.valueOf(p.stats().total(k)), bottom);
                }
                b = row(g, c2, colW, b, "quintessence.stat.ap", String.valueOf(p.ap()), bottom);
                b = row(g, c2, colW, b, "quintessence.stat.ap_earned", String.valueOf(p.apEarned()), bottom);
                b = row(g, c2, colW, b, "quintessence.stat.spells_known",
                        String.valueOf(player().getData(QAttachments.KNOWLEDGE).spells().size()), bottom);
                b = row(g, c2, colW, b, "quintessence.stat.titles", String.valueOf(p.titles().size()), bottom);
                // The final y is not needed since nothing follows in the right column.
                row(g, c2, colW, b, "quintessence.stat.species", String.valueOf(p.bestiary().size()), bottom);
            }
            case KILLS -> {
                g.drawString(font, Component.translatable("quintessence.codex.top_kills"), c1, ty, Draw.GOLD, false);
                ty += 13;
                List<Map.Entry<ResourceLocation, Integer>> kills = p.stats().kills().entrySet().stream()
                        .sorted(Map.Entry.<ResourceLocation, Integer>comparingByValue().reversed())
                        .limit(14).toList();
                if (kills.isEmpty()) {
                    g.drawString(font, Component.translatable("quintessence.stats.no_kills"), c1, ty, 0xFFB0A4C6, false);
                }
                int n = 0;
                for (var k : kills) {
                    int cx = n % 2 == 0 ? c1 : c2;
                    int cy = ty + (n / 2) * 11;
                    if (cy + 10 > bottom) {
                        break;
                    }
                    // Uses the entity type's display name when the id is registered, otherwise
                    // falls back to the id path.
                    Component name = BuiltInRegistries.ENTITY_TYPE.getOptional(k.getKey())
                            .map(EntityType::getDescription)
                            .orElse(Component.literal(k.getKey().getPath()));
                    // The name is cut to colW - 36 px so the right-aligned count still fits.
                    g.drawString(font, font.plainSubstrByWidth(name.getString(), colW - 36), cx, cy, 0xFFEDE6F7, false);
                    String v = String.valueOf(k.getValue());
                    g.drawString(font, v, cx + colW - font.width(v), cy, 0xFFB0A4C6, false);
                    n++;
                }
            }
            case DAMAGE -> {
                long max = p.stats().damageByElement().values().stream().mapToLong(Long::longValue).max().orElse(1);
                List<Map.Entry<ResourceLocation, Long>> byElement = p.stats().damageByElement().entrySet().stream()
                        .sorted(Map.Entry.<ResourceLocation, Long>comparingByValue(Comparator.reverseOrder())).toList();
                if (byElement.isEmpty()) {
                    Draw.wrapped(g, font, Component.translatable("quintessence.codex.no_damage"), c1, ty, w - 16, 0xFFB0A4C6);
                }
                int n = 0;
                for (var e : byElement) {
                    int cx = n % 2 == 0 ? c1 : c2;
                    // Each entry takes 21 px: a name/value line and a 7 px bar 10 px below it.
                    int cy = ty + (n / 2) * 21;
                    if (cy + 19 > bottom) {
                        break;
                    }
                    g.drawString(font, CodexData.name("element", e.getKey()), cx, cy,
                            Draw.opaque(CodexData.color(e.getKey())), false);
                    String v = CodexData.num(e.getValue());
                    g.drawString(font, v, cx + colW - font.width(v), cy, 0xFFEDE6F7, false);
                    Draw.bar(g, font, cx, cy + 10, colW, 7, (float) e.getValue() / Math.max(1, max),
                            CodexData.color(e.getKey()), null);
                    n++;
                }
            }
            // The y returned by hexes() is unused because nothing is drawn after it.
            case HEXES -> hexes(g, p, x + 8, w - 16, ty);
            case TRAITS -> {
                for (String[] t : traits()) {
                    ty = row(g, c1, w - 16, ty, t[0], t[1], bottom);
                }
            }
        }
    }

    // active hexes with their time left and caster, then the tail of the hex log
    private int hexes(GuiGraphics g, Progress p, int cx, int colW, int ty) {
        long now = player().level().getGameTime();
        List<Hex> active = Hexes.of(player()).active(now);
        for (Hex h : active) {
            Component line = Component.translatable("quintessence.codex.hex_line",
                    Component.translatable(h.kind().key()),
                    h.permanent() ? "*" : (Math.max(0, (h.until() - now) / 20)) + "s",
                    h.casterName());
            Draw.fit(g, font, line, cx, ty, colW, Draw.opaque(h.kind().color()));
            ty += 11;
        }
        // The cure hint appears only when at least one hex is active.
        if (!active.isEmpty()) {
            Draw.fit(g, font, Component.translatable("quintessence.hex.cure_short"), cx, ty, colW, 0xFFB0A4C6);
            ty += 14;
        }
        // the last six log entries, pipe-separated with the hex kind first
        List<String> log = p.hexLog();
        // Starts at max(0, size - 6), so a ten-entry log shows entries 4 through 9 and a shorter
        // log shows all of them.
        for (int i = Math.max(0, log.size() - 6); i < log.size(); i++) {
            // The pipe is escaped because split takes a regex. Entries with fewer than three
            // fields are skipped, and fields past the third are ignored.
            String[] parts = log.get(i).split("\\|");
            if (parts.length < 3) {
                continue;
            }
            // A kind id that HexKind does not recognise is shown as its raw text.
            Component name = HexKind.byId(parts[0])
                    .map(k -> Component.translatable(k.key()))
                    .orElse(Component.literal(parts[0]));
            Draw.fit(g, font, Component.translatable("quintessence.codex.hex_log", name, parts[1], parts[2]),
                    cx, ty, colW, 0xFF7D7195);
            ty += 11;
        }
        return ty;
    }

    // one label / value line, returns the next y
    private int row(GuiGraphics g, int cx, int colW, int ty, String key, String value, int bottom) {
        // A line that would pass the bottom is not drawn and ty comes back unchanged, so every
        // later row() call at that y skips too.
        if (ty + 9 > bottom) {
            return ty;
        }
        // The label is fitted to the width left after the right-aligned value plus 10 px of
        // spacing.
        Draw.fit(g, font, Component.translatable(key), cx, ty, colW - 10 - font.width(value), 0xFFB0A4C6);
        g.drawString(font, value, cx + colW - font.width(value), ty, 0xFFEDE6F7, false);
        // Rows step by 10 px.
        return ty + 10;
    }
}

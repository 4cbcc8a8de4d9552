package dev.zendera.quintessence.client.gui.codex;

import dev.zendera.quintessence.client.gui.Draw;
import dev.zendera.quintessence.magic.Knowledge;
import dev.zendera.quintessence.magic.runes.Rune;
import dev.zendera.quintessence.magic.spells.Grimoire;
import dev.zendera.quintessence.magic.spells.GrimoireSets;
import dev.zendera.quintessence.registry.QAttachments;
import dev.zendera.quintessence.registry.QDatapackRegistries;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import org.lwjgl.glfw.GLFW;

/** The pick-a-rune modal: a grid of every codex rune, each learned one marked with how many spells already
 *  carry it. Owns its filter/scroll/hover; {@link #click} only reports a pick for the caller to act on. */
final class RuneTray {
    private static final int CELL = 20;
    private static final int COLS = 12;
    private static final int ROWS = 5;
    private static final int PAD = 4;
    private static final int CHIP_H = 12;

    /** What a click did, for the caller to act on. */
    sealed interface Click permits Picked, Handled, Outside {}
    /** A learned rune was picked. */
    record Picked(ResourceLocation rune) implements Click {}
    /** Consumed a click inside the tray (a category chip, a locked or empty cell): don't fall through. */
    record Handled() implements Click {}
    /** Missed the tray entirely. */
    record Outside() implements Click {}

    private final Font font;

    /** -1 = all categories, otherwise a {@link Rune.Category} ordinal. */
    private int category = -1;
    private String query = "";
    private int scroll;

    private List<RuneTrayModel.Entry> all = List.of();
    private List<RuneTrayModel.Entry> shown = List.of();
    private Map<ResourceLocation, Integer> used = Map.of();

    /**
     * Set only by layout during render; click and scrolled hit-test against the last rendered
     * geometry, so before the first render the tray is a zero-size box at the origin.
     */
    private int px, py, pw, ph;
    private boolean closeRequested;

    RuneTray(Font font) {
        this.font = font;
    }

    /** Build the model fresh on open: every rune from the datapack, learned ones first. */
    void open(Knowledge knowledge, Player player) {
        List<RuneTrayModel.Entry> list = new ArrayList<>();
        for (Map.Entry<ResourceLocation, Rune> e : CodexData.entries(QDatapackRegistries.RUNE))
            list.add(new RuneTrayModel.Entry(e.getKey(), CodexData.name("rune", e.getKey()).getString(),
                    e.getValue().category().ordinal(), e.getValue().rarity().ordinal(), knowledge.knowsRune(e.getKey())));
        // Rebuilt on every open so newly learned runes and edited spells are reflected.
        all = list;
        used = RuneTrayModel.spellsUsing(spellsOf(player));
        scroll = 0;
        // Cleared so a tray closed by escape doesn't ask to close again right after it is
        // reopened.
        closeRequested = false;
        refilter();
    }

    /** Every spell's rune slots (which may have gaps) from the live grimoire plus every stored set except the
     *  active one, which that grimoire already is. Feeds {@link RuneTrayModel#spellsUsing}. */
    private static List<List<Optional<ResourceLocation>>> spellsOf(Player player) {
        List<List<Optional<ResourceLocation>>> out = new ArrayList<>();
        addAll(out, player.getData(QAttachments.GRIMOIRE));
        GrimoireSets sets = player.getData(QAttachments.GRIMOIRE_SETS);
        // Skipping the active set keeps its spells from being counted twice, once here and once
        // through the live grimoire.
        for (int i = 0; i < GrimoireSets.count(); i++) if (i != sets.active()) addAll(out, sets.stored(i));
        return out;
    }

    private static void addAll(List<List<Optional<ResourceLocation>>> out, Grimoire g) {
        for (int i = 0; i < 16; i++) g.get(i).ifPresent(m -> out.add(m.runes()));
    }

    /** Re-derive {@link #shown} from the current category and search. */
    private void refilter() {
        shown = RuneTrayModel.visible(all, category, query);
        scroll = RuneTrayModel.clampScroll(scroll, rowsTotal(), ROWS);
    }

    private int rowsTotal() {
        // Ceiling division: 13 entries fill 2 rows of 12.
        return (shown.size() + COLS - 1) / COLS;
    }

    boolean closeRequested() {
        return closeRequested;
    }

    /** Center the tray on (cx, cy), clamped inside the given bounds. */
    private void layout(int cx, int cy, int minX, int minY, int maxX, int maxY) {
        // 4 + 240 + 4 + 6 = 254 px; the extra 6 leave room for the 2 px scrollbar drawn just
        // inside the right padding, clear of the grid's right edge.
        pw = PAD + CELL * COLS + PAD + 6;
        // Header 18, chips, a 3 px gap, search 12, a 2 px gap, 100 px of grid and 15 for the help
        // line: 162 px in all.
        ph = 18 + CHIP_H + 3 + 12 + 2 + CELL * ROWS + 15;
        // Math.max is applied last, so when the tray is larger than the bounds its top-left corner
        // still stays inside them.
        px = Math.max(minX, Math.min(cx - pw / 2, maxX - pw));
        py = Math.max(minY, Math.min(cy - ph / 2, maxY - ph));
    }

    private int chipsY() { return py + 16; }
    private int searchY() { return chipsY() + CHIP_H + 3; }
    private int gridX() { return px + PAD; }
    private int gridY() { return searchY() + 14; }

    private int chipX(int index) {
        // chips: "all" first, then one per category
        int x = px + PAD;
        // Chip index 0 is the "all" chip and index k is category k - 1, so earlier chip i has
        // width chipWidth(i - 1); chipX(2) is px + PAD + width(all) + 2 + width(category 0) + 2.
        for (int i = 0; i < index; i++) x += chipWidth(i - 1) + 2;
        return x;
    }

    /** Label for the chip of category {@code cat} (-1 = all). */
    private net.minecraft.network.chat.Component chipLabel(int cat) {
        return cat < 0 ? net.minecraft.network.chat.Component.translatable("quintessence.tray.all")
                : net.minecraft.network.chat.Component.translatable("quintessence.rune.category." + Rune.Category.values()[cat].getSerializedName());
    }

    private int chipWidth(int cat) {
        return font.width(chipLabel(cat)) + 8;
    }

    /** Draw the tray; returns the rune under the cursor for the tooltip, and fills {@code tip}. */
    Optional<RuneTrayModel.Entry> render(GuiGraphics g, int mx, int my, int cx, int cy, int minX, int minY, int maxX, int maxY,
                            Optional<ResourceLocation> current, List<Component> tip) {
        layout(cx, cy, minX, minY, maxX, maxY);
        g.pose().pushPose();
        // Raises the whole tray above whatever the screen drew beneath it.
        g.pose().translate(0, 0, 300);

        Draw.panel(g, px, py, pw, ph, 0xF8120A1E, Draw.FRAME_HI);

        // Header: title + learned count.
        long learned = all.stream().filter(RuneTrayModel.Entry::known).count();
        g.drawString(font, net.minecraft.network.chat.Component.translatable("quintessence.codex.runes"), px + PAD, py + 4, Draw.GOLD, false);
        net.minecraft.network.chat.Component count = net.minecraft.network.chat.Component.translatable("quintessence.tray.learned", learned, all.size());
        g.drawString(font, count, px + pw - PAD - font.width(count), py + 4, 0xFFB0A4C6, false);

        // Category chips, tinted by category.
        for (int c = -1; c < Rune.Category.values().length; c++) {
            int cw = chipWidth(c);
            int x = chipX(c + 1);
            boolean on = c == category;
            boolean over = Draw.in(mx, my, x, chipsY(), cw, CHIP_H);
            int tint = c < 0 ? Draw.GLOW : categoryColor(c);
            Draw.panel(g, x, chipsY(), cw, CHIP_H,
                    on ? Draw.alpha(tint, 0x90) : (over ? Draw.PANEL_HI : Draw.PANEL),
                    on ? Draw.opaque(tint) : Draw.FRAME);
            g.drawString(font, chipLabel(c), x + 4, chipsY() + 2, on ? 0xFFFFFFFF : 0xFFEDE6F7, false);
        }

        // Search box with a little caret blink.
        Draw.panel(g, px + PAD, searchY(), pw - PAD * 2, 12, Draw.PANEL, Draw.FRAME);
        // The caret toggles every 400 ms.
        boolean blink = System.currentTimeMillis() / 400 % 2 == 0;
        net.minecraft.network.chat.Component search = query.isEmpty() ? net.minecraft.network.chat.Component.translatable("quintessence.tray.search")
                : net.minecraft.network.chat.Component.literal(query + (blink ? "_" : ""));
        g.drawString(font, search, px + PAD + 4, searchY() + 2, query.isEmpty() ? 0xFF7D7195 : 0xFFEDE6F7, false);

        // Grid.
        Optional<RuneTrayModel.Entry> hover = Optional.empty();
        if (shown.isEmpty())
            g.drawString(font, net.minecraft.network.chat.Component.translatable("quintessence.tray.empty"), gridX() + 2, gridY() + 4, 0xFFB0A4C6, false);
        for (int i = 0; i < COLS * ROWS; i++) {
            int index = scroll * COLS + i;
            // Entries fill cells in order, so the first index past the end ends the grid.
            if (index >= shown.size()) break;
            RuneTrayModel.Entry e = shown.get(index);
            Rune rune = CodexData.rune(e.id()).orElse(null);
            // An entry whose rune no longer resolves leaves its cell blank and can never be the
            // hovered one.
            if (rune == null) continue;
            int bx = gridX() + (i % COLS) * CELL;
            int by = gridY() + (i / COLS) * CELL;
            // The hit box is CELL - 2 square, so the 2 px gutter between tiles belongs to no rune.
            boolean over = Draw.in(mx, my, bx, by, CELL - 2, CELL - 2);
            boolean now = current.map(e.id()::equals).orElse(false);
            // A filled tile framed in the rune's tint, gold when it is the current rune.
            Draw.panel(g, bx, by, CELL - 2, CELL - 2,
                    over ? Draw.PANEL_HI : Draw.PANEL,
                    now ? Draw.GOLD : Draw.opaque(rune.color()));
            g.renderItem(CodexData.item(rune.icon()), bx + 1, by + 1);
            g.pose().pushPose();
            // Lifts the count and the locked shade above the item just rendered, which would
            // otherwise cover them.
            g.pose().translate(0, 0, 200); // over the item
            if (!e.known()) Draw.over(g, bx + 1, by + 1, bx + CELL - 3, by + CELL - 3, 0xB0080410);
            else {
                int n = used.getOrDefault(e.id(), 0);
                if (n > 0) { // how many spells already carry it
                    g.drawString(font, String.valueOf(n), bx + CELL - 3 - font.width(String.valueOf(n)), by + CELL - 10, 0xFF7FE3B0);
                }
            }
            g.pose().popPose();
            if (over) hover = Optional.of(e);
        }

        // Scrollbar when the grid overflows.
        int rows = rowsTotal();
        if (rows > ROWS) {
            int trackH = CELL * ROWS - 2;
            // The thumb is proportional to the visible share but never under 8 px; with 10 rows
            // the 98 px track gets a 49 px thumb that travels 49 px as scroll goes from 0 to 5.
            int barH = Math.max(8, trackH * ROWS / rows);
            int barY = gridY() + (trackH - barH) * scroll / Math.max(1, rows - ROWS);
            g.fill(px + pw - PAD - 2, gridY(), px + pw - PAD, gridY() + trackH, 0x40FFFFFF);
            g.fill(px + pw - PAD - 2, barY, px + pw - PAD, barY + barH, Draw.GLOW);
        }
        g.drawString(font, net.minecraft.network.chat.Component.translatable("quintessence.tray.help"), px + PAD, py + ph - 11, 0xFF7D7195, false);

        g.pose().popPose();

        if (hover.isPresent()) {
            RuneTrayModel.Entry e = hover.get();
            tip.addAll(GrimoireTab.runeTooltip(e.id()));
            if (!e.known()) tip.add(net.minecraft.network.chat.Component.translatable("quintessence.tray.locked").withColor(0xE06C6C));
            else tip.add(net.minecraft.network.chat.Component.translatable("quintessence.tray.used", used.getOrDefault(e.id(), 0)).withColor(0xFFB0A4C6));
        }
        return hover;
    }

    private static int categoryColor(int cat) {
        // A switch expression over the enum with no default, so a new category will not compile
        // until it is given a color here.
        return switch (Rune.Category.values()[cat]) {
            case SHAPE -> 0x5FD68A;
            case PATH -> 0x4FD6E0;
            case TIME -> 0x9A7CFF;
            case POWER -> 0xE0503C;
            case TRADE -> 0xF2C14E;
            case HEX -> 0xB04FBF;
        };
    }

    /** A click: switch category, or report the rune under the cursor. */
    Click click(double mx, double my) {
        // Outside lets the caller decide what a click beyond the tray means.
        if (!Draw.in(mx, my, px, py, pw, ph)) return new Outside();
        for (int c = -1; c < Rune.Category.values().length; c++) {
            if (Draw.in(mx, my, chipX(c + 1), chipsY(), chipWidth(c), CHIP_H)) {
                category = c;
                // Reset before refiltering so a newly chosen category always opens at its top row.
                scroll = 0;
                refilter();
                return new Handled();
            }
        }
        for (int i = 0; i < COLS * ROWS; i++) {
            int index = scroll * COLS + i;
            if (index >= shown.size()) break;
            if (Draw.in(mx, my, gridX() + (i % COLS) * CELL, gridY() + (i / COLS) * CELL, CELL - 2, CELL - 2)) {
                // A locked rune is visible but inert: consume the click.
                return shown.get(index).known() ? new Picked(shown.get(index).id()) : new Handled();
            }
        }
        // Any other click inside the tray, including padding and gutters, is swallowed.
        return new Handled();
    }

    boolean charTyped(char c) {
        // Only printable characters are taken: control codes below space and DEL are rejected, and
        // the query stops growing at 24 characters.
        if (c >= ' ' && c != 127 && query.length() < 24) {
            query = query + c;
            scroll = 0;
            refilter();
            return true;
        }
        return false;
    }

    /** Backspace trims the search; escape clears it, or on an empty search requests closing the tray. */
    boolean keyPressed(int key) {
        // Backspace on an empty query returns false, leaving the key to the caller.
        if (key == GLFW.GLFW_KEY_BACKSPACE && !query.isEmpty()) {
            query = query.substring(0, query.length() - 1);
            refilter();
            return true;
        }
        if (key == GLFW.GLFW_KEY_ESCAPE) {
            // Escape is two-stage: the first press clears a search, the next asks the caller to
            // close.
            if (!query.isEmpty()) { query = ""; refilter(); } else closeRequested = true;
            return true;
        }
        return false;
    }

    boolean scrolled(double mx, double my, double dy) {
        if (!Draw.in(mx, my, px, py, pw, ph)) return false;
        // Signum makes each wheel event move exactly one row whatever its magnitude; a positive dy
        // scrolls toward the top.
        scroll = RuneTrayModel.clampScroll(scroll - (int) Math.signum(dy), rowsTotal(), ROWS);
        return true;
    }
}

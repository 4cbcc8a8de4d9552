/*
 * Draws the codex tab for the player's saved spell library: a searchable, element-filtered list on
 * the left and a page for the selected entry on the right. Save, rename, use, favourite, fuse and
 * delete each go to the server as a LibraryActionPayload. The tab itself never changes the
 * library; it reads the attachment afresh on every frame. Selection, the comparison partner,
 * scroll position and both filters live in static fields, so they outlast a rebuild of the tab and
 * can be set beforehand through preselect. An entry's matrix is compiled again each time it is
 * labelled, filtered, listed or shown, and a failed compile marks it broken.
 */
package dev.zendera.quintessence.client.gui.codex;

import dev.zendera.quintessence.client.ClientSpells;
import dev.zendera.quintessence.client.gui.Draw;
import dev.zendera.quintessence.magic.spells.Casting;
import dev.zendera.quintessence.magic.spells.Comparison;
import dev.zendera.quintessence.magic.spells.CompiledSpell;
import dev.zendera.quintessence.magic.spells.LibraryActions;
import dev.zendera.quintessence.magic.spells.LibraryFilter;
import dev.zendera.quintessence.magic.spells.SpellLibrary;
import dev.zendera.quintessence.magic.spells.SpellNamer;
import dev.zendera.quintessence.magic.spells.SpellScore;
import dev.zendera.quintessence.network.LibraryActionPayload;
import dev.zendera.quintessence.registry.QAttachments;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.network.PacketDistributor;

public class LibraryTab extends CodexTab {
    /**
     * Width in pixels of the left list column; the right-hand page starts 8 pixels past it, in
     * both init and render.
     */
    private static final int LIST_W = 150;
    /**
     * Row pitch of the list; each row's background is drawn one pixel shorter, leaving a gap
     * between rows.
     */
    private static final int ROW = 14;

    /**
     * Index into the library entries, or -1 for none. It is static, so it outlives re-init. render
     * pulls it back to the last entry when the library shrinks.
     */
    private static int selected = -1;
    /**
     * Index of the entry being compared with the selected one, or -1. render resets it to -1 when
     * it falls past the end of the library.
     */
    private static int other = -1;
    /**
     * Position in the filtered list of the first row drawn. It is clamped in render and set back
     * to 0 whenever a filter changes, so it cannot point past a shorter result list.
     */
    private static int scroll;
    private static String query = "";
    /**
     * Holds an element id as a string; empty means every element passes.
     */
    private static String elementFilter = "";

    /**
     * Opens this tab with the given pair of library entries already selected.
     */
    public static void preselect(int first, int second) {
        // Nothing is bounds-checked here; render clamps either index if it is too large for the
        // library.
        selected = first;
        other = second;
    }

    @Override
    public String id() {
        return "library";
    }

    @Override
    public ItemStack icon() {
        return new ItemStack(Items.WRITABLE_BOOK);
    }

    private EditBox rename;
    private EditBox search;
    private Button elementButton;
    /**
     * Rebuilt on every render. It stays null unless the comparison partner compiles.
     */
    private Component fuseNote;
    /**
     * Whether the fuse would succeed - decides the colour of the fuse note.
     */
    private boolean fuseOk;
    private Button save, use, star, delete, compare, renameButton, fuse;

    private SpellLibrary library() {
        return player().getData(QAttachments.LIBRARY);
    }

    /**
     * Every action built here carries the player's currently selected spell slot from
     * ClientSpells. The fuse button builds its own payload instead and passes the partner index in
     * that position.
     */
    private void send(int action, int index, String name) {
        PacketDistributor.sendToServer(new LibraryActionPayload(action, index, ClientSpells.selected(player()), name));
    }

    @Override
    protected void init() {
        // Same right-page formula as in render; the two must agree or the buttons will drift off
        // the panel.
        int rx = x + LIST_W + 8, rw = w - LIST_W - 8;
        search = screen.add(new EditBox(font, x + 2, y + 16, LIST_W - 4, 14,
                Component.translatable("quintessence.library.search")));
        search.setMaxLength(40);
        search.setHint(Component.translatable("quintessence.library.search"));
        // Restores the static query so the search survives re-init. The responder writes each edit
        // back and rewinds scroll.
        search.setValue(query);
        search.setResponder(t -> { query = t; scroll = 0; });
        // Created with an empty label; render sets the text each frame from elementFilter.
        elementButton = screen.add(Button.builder(Component.empty(), b -> cycleElement())
                .bounds(x + 2, y + 32, LIST_W - 4, 14).build());
        // action ids: 0 save, 1 delete, 2 rename, 3 star, 4 use, 5 fuse
        save = screen.add(Button.builder(Component.translatable("quintessence.library.save"),
                        b -> send(LibraryActionPayload.SAVE, -1, ""))
                .bounds(x, y + h - 18, LIST_W, 18).build());

        rename = screen.add(new EditBox(font, rx + 4, y + 4, rw - 70, 14,
                Component.translatable("quintessence.library.name")));
        rename.setMaxLength(24);
        rename.setHint(Component.translatable("quintessence.library.name"));
        renameButton = screen.add(Button.builder(Component.translatable("quintessence.library.rename"),
                        b -> { if (selected >= 0) send(LibraryActionPayload.RENAME, selected, rename.getValue()); })
                .bounds(rx + rw - 62, y + 3, 62, 16).build());

        // bw fits three buttons with two 4-pixel gaps, and bw2 fits two buttons with one gap; with
        // rw 200, bw is 64 and bw2 is 98.
        int bw = (rw - 8) / 3, bw2 = (rw - 4) / 2;
        int row1 = y + h - 40, row2 = y + h - 18;
        use = screen.add(Button.builder(Component.translatable("quintessence.library.use"),
                        b -> { if (selected >= 0) send(LibraryActionPayload.TO_SLOT, selected, ""); })
                .bounds(rx, row1, bw, 18).build());
        star = screen.add(Button.builder(Component.translatable("quintessence.library.star"),
                        b -> { if (selected >= 0) send(LibraryActionPayload.FAVOURITE, selected, ""); })
                .bounds(rx + bw + 4, row1, bw, 18).build());
        // Toggle: clears the partner when nothing is selected, when the partner equals the
        // selection, or when a partner is already set. Otherwise it picks the next entry through
        // pickOther.
        compare = screen.add(Button.builder(Component.translatable("quintessence.library.compare"),
                        b -> other = other == selected || selected < 0 ? -1 : other >= 0 ? -1 : pickOther())
                .bounds(rx + 2 * (bw + 4), row1, bw, 18).build());
        // Sends both indices as they stand; the button is only clickable when render's trial
        // compile of the fused matrix reported no failure.
        fuse = screen.add(Button.builder(Component.translatable("quintessence.library.fuse"),
                        b -> { if (selected >= 0 && other >= 0) PacketDistributor.sendToServer(new LibraryActionPayload(LibraryActionPayload.FUSE, selected, other, "")); })
                .bounds(rx, row2, bw2, 18).build());
        // Selection and partner are cleared even when nothing was selected, so no index is left
        // pointing at the removed slot.
        delete = screen.add(Button.builder(Component.translatable("quintessence.library.delete"),
                        b -> { if (selected >= 0) send(LibraryActionPayload.DELETE, selected, ""); selected = -1; other = -1; })
                .bounds(rx + bw2 + 4, row2, bw2, 18).build());
    }

    private ResourceLocation elementOf(SpellLibrary.Entry e) {
        // Null when the entry fails to compile.
        return compile(e).map(CompiledSpell::element).orElse(null);
    }

    /**
     * Distinct elements in library order; broken entries add nothing.
     */
    private List<ResourceLocation> elementsPresent() {
        List<ResourceLocation> out = new ArrayList<>();
        for (SpellLibrary.Entry e : library().entries()) {
            ResourceLocation id = elementOf(e);
            if (id != null && !out.contains(id)) out.add(id);
        }
        return out;
    }

    /**
     * Steps the filter through the elements that have saved spells, then back to "all".
     */
    private void cycleElement() {
        // Locates the current filter among present elements. If it is absent, at stays -1 and the
        // next step picks the first element. After the last element the filter wraps to empty,
        // which means all: with [fire, water] the filter runs empty, fire, water, empty.
        List<ResourceLocation> present = elementsPresent();
        int at = -1;
        for (int i = 0; i < present.size(); i++) if (present.get(i).toString().equals(elementFilter)) at = i;
        elementFilter = at + 1 < present.size() ? present.get(at + 1).toString() : "";
        scroll = 0;
    }

    private Component label(SpellLibrary.Entry e) {
        // A custom name wins; otherwise the generated spell name is used, or the broken label when
        // compiling fails.
        if (!e.name().isEmpty()) return Component.literal(e.name());
        return compile(e).map(SpellNamer::name).orElse(Component.translatable("quintessence.library.broken"));
    }

    private Optional<CompiledSpell> compile(SpellLibrary.Entry e) {
        // Compiles the stored matrix against the current player each call; nothing is cached, so
        // every caller pays for a fresh compile.
        return Casting.compile(access(), e.matrix(), -1, player()).spell();
    }

    private int pickOther() {
        int n = library().entries().size();
        // Picks the entry after the selection, wrapping: with 3 entries and selected 2 it returns
        // 0. With fewer than two entries it returns -1.
        return n < 2 ? -1 : (selected + 1) % n;
    }

    @Override
    public void render(GuiGraphics g, int mx, int my, float pt) {
        List<SpellLibrary.Entry> entries = library().entries();
        // Keeps the selection valid after the library shrinks: with 5 entries, selected 4 and one
        // entry removed, it becomes 3.
        if (selected >= entries.size()) selected = entries.isEmpty() ? -1 : entries.size() - 1;
        if (other >= entries.size()) other = -1;

        // --- the list
        Draw.panel(g, x, y, LIST_W, h - 22);
        g.drawString(font, Component.translatable("quintessence.library.title",
                entries.size(), 40), x + 4, y + 4, Draw.GOLD, false);
        // Library indices that pass both filters; each row maps back to an entry through this
        // list.
        List<Integer> shown = visible(entries);
        elementButton.setMessage(Component.translatable("quintessence.library.element",
                elementFilter.isEmpty() ? Component.translatable("quintessence.library.all")
                        : ClientSpells.name("element", ResourceLocation.parse(elementFilter))));
        // Rows that fit below the 50-pixel header inside the list panel: with h 200, (200 - 72) /
        // 14 gives 9.
        int rows = (h - 22 - 50) / ROW;
        // Caps scroll so the last page is full: 12 matches and 9 rows allow at most 3; fewer
        // matches than rows force 0.
        scroll = Math.max(0, Math.min(scroll, Math.max(0, shown.size() - rows)));
        for (int i = 0; i < rows && scroll + i < shown.size(); i++) {
            int index = shown.get(scroll + i), ry = y + 50 + i * ROW;
            SpellLibrary.Entry e = entries.get(index);
            boolean broken = compile(e).isEmpty();
            boolean hover = Draw.in(mx, my, x + 2, ry, LIST_W - 4, ROW - 1);
            // Background priority is selected, then comparison partner, then hover, then the plain
            // row colour.
            g.fill(x + 2, ry, x + LIST_W - 2, ry + ROW - 1,
                    index == selected ? Draw.PANEL_HI : index == other ? 1090519039 : hover ? 822083583 : 419430399);
            Draw.fit(g, font, Component.literal(e.favourite() ? "* " : "").append(label(e)),
                    x + 5, ry + 3, LIST_W - 12, broken ? -2069396 : -1186057);
        }
        if (entries.isEmpty()) Draw.wrapped(g, font, Component.translatable("quintessence.library.empty"),
                x + 5, y + 50 + 2, LIST_W - 10, -5200698);
        else if (shown.isEmpty()) Draw.wrapped(g, font, Component.translatable("quintessence.library.no_match"),
                x + 5, y + 50 + 2, LIST_W - 10, -5200698);

        // --- the page
        int rx = x + LIST_W + 8, rw = w - LIST_W - 8;
        Draw.panel(g, rx, y + 22, rw, h - 66);
        // When false, every page button and the rename box are hidden and only the pick prompt is
        // drawn.
        boolean any = selected >= 0 && selected < entries.size();
        fuse.visible = any;
        compare.visible = any;
        use.visible = any;
        delete.visible = any;
        star.visible = any;
        renameButton.visible = any;
        rename.visible = any;
        // Reset each frame; only the comparison block below can enable it again.
        fuse.active = false;

        // Saving is allowed only while the player's selected spell slot yields a compiled spell.
        save.active = ClientSpells.view(player(), ClientSpells.selected(player())).spell().isPresent();
        if (!any) {
            Draw.wrapped(g, font, Component.translatable("quintessence.library.pick"),
                    rx + 6, y + 28, rw - 12, -5200698);
            return;
        }
        SpellLibrary.Entry entry = entries.get(selected);
        Optional<CompiledSpell> spell = compile(entry);

        int ty = y + 28;
        Draw.fit(g, font, label(entry), rx + 6, ty, rw - 12,
                spell.isPresent() ? Draw.GOLD : -2069396);
        ty += 12;

        // A broken entry shows only its name and the broken notice, with no score, description or
        // comparison, so fuse stays disabled.
        if (spell.isEmpty()) {
            Draw.wrapped(g, font, Component.translatable("quintessence.library.broken.desc"),
                    rx + 6, ty, rw - 12, -2069396);
            return;
        }

        // While comparing, the score and description give way to the comparison.
        boolean comparing = other >= 0 && other != selected;
        if (!comparing) {
            g.drawString(font, Component.translatable("quintessence.library.score",
                    String.format(Locale.ROOT, "%.1f", SpellScore.of(spell.get()))), rx + 6, ty, -8395856, false);
            ty += 12;
        }

        for (Component line : SpellNamer.description(spell.get())) {
            if (ty > y + h - 60 || comparing) break; // page full, or the space is needed for the comparison
            ty += Draw.wrapped(g, font, line, rx + 6, ty, rw - 12, -1186057) + 3;
        }

        // Cleared so a note from an earlier frame never appears when no comparison is drawn.
        fuseNote = null;

        // --- the comparison
        if (other >= 0 && other != selected) {
            Optional<CompiledSpell> b = compile(entries.get(other));
            if (b.isPresent()) {
                // Trial-compiles the selected matrix carrying the partner's matrix. Its failure
                // enables fuse and picks the note: the price on success, otherwise the key
                // quintessence.fail. plus the failure's lower-case name.
                Casting.Compiled fused = Casting.compile(access(), entry.matrix().withCarried(
                        Optional.of(entries.get(other).matrix())), -1, player());

                // Compile the fused matrix here so the page shows whether the fuse works and, if not, why.
                fuse.active = fused.failure() == Casting.Failure.NONE;
                fuseNote = fused.failure() == Casting.Failure.NONE
                        ? Component.translatable("quintessence.library.fuse.price", LibraryActions.price())
                        : Component.translatable("quintessence.fail." + fused.failure().name().toLowerCase(Locale.ROOT));
                fuseOk = fused.failure() == Casting.Failure.NONE;

                ty += 2;
                g.drawString(font, Component.translatable("quintessence.library.versus", label(entries.get(other))),
                        rx + 6, ty, Draw.GOLD, false);
                ty += 11;
                // Stat rows stop 46 pixels above the bottom to leave room for the button rows. The
                // right value is coloured by whether the change is zero, better or worse.
                for (Comparison.Stat s : Comparison.all(spell.get(), b.get())) {
                    if (ty > y + h - 46) break;
                    String va = String.format(Locale.ROOT, "%.1f", s.before());
                    String vb = String.format(Locale.ROOT, "%.1f", s.after());
                    g.drawString(font, Component.translatable("quintessence.library.stat." + s.key()),
                            rx + 6, ty, -5200698, false);
                    g.drawString(font, va, rx + rw - 90, ty, -1186057, false);
                    g.drawString(font, vb, rx + rw - 40, ty, s.change() == 0 ? -1186057 : s.better() ? -8395856 : -2069396, false);
                    ty += 10;
                }
                if (fuseNote != null && ty <= y + h - 46)
                    Draw.fit(g, font, fuseNote, rx + 6, ty + 2, rw - 12, fuseOk ? -5200698 : -2069396);
            }
        }

        // Refills the rename box with the entry's name only when the box is empty and unfocused,
        // so text being typed is never overwritten.
        if (!rename.isFocused() && !rename.getValue().equals(entry.name()) && rename.getValue().isEmpty())
            rename.setValue(entry.name());
    }

    @Override
    public boolean mouseClicked(double mx, double my, int button) {
        // Uses the same row geometry as render, so the two must change together.
        List<SpellLibrary.Entry> entries = library().entries();
        List<Integer> shown = visible(entries);
        int rows = (h - 22 - 50) / ROW;
        for (int i = 0; i < rows && scroll + i < shown.size(); i++) {
            int ry = y + 50 + i * ROW;
            if (Draw.in(mx, my, x + 2, ry, LIST_W - 4, ROW - 1)) {
                // Choosing a row drops any comparison partner and loads the entry's name into the
                // rename box.
                selected = shown.get(scroll + i);
                other = -1;
                rename.setValue(entries.get(selected).name());
                return true;
            }
        }
        return false;
    }

    /**
     * Matches on the displayed label, the translated element name and the element id; a broken
     * entry is tested with empty element strings.
     */
    private List<Integer> visible(List<SpellLibrary.Entry> entries) {
        List<Integer> out = new ArrayList<>();
        for (int i = 0; i < entries.size(); i++) {
            SpellLibrary.Entry e = entries.get(i);
            ResourceLocation el = elementOf(e);
            String elementName = el == null ? "" : ClientSpells.name("element", el).getString();
            if (LibraryFilter.matches(label(e).getString(), elementName,
                    el == null ? "" : el.toString(), query, elementFilter)) out.add(i);
        }
        return out;
    }

    @Override
    public boolean mouseScrolled(double mx, double my, double dx, double dy) {
        // Scrolls only when the pointer is over the list column, one row per wheel step in the
        // wheel's direction. The upper bound is applied in the next render.
        if (mx < x + LIST_W) {
            scroll = Math.max(0, scroll - (int) Math.signum(dy));
            return true;
        }
        return false;
    }

    /**
     * Fixed translation keys used by the tab; stat and failure keys are built at runtime and are
     * not among them.
     */
    public static List<String> keys() {
        return List.of("quintessence.library.save", "quintessence.library.name", "quintessence.library.rename",
                "quintessence.library.use", "quintessence.library.star", "quintessence.library.compare",
                "quintessence.library.fuse", "quintessence.library.fuse.price", "quintessence.library.delete",
                "quintessence.library.broken", "quintessence.library.broken.desc", "quintessence.library.title",
                "quintessence.library.empty", "quintessence.library.pick", "quintessence.library.search",
                "quintessence.library.element", "quintessence.library.all", "quintessence.library.no_match",
                "quintessence.library.score", "quintessence.library.versus", "quintessence.codex.tab.library");
    }
}

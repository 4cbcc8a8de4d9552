package dev.zendera.quintessence.client.gui.codex;

import dev.zendera.quintessence.client.QKeys;
import dev.zendera.quintessence.client.fx.Moments;
import dev.zendera.quintessence.client.fx.SoundGroups;
import dev.zendera.quintessence.client.gui.CodexThemes;
import dev.zendera.quintessence.client.gui.Draw;
import dev.zendera.quintessence.core.QClientConfig;
import dev.zendera.quintessence.registry.QItems;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.narration.NarratableEntry;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.resources.language.I18n;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.Mth;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.registries.DeferredItem;

/**
 * The codex: a book with a scrollable, grouped tab rail on the left and the selected tab's page on
 * the right. Only the selected tab is set up, drawn and fed input.
 */
public class CodexScreen extends Screen {
    /** Largest size of the book. */
    public static final int MAX_W = 640;
    public static final int MAX_H = 344;
    /** Cover frame margins: the top band and the other sides. */
    static final int COVER_TOP = 18;
    static final int COVER = 6;
    static final int TOC_W = 96;
    /** Rail width in compact mode: just room for the icon. */
    static final int TOC_COMPACT = 28;

    private final Screen parent;
    private final List<Group> groups;
    private record Group(String id, List<CodexTab> tabs) {}
    private final List<CodexTab> all = new ArrayList<>();

    /** Remembered across opens so the book reopens where the player left off. */
    private static int current = 0;

    private int left, top, width2, height2, tocW, tocScroll;
    private boolean compact;
    /** Height of a group label row in the rail. */
    static final int HEADING_H = 13;
    /** Height of a tab row in the rail: 16px icon + 1px above + 1px below. */
    static final int ENTRY_H = 18;
    private List<Component> tooltip;
    private static final int TOOLTIP_MAX = 240;

    public CodexScreen(Screen parent) {
        super(Component.translatable("quintessence.codex.title"));
        this.parent = parent;
        // Tabs in rail order, grouped under section labels.
        this.groups = List.of(
                new Group("magic", List.of(
                        new GrimoireTab(), new SpellsTab(), new BuildsTab(), new LibraryTab(),
                        new SoulsTab(), new TamedTab(), new FormsTab())),
                new Group("growth", List.of(
                        new PathTab(), new PerksTab(), new ChallengesTab(), new TrophiesTab(),
                        new ShopTab())),
                new Group("world", List.of(new NemesesTab(), new RankingTab())),
                new Group("me", List.of(new StatsTab(), new SettingsTab(), new GuideTab())));
        groups.forEach(g -> all.addAll(g.tabs()));
    }

    /** Opens the book on a specific tab; unknown ids keep the last tab. */
    public static void open(Screen parent, String tab) {
        CodexScreen s = new CodexScreen(parent);
        // A later tab with the same id would win. Unknown ids leave the static index as it was,
        // and init() clamps it before use.
        for (int i = 0; i < s.all.size(); i++) if (s.all.get(i).id().equals(tab)) current = i;
        Minecraft.getInstance().setScreen(s);
    }

    @Override
    protected void init() {
        SoundGroups.codex(true);
        CodexThemes.apply();
        // The 12px keeps at least a 6px margin each side. At a screen width of 480 the book is 468
        // wide, which is under 500, so the rail is compact.
        width2 = Math.min(MAX_W, width - 12);
        height2 = Math.min(MAX_H, height - 12);
        // Narrow books get an icon-only rail.
        compact = width2 < 500;
        tocW = compact ? TOC_COMPACT : TOC_W;
        left = (width - width2) / 2;
        top = (height - height2) / 2;
        // The index is static and outlives any one screen, so it is forced back into range here.
        // That keeps tab() valid from now on.
        current = Mth.clamp(current, 0, all.size() - 1);
        // This must run after compact and tocW are set, because the heading height it walks
        // depends on compact.
        scrollTocToCurrent();

        // Content rect: inward of the cover frame and clear of the tab rail.
        int cx = left + COVER + tocW + 10;
        int cy = top + COVER_TOP + 10;
        int cw = (left + width2 - COVER - 6) - (cx + 6);
        int ch = height2 - COVER_TOP - COVER - 20;
        tab().setUp(this, cx + 6, cy, cw, ch);
    }

    /** The rail icon: the tab's own icon item (icon_tab_<id>) if one is registered, else the tab's icon. */
    private static ItemStack iconOf(CodexTab tab) {
        DeferredItem<Item> own = QItems.ICONS.get("icon_tab_" + tab.id());
        return own != null ? new ItemStack(own.get()) : tab.icon();
    }

    CodexTab tab() { return all.get(current); }

    /** Lets tabs add widgets to this screen. */
    public <T extends GuiEventListener & Renderable & NarratableEntry> T add(T widget) { return addRenderableWidget(widget); }

    /** Selects a tab by index and rebuilds the screen so the new tab gets its own init() and widgets. */
    void select(int index) {
        if (index == current) return;
        current = index;
        rebuildWidgets();
    }

    /** Selects a tab by id. Unknown ids leave the current tab selected. */
    void selectById(String id) {
        for (int i = 0; i < all.size(); i++) if (all.get(i).id().equals(id)) { select(i); return; }
    }

    /** Rebuilds the current tab and its widgets. */
    public void refresh() { rebuildWidgets(); }

    /** Queues a hover tooltip, drawn last this frame; cleared at the start of each frame. */
    void tooltip(List<Component> lines) { tooltip = lines; }

    @Override public boolean isPauseScreen() { return false; }

    @Override public void tick() { tab().tick(); }

    // --- TOC: scrollable, with group section labels ------------

    private int tocX() { return left + COVER + 4; }
    private int tocTop() { return top + COVER_TOP + COVER; }
    private int tocHeight() { return height2 - COVER_TOP - COVER - 12; }

    private int listHeight() {
        int h = 0;
        // Must use the same heading heights as entries(), renderToc() and scrollTocToCurrent().
        // With 17 tabs: full is 4×13 + 17×18 = 358, compact is 4×6 + 306 = 330.
        for (Group g : groups) h += (compact ? 6 : HEADING_H) + g.tabs().size() * ENTRY_H;
        return h;
    }

    /** Keeps the selected tab's entry inside the visible rail. */
    private void scrollTocToCurrent() {
        int y = 0;
        int index = 0;
        for (Group g : groups) {
            y += compact ? 6 : HEADING_H;
            for (int i = 0; i < g.tabs().size(); i++, index++) {
                if (index == current) {
                    // y here is relative to the top of the list, not the screen, so it compares
                    // directly with tocScroll.
                    if (y < tocScroll) tocScroll = y;
                    else if (y + ENTRY_H > tocScroll + tocHeight()) tocScroll = y + ENTRY_H - tocHeight();
                }
                y += ENTRY_H;
            }
        }
        // Math.max keeps the upper bound at 0 when the whole list fits, so the scroll resets to 0.
        tocScroll = Mth.clamp(tocScroll, 0, Math.max(0, listHeight() - tocHeight()));
    }

    /** Walks the rail entries in layout order, reporting each tab's flat index and on-screen row y. */
    private interface EntryVisitor { void visit(int index, CodexTab tab, int y); }

    private void entries(EntryVisitor each) {
        // Rows scrolled out of view are still visited. Callers must check the visible band
        // themselves.
        int y = tocTop() - tocScroll;
        int index = 0;
        for (Group g : groups) {
            y += compact ? 6 : HEADING_H;
            for (CodexTab t : g.tabs()) { each.visit(index++, t, y); y += ENTRY_H; }
        }
    }

    /** The "short" key is optional: a shorter label for the rail, else the full title. */
    private static Component label(CodexTab t) {
        String key = "quintessence.codex.tab." + t.id() + ".short";
        return I18n.exists(key) ? Component.translatable(key) : t.title();
    }

    private void renderToc(GuiGraphics g, int mx, int my) {
        int x = tocX();
        int listTop = tocTop();
        int h = tocHeight();
        int w = tocW;
        // Page backing behind the rail.
        BookArt.page(g, x - 2, listTop - 4, w + 4, h + 8);
        // Clips rows scrolled past either end, with 2px of slack. Hit-testing is not clipped by
        // this.
        g.enableScissor(x - 2, listTop - 2, x + w + 2, listTop + h + 2);
        int y = listTop - tocScroll;
        for (Group grp : groups) {
            if (compact) {
                // No room for words: a separator rule stands in for the label.
                g.fill(x + 4, y + 2, x + w - 4, y + 3, Draw.alpha(Draw.FRAME_HI & 0xFFFFFF, 90));
                y += 6;
            } else {
                Component name = Component.translatable("quintessence.codex.group." + grp.id());
                g.drawString(font, name, x + 6, y + 2, Draw.GOLD, false);
                // Rule after the group name, up to the rail's right edge.
                g.fill(x + 6 + font.width(name) + 4, y + 6, x + w - 6, y + 7, Draw.alpha(Draw.GOLD & 0xFFFFFF, 90));
                y += HEADING_H;
            }
            // Skips the group's rows, which entries() draws next, so headings land where entries()
            // expects them.
            y += grp.tabs().size() * ENTRY_H;
        }
        entries((index, t, ey) -> {
            boolean sel = index == current;
            // The band check keeps rows hidden by the scissor from reacting to the mouse. ENTRY_H
            // - 1 leaves a 1px gap between rows.
            boolean hover = Draw.in(mx, my, x, ey, w, ENTRY_H - 1) && my >= listTop && my < listTop + h;
            if (sel) g.fill(x + 4, ey, x + w - 2, ey + ENTRY_H - 1, Draw.alpha(Draw.FRAME_HI & 0xFFFFFF, 60));
            else if (hover) g.fill(x + 4, ey, x + w - 2, ey + ENTRY_H - 1, Draw.alpha(Draw.FRAME_HI & 0xFFFFFF, 28));
            if (sel) BookArt.ribbon(g, x - 1, ey, 17);
            // Compact: the icon owns the whole rail, centred. Full: icon hugs the left edge.
            g.renderItem(iconOf(t), compact ? x + (w - 16) / 2 : x + 8, ey + 1);
            if (!compact) {
                // Leave room for the NEW dot.
                int reserved = !sel && Badges.isNew(t.id()) ? 8 : 0;
                Draw.fit(g, font, label(t), x + 28, ey + 5, w - 32 - reserved, sel ? Draw.GOLD : 0xFFEDE6F7);
            }
            // NEW dot: a dark ring around a red centre, at the row's right edge, or by the icon's
            // corner in the compact rail.
            if (!sel && Badges.isNew(t.id())) {
                // Compact: the icon starts at x + (w-16)/2, so with w = 28 it spans x+6..x+22 and
                // the dot sits at x+20.
                int dx = compact ? x + (w + 16) / 2 - 2 : x + w - 10;
                int dy = compact ? ey + 1 : ey + 6;
                g.fill(dx - 1, dy - 1, dx + 5, dy + 5, 0xFF2A0A0A);
                g.fill(dx, dy, dx + 4, dy + 4, 0xFFFF5A5A);
            }
            if (hover) tooltip = List.of(t.title());
        });
        g.disableScissor();
        // Drawn after the scissor is disabled so they sit on the rail's edges. Each shows only
        // when there is more list that way.
        if (tocScroll > 0) g.drawCenteredString(font, "▲", x + w - 7, listTop - 3, 0xFFB0A4C6);
        if (tocScroll + h < listHeight()) g.drawCenteredString(font, "▼", x + w - 7, listTop + h - 7, 0xFFB0A4C6);
    }

    @Override
    public void renderBackground(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        renderTransparentBackground(g);
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // Tooltips are set during this frame's drawing. The last setter wins, so the tab's render
        // overrides the rail and the button.
        tooltip = null;
        renderBackground(g, mouseX, mouseY, partialTick);

        BookArt.cover(g, font, left, top, width2, height2, COVER_TOP, COVER, title);

        // Page backing for the content, right of the rail.
        int pageX = left + COVER + tocW + 8;
        BookArt.page(g, pageX, top + COVER_TOP + 2, left + width2 - COVER - pageX, height2 - COVER_TOP - COVER - 4);
        BookArt.gutter(g, pageX + 1, top + COVER_TOP + 3, height2 - COVER_TOP - COVER - 6);

        // Visiting a tab retires its NEW dot.
        Badges.markSeen(tab().id());

        renderToc(g, mouseX, mouseY);
        renderNext(g, mouseX, mouseY);
        tab().render(g, mouseX, mouseY, partialTick);
        // super.render() is not called, so widgets are drawn here, after the tab's page so they
        // sit on top of it.
        for (Renderable r : renderables) r.render(g, mouseX, mouseY, partialTick);
        GrimoireTab.renderCarried(g, mouseX, mouseY); // above the page and its widgets

        // Queued tooltip, drawn above the page.
        if (tooltip != null && !tooltip.isEmpty()) renderTooltip(g, mouseX, mouseY);

        Moments.render(g, width, height);
    }

    private void renderTooltip(GuiGraphics g, int mouseX, int mouseY) {
        // Wrap each line; empty components stay as blank lines.
        List<FormattedCharSequence> lines = new ArrayList<>();
        for (Component c : tooltip) {
            if (c.getString().isEmpty()) { lines.add(FormattedCharSequence.EMPTY); continue; }
            lines.addAll(font.split(c, TOOLTIP_MAX));
        }
        // Raise the z so the tooltip draws above rendered items.
        g.pose().pushPose();
        // 400 puts the tooltip in front of items drawn by renderItem.
        g.pose().translate(0.0F, 0.0F, 400.0F);
        g.renderTooltip(font, lines, mouseX, mouseY);
        g.pose().popPose();
    }

    // --- "Next Step" button --------------------------------------------------------

    /** The current next step, or NONE when the toggle is off or no player. */
    private NextStep.Step nextStep() {
        if (minecraft == null || minecraft.player == null
                || !QClientConfig.get(QClientConfig.NEXT_STEP)) return NextStep.Step.NONE;
        return NextStep.of(NextStepState.read(minecraft.player));
    }

    /** The button text; the CAST step names the cast key binding. */
    private Component nextText(NextStep.Step step) {
        Component text = step == NextStep.Step.CAST
                ? Component.translatable(step.key(), Component.keybind("key.quintessence.cast"))
                : Component.translatable(step.key());
        return Component.translatable("quintessence.next.label", text);
    }

    /** The button rect (also the click target); shared by render and input. */
    private int[] nextBox(Component text) {
        // Capped at half the book minus 40 (280 at full size). Longer text is trimmed by Draw.fit
        // instead of widening the box.
        int w = Math.min(font.width(text) + 8, width2 / 2 - 40);
        // Right-aligned to the content edge. Its 12px height at top + 3 fits inside the 18px top
        // band.
        return new int[]{ left + width2 - COVER - 6 - w, top + 3, w, 12 };
    }

    private void renderNext(GuiGraphics g, int mx, int my) {
        NextStep.Step step = nextStep();
        if (step == NextStep.Step.NONE) return;
        var text = nextText(step);
        int[] b = nextBox(text);
        boolean over = Draw.in(mx, my, b[0], b[1], b[2], b[3]);
        Draw.panel(g, b[0], b[1], b[2], b[3], over ? Draw.PANEL_HI : 0xC0140C20, over ? Draw.GOLD : Draw.FRAME);
        Draw.fit(g, font, text, b[0] + 4, b[1] + 2, b[2] - 8, Draw.GOLD);
        if (over) tooltip = List.of(Component.translatable("quintessence.next.tip"));
    }

    // --- Input: ours first, then the screen's widgets, then the active tab -------------

    @Override
    public boolean mouseClicked(double mx, double my, int button) {
        NextStep.Step step = nextStep();
        if (button == 0 && step != NextStep.Step.NONE) {
            // Uses the same rect as renderNext, so the click target matches what was drawn.
            int[] b = nextBox(nextText(step));
            if (Draw.in(mx, my, b[0], b[1], b[2], b[3])) { selectById(step.tab()); return true; }
        }
        int x = tocX();
        int listTop = tocTop();
        int h = tocHeight();
        // Only clicks within the visible rail band are tested, so rows scrolled out of view can't
        // be picked.
        if (button == 0 && my >= listTop && my < listTop + h) {
            int[] hit = {-1};
            entries((index, t, ey) -> {
                if (Draw.in(mx, my, x, ey, tocW, ENTRY_H - 1)) hit[0] = index;
            });
            if (hit[0] >= 0) { select(hit[0]); return true; }
        }
        // Screen's handler tries this screen's widgets.
        if (super.mouseClicked(mx, my, button)) return true;
        return tab().mouseClicked(mx, my, button);
    }

    @Override
    public boolean keyPressed(int key, int scan, int mods) {
        // Keys go to the tab first, unless a text box has focus.
        boolean box = getFocused() instanceof EditBox;
        if (!box && tab().keyPressed(key, scan, mods)) return true;
        // The codex key closes the book, except while typing.
        if (!box && !tab().typing() && QKeys.CODEX.matches(key, scan)) {
            onClose();
            return true;
        }
        return super.keyPressed(key, scan, mods);
    }

    @Override
    public boolean charTyped(char c, int mods) {
        // A focused text box gets typed characters before the tab does.
        if (getFocused() instanceof EditBox) return super.charTyped(c, mods);
        if (tab().charTyped(c, mods)) return true;
        return super.charTyped(c, mods);
    }

    @Override
    public boolean mouseReleased(double mx, double my, int button) {
        // Dropping a dragged grimoire item on the Grimoire tab switches to it and keeps it carried;
        // dropping it anywhere else lets it go.
        if (GrimoireTab.carriedDragging) {
            // Cleared before select(), which rebuilds the screen.
            GrimoireTab.carriedDragging = false;
            boolean[] over = {false};
            entries((index, t, ey) -> {
                if (t.id().equals("grimoire") && Draw.in(mx, my, tocX(), ey, tocW, ENTRY_H - 1)
                        && my >= tocTop() && my < tocTop() + tocHeight()) over[0] = true;
            });
            if (over[0]) {
                selectById("grimoire");
                minecraft.gui.setOverlayMessage(Component.translatable("quintessence.codex.carry_hint"), false);
            } else GrimoireTab.carried = null;
            // Goes to the tab that is current now, which is the grimoire if it was just selected.
            // Its result is ignored, and the release is always consumed.
            tab().mouseReleased(mx, my, button);
            return true;
        }
        if (tab().mouseReleased(mx, my, button)) return true;
        return super.mouseReleased(mx, my, button);
    }

    @Override
    public boolean mouseDragged(double mx, double my, int button, double dx, double dy) {
        if (tab().mouseDragged(mx, my, button, dx, dy)) return true;
        return super.mouseDragged(mx, my, button, dx, dy);
    }

    @Override
    public boolean mouseScrolled(double mx, double my, double sx, double sy) {
        // Only over the rail, and only when the list overflows. That guard keeps the clamp's upper
        // bound positive.
        if (mx >= tocX() && mx < tocX() + tocW + 4 && listHeight() > tocHeight()) {
            // One row per notch; only the sign of sy is used.
            tocScroll = Mth.clamp(tocScroll - (int) (Math.signum(sy) * ENTRY_H), 0, listHeight() - tocHeight());
            return true;
        }
        if (tab().mouseScrolled(mx, my, sx, sy)) return true;
        return super.mouseScrolled(mx, my, sx, sy);
    }

    @Override
    public void onClose() {
        // The carried item is static, so it is dropped here or it would reappear on the next open.
        GrimoireTab.carried = null;
        GrimoireTab.carriedDragging = false;
        minecraft.setScreen(parent);
    }

    @Override
    public void removed() {
        super.removed();
        // Pairs with CodexThemes.apply() and SoundGroups.codex(true) in init().
        Draw.resetTheme();
        SoundGroups.codex(false);
    }
}

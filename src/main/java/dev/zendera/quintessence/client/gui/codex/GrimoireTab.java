/*
 * Runs the grimoire tab of the codex: a slot list on the left, an editable pentagram in the middle
 * and a stat preview on the right. Everything centres on one static draft SpellMatrix, which is
 * tied to a slot through draftSlot and editing. Mouse and key handlers change the draft by
 * replacing it with new copies (withRunes, withDrawing, withFocus and so on). Each frame
 * recompiles the draft through Casting.compile to fill the preview, the problem line and the
 * comparison tooltips. Edits stay on the client until an action sends a payload: inscribing
 * (including glyph and carried drops), moving rows, selecting, sharing, switching sets, or saving
 * and deleting kits. At most one overlay takes input at a time, checked in the order focus picker,
 * rune tray, kits panel.
 */
package dev.zendera.quintessence.client.gui.codex;

import dev.zendera.quintessence.client.ClientSpells;
import dev.zendera.quintessence.client.ProceduralNames;
import dev.zendera.quintessence.client.gui.CooldownDial;
import dev.zendera.quintessence.client.gui.Draw;
import dev.zendera.quintessence.core.QClientConfig;
import dev.zendera.quintessence.core.QConfig;
import dev.zendera.quintessence.magic.Knowledge;
import dev.zendera.quintessence.magic.elements.Elements;
import dev.zendera.quintessence.magic.pentagram.Pentagram;
import dev.zendera.quintessence.magic.pentagram.SpellMatrix;
import dev.zendera.quintessence.magic.runes.Rune;
import dev.zendera.quintessence.magic.runes.RuneMods;
import dev.zendera.quintessence.magic.spells.Casting;
import dev.zendera.quintessence.magic.spells.Comparison;
import dev.zendera.quintessence.magic.spells.CompiledSpell;
import dev.zendera.quintessence.magic.spells.FormulaDiscovery;
import dev.zendera.quintessence.magic.spells.Formulas;
import dev.zendera.quintessence.magic.spells.GrimoireSets;
import dev.zendera.quintessence.magic.spells.LonePoint;
import dev.zendera.quintessence.magic.spells.RuneKits;
import dev.zendera.quintessence.magic.spells.SlotMove;
import dev.zendera.quintessence.magic.spells.SpellDef;
import dev.zendera.quintessence.magic.spells.SpellFocus;
import dev.zendera.quintessence.magic.spells.SpellLook;
import dev.zendera.quintessence.magic.spells.SpellNamer;
import dev.zendera.quintessence.magic.spells.SpellShare;
import dev.zendera.quintessence.network.GrimoireMovePayload;
import dev.zendera.quintessence.network.GrimoireSetPayload;
import dev.zendera.quintessence.network.InscribePayload;
import dev.zendera.quintessence.network.RuneKitPayload;
import dev.zendera.quintessence.network.SelectPayload;
import dev.zendera.quintessence.network.ShareSpellPayload;
import dev.zendera.quintessence.registry.QAttachments;
import dev.zendera.quintessence.registry.QDatapackRegistries;
import dev.zendera.quintessence.registry.QItems;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.network.PacketDistributor;

/** Grimoire: left, the known slots; middle, the spell you're drawing; right, how strong it will be. */
public class GrimoireTab extends CodexTab {
    /** Below this width there is no room for descriptions, so the list turns compact. */
    private static final int COMPACT = 500;

    /** Slot open for editing, kept between openings of the codex. */
    private static int editing;

    /** Work in progress for draftSlot, kept until inscribed. */
    private static SpellMatrix draft;
    /**
     * -1 means the draft is tied to no slot. loadDraft treats any mismatch with editing as a cue
     * to reload from the stored grimoire, so setting this to -1 is how handlers force a fresh
     * load. It is static like draft, so a half-drawn spell survives closing and reopening the
     * codex.
     */
    private static int draftSlot = -1;
    /**
     * Element painted onto a vertex when a press and its release land on the same vertex. It is
     * set only by palette clicks on known elements and is null until then, in which case that
     * release paints nothing.
     */
    private static ResourceLocation brush;

    /**
     * Vertex index where a line drag began, or -1 when no line is being drawn. mouseReleased
     * clears it before it decides between painting and toggling a link.
     */
    private int dragFrom = -1;
    /**
     * Rune socket whose tray is open, -1 when no canvas overlay is open, or FOCUS_PICKER for the
     * focus ring. The render, click, key, char and scroll handlers all branch on this value.
     */
    private int picking = -1;
    /** Value of picking while the focus picker is open. */
    private static final int FOCUS_PICKER = 99;
    /**
     * Built lazily by tray() on first use, so it is null until a socket is opened or a key or
     * scroll reaches it.
     */
    private RuneTray tray;
    /**
     * Static, so the wizard step survives reopening the codex. renderWizard clamps it each frame
     * against whether advanced steps are allowed.
     */
    private static WizardStep step = WizardStep.FORM;
    private SpellWizardBar bar;
    /**
     * Built lazily by kits(). kitsOpen decides whether it is drawn and whether it takes clicks,
     * keys and scrolls.
     */
    private RuneKitsPanel kits;
    private boolean kitsOpen;
    /**
     * Kept so render can hide the kits button until kitsWanted() allows it.
     */
    private Button kitsButton;
    /** Screen coordinates while drawing a line from a star point. */
    private double dragX;
    /**
     * Updated by mouseDragged while dragFrom is set. render draws the glowing line from the start
     * vertex to this point.
     */
    private double dragY;

    /** List row grabbed with the mouse, the press point decides drag from click. */
    private int pressRow = -1;
    /**
     * Row being dragged. It is set only once mouseDragged sees the press travel far enough. While
     * it is set, row hover highlights are off and a landing line is drawn.
     */
    private int dragRow = -1;
    /**
     * Press position, compared in mouseDragged with the current cursor to tell a drag from a
     * click.
     */
    private double pressX;
    private double pressY;
    /**
     * Latest cursor position during a row press. The ghost row and its icon are centred on the Y
     * value.
     */
    private double listDragX;
    private double listDragY;


    /** Rail button drawn from plain panels. */
    private static final class FlatButton extends Button {
        /** 0 wide action, 1 share, 2 copy, 3 import. */
        private final int kind;

        /**
         * kind picks the drawing in renderWidget: 0 draws the wide gold inscribe button, and 1, 2
         * and any other value draw the share, copy and import icons.
         */
        FlatButton(int x, int y, int w, int h, Component msg, int kind, OnPress press) {
            super(x, y, w, h, msg, press, DEFAULT_NARRATION);
            this.kind = kind;
        }

        /**
         * Draws a one-pixel outline just inside the box from x1,y1 to x2,y2 with four fills: top,
         * bottom, left, right. The copy icon calls it twice, offset by two pixels, so the two
         * squares overlap like stacked pages.
         */
        private static void frame(GuiGraphics g, int x1, int y1, int x2, int y2, int c) {
            g.fill(x1, y1, x2, y1 + 1, c);
            g.fill(x1, y2 - 1, x2, y2, c);
            g.fill(x1, y1, x1 + 1, y2, c);
            g.fill(x2 - 1, y1, x2, y2, c);
        }

        @Override
        public void renderWidget(GuiGraphics g, int mx, int my, float pt) {
            // Keyboard focus counts as hover, so tabbing onto a button lights it the same way the
            // mouse does.
            boolean over = isHoveredOrFocused();
            int x = getX();
            int y = getY();
            int w = getWidth();
            int h = getHeight();
            // The wide action button has its own colours and a centred label, then returns early,
            // so the icon code below only runs for the small buttons.
            if (kind == 0) {
                Draw.panel(g, x, y, w, h, over ? 0xE03A2C10 : 0xE02A2010, Draw.GOLD);
                // Text is eight pixels tall, so (h - 8) / 2 centres it. With h = 16 the label
                // starts four pixels down.
                g.drawCenteredString(Minecraft.getInstance().font, getMessage(), x + w / 2, y + (h - 8) / 2, Draw.GOLD);
                return;
            }
            // Icon buttons share one panel style and switch both fill and frame to the highlighted
            // colours on hover.
            Draw.panel(g, x, y, w, h, over ? Draw.PANEL_HI : Draw.PANEL, over ? Draw.GOLD : Draw.FRAME);
            int c = over ? Draw.GOLD : 0xFFEDE6F7;
            if (kind == 1) { // arrow up out of a tray, share
                g.fill(x + 3, y + 6, x + 8, y + 8, c);
                g.fill(x + 8, y + 4, x + 9, y + 10, c);
                g.fill(x + 9, y + 5, x + 10, y + 9, c);
                g.fill(x + 10, y + 6, x + 11, y + 8, c);
            } else if (kind == 2) { // two pages, copy
                frame(g, x + 3, y + 3, x + 9, y + 9, c);
                frame(g, x + 5, y + 5, x + 11, y + 11, c);
            } else { // arrow down into a tray, import
                g.fill(x + 6, y + 3, x + 8, y + 8, c);
                g.fill(x + 4, y + 7, x + 10, y + 8, c);
                g.fill(x + 5, y + 8, x + 9, y + 9, c);
                g.fill(x + 6, y + 9, x + 8, y + 10, c);
                g.fill(x + 3, y + 11, x + 11, y + 12, c);
            }
        }
    }

    /** A spell in hand follows the cursor, dropped on a slot it lands there. */
    public static ResourceLocation carried;
    public static boolean carriedDragging;

    /** A click outside the canvas may lose unsaved work, so it asks first. */
    private int pendingLeave = -1;

    /**
     * Draws the carried spell's icon at the cursor. Screen rendering is expected to call it after
     * the tab, so the icon sits above the rest.
     */
    static void renderCarried(GuiGraphics g, int mx, int my) {
        if (carried == null) {
            return;
        }
        // The carried id is looked up in the spell registry each frame. An id with no definition,
        // or a definition without an icon, draws nothing rather than failing.
        var def = CodexData.access().registryOrThrow(QDatapackRegistries.SPELL).get(carried);
        if (def == null || def.icon() == null) {
            return;
        }
        g.pose().pushPose();
        // Pushing the icon 400 units toward the viewer keeps it above items and panels drawn at
        // lower depths, such as the drag ghost at 250.
        g.pose().translate(0, 0, 400);
        // Item icons are sixteen pixels square, so the offset of eight centres the icon on the
        // cursor.
        g.renderItem(CodexData.item(def.icon()), mx - 8, my - 8);
        g.pose().popPose();
    }

    /** The draft differs from what the slot holds; for an empty slot, anything drawn counts. */
    private boolean dirty() {
        // A draft that belongs to another slot, or no draft at all, is never reported as unsaved
        // work for the open slot.
        if (draft == null || draftSlot != editing) {
            return false;
        }
        // For a stored slot, dirty means the draft differs from what is stored. For an empty slot,
        // it means the draft has at least one link or at least one painted vertex, so a plain
        // untouched spell does not count.
        return player().getData(QAttachments.GRIMOIRE).get(editing)
                .map(saved -> !saved.equals(draft))
                .orElse(draft.links() != 0 || draft.vertices().stream().anyMatch(Optional::isPresent));
    }

    /** Leaving for another slot asks first when there is something to lose; the second click goes. */
    private boolean mayLeave(int target) {
        // Leaving is allowed at once when the target is the open slot, when nothing would be lost,
        // or when this is the second attempt at the same target. For example, with unsaved work on
        // slot 0, the first press toward slot 3 only warns, and the second press toward slot 3
        // goes through.
        if (target == editing || !dirty() || pendingLeave == target) {
            pendingLeave = -1;
            return true;
        }
        // Remembering the target means a press toward a different slot starts the warning over
        // instead of leaving.
        pendingLeave = target;
        say(Component.translatable("quintessence.codex.leave_unsaved"));
        return false;
    }

    /** Formulas are drawn as their glyph, any other spell lands plain. */
    private void placeCarried(int row) {
        // The spell is read into a local before carried is cleared, so the icon stops following
        // the cursor even if the lookup below finds nothing.
        var spell = carried;
        carried = null;
        // The drop opens the target row. draftSlot is reset so no earlier draft stays tied to the
        // row before it is replaced below.
        editing = row;
        draftSlot = -1;
        SpellDef def = CodexData.access().registryOrThrow(QDatapackRegistries.SPELL).get(spell);
        // Formulas go through drawGlyph, which lays out their lines and sends the inscription
        // itself, so this method returns straight after.
        if (def != null && def.isFormula()) {
            drawGlyph(spell);
            return;
        }
        // Any other spell becomes a plain matrix and is inscribed into the row right away, so the
        // drop saves without pressing Inscribe.
        draft = SpellMatrix.plain(spell);
        draftSlot = row;
        PacketDistributor.sendToServer(new InscribePayload(row, Optional.of(draft)));
    }

    /** Gap above the storage rows. */
    private static final int DIVIDER = 12;

    /** Width of the move arrows beside a row. */
    private static final int ARROW = 8;

    /** Slot row height, shrinks when the window fills the panel with more rows than fit at twenty two. */
    private int rh() {
        // Rows get an equal share of the height left under listTop, less the divider and a
        // two-pixel gap, kept between 16 and 22. With 10 rows and 272 pixels available, 272 / 10 -
        // 2 = 25 is capped to 22. With 16 rows, 272 / 16 - 2 = 15 is raised to 16, and rows past
        // the bottom are then skipped when drawn.
        int rows = Math.max(1, ClientSpells.rows());
        int top = listTop();
        return Math.max(16, Math.min(22, ((y + h - DIVIDER) - top - 2) / rows - 2));
    }

    /** Where the rows start, below the set tabs when there are any. */
    private int listTop() {
        // The slot header takes fourteen pixels, and the set tabs take another fourteen only when
        // more than one set exists, matching where renderSlots draws them.
        return y + 14 + (GrimoireSets.count() > 1 ? 14 : 0);
    }

    @Override public String id() { return "grimoire"; }
    @Override public ItemStack icon() { return new ItemStack(Items.WRITABLE_BOOK); }

    /** 0 summary, 1 details, 2 changes since you saved. */
    private static int view;
    /** Translation keys of the three preview tabs. */
    private static final String[] VIEW_KEYS = {
            "quintessence.codex.view.summary",
            "quintessence.codex.view.details",
            "quintessence.codex.view.changes"};

    /** Jump to one preview tab. */
    public static void showView(int index) {
        // Indices outside 0 to 2 are clamped, so -1 opens the summary and 5 opens the changes
        // view.
        view = Math.max(0, Math.min(2, index));
    }

    /** Select a slot for editing from outside the tab. */
    public static void edit(int slot) {
        // Resetting draftSlot makes the next loadDraft, called from init, pick up the stored spell
        // of the new slot instead of an older draft.
        editing = slot;
        draftSlot = -1;
    }

    private Knowledge knowledge() {
        return player().getData(QAttachments.KNOWLEDGE);
    }

    /**
     * Spells the player may choose as the draft's base: the spell registry order, filtered to
     * spells the player knows that are neither basic nor formulas. cycleSpell and the form list
     * both index into this order.
     */
    private List<ResourceLocation> knownSpells() {
        var out = new ArrayList<ResourceLocation>();
        // Basic spells and formulas are left out.
        for (var e : CodexData.entries(QDatapackRegistries.SPELL)) {
            // Formulas are left out because they are drawn as glyphs through drawGlyph, and basic
            // spells come from a lone painted point, as loneBasic shows.
            if (!e.getValue().isFormula() && !e.getValue().basic() && knowledge().knowsSpell(e.getKey())) {
                out.add(e.getKey());
            }
        }
        return out;
    }

    /** Line a known spell onto the pentagram as if the lines were already drawn. */
    public static void drawGlyph(ResourceLocation spell) {
        // A spell without a definition or without a glyph leaves the draft untouched.
        var def = CodexData.access().registryOrThrow(QDatapackRegistries.SPELL).get(spell);
        if (def == null || def.glyph().isEmpty()) {
            return;
        }
        // The glyph is drawn into the open slot, so draftSlot is tied to editing before the draft
        // is rebuilt from scratch.
        draftSlot = editing;
        draft = null;
        int mask = def.glyph().get().mask();
        // Every glyph draft starts from the fixed quintessence:bolt id. The pentagram lines, not
        // this id, are what the compiled preview later uses.
        var form = ResourceLocation.fromNamespaceAndPath("quintessence", "bolt");
        var vs = new ArrayList<Optional<ResourceLocation>>();
        // The pentagram has five vertices, all empty to begin with, so only the endpoints of glyph
        // edges get painted.
        while (vs.size() < 5) {
            vs.add(Optional.empty());
        }
        // The glyph's own element wins, and the spell's element is the fallback.
        ResourceLocation el = def.glyph().get().element().orElse(def.element());
        // Each set bit of the mask is one edge. With mask 0b101, edges 0 and 2 are walked, and
        // each of their endpoints that is still empty gets the element. A vertex shared by both
        // edges is painted once.
        for (int e = 0; e < Pentagram.EDGES.length; e++) {
            if ((mask & 1 << e) == 0) {
                continue;
            }
            for (int v : Pentagram.EDGES[e]) {
                if (vs.get(v).isEmpty()) {
                    vs.set(v, Optional.of(el));
                }
            }
        }
        // The mask doubles as the link set, so the drawn lines are exactly the glyph's edges.
        draft = new SpellMatrix(form, vs, mask);
        var glyph = def.glyph().get();
        // Some glyphs need distinct colours per vertex or particular runes. For those, the
        // reference matrix from Formulas.glyphMatrix supplies the parts that a single element
        // cannot.
        if (glyph.distinctVertices() || !glyph.requiredRunes().isEmpty()) {
            // glyphMatrix must return a value for such a glyph, otherwise orElseThrow throws
            // NoSuchElementException.
            var key = Formulas.glyphMatrix(form, def).orElseThrow();
            var runes = new ArrayList<>(draft.runes());
            // Only sockets the reference matrix fills are copied over, and the other sockets keep
            // their runes from the draft.
            for (int i = 0; i < 5; i++) {
                if (key.runes().get(i).isPresent()) {
                    runes.set(i, key.runes().get(i));
                }
            }
            // Vertices come from the reference matrix only when the glyph needs distinct ones.
            // Otherwise the single-element painting above is kept, and the mask stays as the link
            // set either way.
            draft = draft.withDrawing(glyph.distinctVertices() ? key.vertices() : draft.vertices(), mask).withRunes(runes);
        }
        // The definition's focus is added only when the rebuilt draft has none, so a focus already
        // present is not replaced.
        if (def.focus().isPresent() && draft.focus().isEmpty()) {
            draft = draft.withFocus(def.focus());
        }
        // Drawing a glyph inscribes it into the open slot at once, like dropping a carried spell.
        PacketDistributor.sendToServer(new InscribePayload(editing, Optional.of(draft)));
    }

    private void loadDraft() {
        // A draft already tied to the open slot is kept, which is why reopening the codex shows
        // unsaved work instead of the stored spell.
        if (draftSlot == editing && draft != null) {
            return;
        }
        draftSlot = editing;
        // An empty slot starts from a plain matrix of the first known spell, in registry order.
        // With no known spells the draft stays null, and the canvas shows the no-spells message
        // instead.
        draft = player().getData(QAttachments.GRIMOIRE).get(editing)
                .orElseGet(() -> {
                    var known = knownSpells();
                    return known.isEmpty() ? null : SpellMatrix.plain(known.get(0));
                });
    }

    /**
     * Sets up the tab each time the codex opens. editing is first clamped into the current row
     * count, so a slot 10 left open when rows drop to 8 becomes slot 7, and a row count of 0 gives
     * slot 0. The right column then gets, from top to bottom, the cycle arrows and icon buttons,
     * the reset, clear and kits row, and finally the inscribe bar.
     */
    @Override
    protected void init() {
        // The row count may have shrunk since the last opening.
        editing = Math.min(editing, Math.max(0, ClientSpells.rows() - 1));
        loadDraft();
        // Show the storage tip on the first opening only.
        if (!QClientConfig.get(QClientConfig.GRIMOIRE_STORAGE_TIP)) {
            // The flag is saved before the message shows, so the tip appears once even if the
            // codex is closed right away.
            QClientConfig.GRIMOIRE_STORAGE_TIP.set(true);
            QClientConfig.GRIMOIRE_STORAGE_TIP.save();
            say(Component.translatable("quintessence.codex.storage_tip"));
        }
        int side = side();
        // bx is the left edge of the right-hand column that the preview panel also uses.
        int bx = this.x + this.w - side;
        // The two arrows step through knownSpells at both ends of the column's top edge. The
        // share, copy and import icons sit between them.
        screen.add(Button.builder(Component.literal("<"), b -> cycleSpell(-1))
                .bounds(bx, this.y, 14, 14).build());
        screen.add(Button.builder(Component.literal(">"), b -> cycleSpell(1))
                .bounds(bx + side - 14, this.y, 14, 14).build());
        // Inscribing is the point of the tab, so it stands out from reset and clear.
        int by = this.y + this.h - 16;
        int rowY = by - 18;
        // The row above Inscribe splits into thirds with two-pixel gaps. With side 170, third is
        // 55: reset starts at bx, clear at bx + 57, and kits at bx + 114 with the remaining 56
        // pixels, so rounding losses go to the last button.
        int third = (side - 4) / 3;
        screen.add(new FlatButton(bx, by, side, 16, Component.translatable("quintessence.codex.inscribe"),
                0, b -> {
                    // Inscribing counts as deciding about the unsaved work, so a pending leave
                    // warning is dropped.
                    pendingLeave = -1;
                    inscribe();
                }));
        // Reset drops the tie to the slot, so loadDraft reloads the stored matrix, or a plain
        // first spell for an empty slot.
        screen.add(Button.builder(Component.translatable("quintessence.codex.reset"),
                b -> { draftSlot = -1; loadDraft(); }).bounds(bx, rowY, third, 16).build());
        screen.add(Button.builder(Component.translatable("quintessence.codex.clear"), b -> {
            // Keeps only the chosen spell.
            if (draft != null) {
                // The empty vertex list and zero mask remove every line, colour and rune the draft
                // carried, and the spell id is kept.
                draft = new SpellMatrix(draft.spell(), List.of(), 0);
            }
            // Any open tray or kits panel would refer to the removed drawing, so both are closed.
            picking = -1;
            kitsOpen = false;
        }).bounds(bx + third + 2, rowY, third, 16).build());
        // The kits button takes whatever width is left after two thirds and their gaps. render
        // shows it only when kitsWanted() is true.
        kitsButton = Button.builder(Component.translatable("quintessence.kits.button"),
                        b -> toggleKits())
                .bounds(bx + (third + 2) * 2, rowY, side - (third + 2) * 2, 16).build();
        kitsButton.setTooltip(net.minecraft.client.gui.components.Tooltip.create(
                Component.translatable("quintessence.kits.button.tip")));
        screen.add(kitsButton);
        // Share, copy and import sit as icon buttons above the preview.
        int ix = bx + side - 14 - 2 - 46;
        // The three fourteen-pixel icons are spaced sixteen apart, starting at bx + side - 62, so
        // the last one ends at bx + side - 16 and leaves two pixels before the ">" arrow at bx +
        // side - 14.
        var share = new FlatButton(ix, this.y, 14, 14, Component.translatable("quintessence.codex.share"), 1, b -> share());
        share.setTooltip(net.minecraft.client.gui.components.Tooltip.create(Component.translatable("quintessence.codex.share.tip")));
        screen.add(share);
        var copy = new FlatButton(ix + 16, this.y, 14, 14, Component.translatable("quintessence.codex.copy_code"), 2, b -> copyCode());
        copy.setTooltip(net.minecraft.client.gui.components.Tooltip.create(Component.translatable("quintessence.codex.copy_code.tip")));
        screen.add(copy);
        var imp = new FlatButton(ix + 32, this.y, 14, 14, Component.translatable("quintessence.codex.import"), 3, b -> importCode());
        imp.setTooltip(net.minecraft.client.gui.components.Tooltip.create(Component.translatable("quintessence.codex.import.tip")));
        screen.add(imp);
    }

    private void share() {
        // Only the slot index is sent, not the draft, so unsaved edits are not part of what is
        // shared.
        PacketDistributor.sendToServer(new ShareSpellPayload(editing));
    }

    private void say(Component text) {
        // Messages go to the overlay line above the hotbar rather than to chat.
        mc.gui.setOverlayMessage(text, false);
    }

    private void copyCode() {
        // Without a draft there is nothing to encode, and the clipboard stays as it was.
        if (draft == null) {
            return;
        }
        // The whole draft, saved or not, is encoded, so a copied code can carry changes that were
        // never inscribed.
        mc.keyboardHandler.setClipboard(SpellShare.encode(draft));
        say(Component.translatable("quintessence.share.copied"));
    }

    private void importCode() {
        // A clipboard string that SpellShare cannot decode gives an empty result and only shows
        // the bad-code message, leaving the draft as it was.
        var matrix = SpellShare.decode(mc.keyboardHandler.getClipboard());
        if (matrix.isEmpty()) {
            say(Component.translatable("quintessence.share.bad_code"));
            return;
        }
        // The imported matrix replaces the draft without being inscribed, and it stays tied to the
        // current draftSlot, so the row shows its unsaved dot until saved.
        draft = matrix.get();
        picking = -1;
        // Name whatever the import needs that you do not know yet.
        var miss = SpellShare.missing(knowledge(), matrix.get());
        // When nothing is missing the import is confirmed plainly. Otherwise each missing element,
        // rune, focus and the spell itself are named.
        if (miss.none()) {
            say(Component.translatable("quintessence.share.imported"));
            return;
        }
        var names = new ArrayList<Component>();
        miss.elements().forEach(e -> names.add(CodexData.name("element", e)));
        miss.runes().forEach(r -> names.add(CodexData.name("rune", r)));
        miss.focus().ifPresent(f -> names.add(focusName(f)));
        if (miss.spell()) {
            names.add(CodexData.name("spell", matrix.get().spell()));
        }
        // The names are joined with commas, so three missing parts read "A, B, C". Each pass wraps
        // the list so far in a fresh component before appending.
        Component list = Component.empty();
        for (int i = 0; i < names.size(); i++) {
            list = Component.empty().append(list).append(i > 0 ? ", " : "").append(names.get(i));
        }
        say(Component.translatable("quintessence.share.missing", list));
    }

    private void cycleSpell(int dir) {
        // With no known spells, both arrows do nothing.
        var known = knownSpells();
        if (known.isEmpty()) {
            return;
        }
        // A draft whose spell is not in the known list starts from index -1. Going forward then
        // lands on the first spell, and going back lands on the second-to-last (with four spells,
        // floorMod(-2, 4) = 2).
        int i = draft == null ? -1 : known.indexOf(draft.spell());
        // floorMod wraps both ways, so going back from index 0 of four spells lands on index 3.
        ResourceLocation next = known.get(Math.floorMod(i + dir, known.size()));
        // Without a draft the cycle starts a plain one.
        draft = draft == null ? SpellMatrix.plain(next) : draft.withSpell(next);
    }

    private void inscribe() {
        // With no draft, the Inscribe button sends nothing.
        if (draft != null) {
            PacketDistributor.sendToServer(new InscribePayload(editing, Optional.of(draft)));
        }
    }

    /** List and label stack vertically rather than side by side when the panel is too slim. */
    private boolean compact() {
        // COMPACT is compared with the tab's width, not the window's, so the layout switches at a
        // 500-pixel tab.
        return this.w < COMPACT;
    }

    private int listW() {
        // The compact list is only wide enough for an icon and the star, which is why names move
        // into tooltips when compact.
        return compact() ? 40 : 112;
    }

    private int side() {
        // The right column shrinks from 170 to 150 pixels in compact mode. The button layout in
        // init and the preview both read it through this method.
        return compact() ? 150 : 170;
    }

    /**
     * With x = 0 and w = 600 in wide mode, the middle runs from 112 to 430, so cx = 112 + (600 -
     * 282) / 2 = 271.
     */
    private float cx() {
        // Balance the figure in the space between the list and the preview.
        return this.x + listW() + (this.w - listW() - side()) / 2f;
    }

    /** Extra colour rows reserve height, so the figure centres instead of running up against them. */
    private int paletteExtra() {
        // One palette row adds nothing, and each further row reserves 22 pixels that cy and radius
        // subtract.
        return (paletteRows() - 1) * 22;
    }

    /**
     * The height left after 28 pixels for the bottom palette row, the extra palette rows and the
     * wizard strip is halved, then pushed down by the strip, so the figure sits centred in what
     * remains.
     */
    private float cy() {
        // Centred in the space above the palette and below the wizard strip.
        return this.y + (this.h - 28 - paletteExtra() - topExtra()) / 2f + 2 + topExtra();
    }

    /** True only with a spell drawn and the guided mode on. */
    private boolean wizard() {
        // A null draft turns the wizard off even when the option is on, which also removes the
        // strip height from layout.
        return draft != null && QClientConfig.get(QClientConfig.GRIMOIRE_WIZARD);
    }

    /** Advanced steps show once enabled or once the player has cast. */
    private boolean advanced() {
        // Either condition opens the advanced steps. The cast flag is read from NextStepState for
        // the current player.
        return QClientConfig.get(QClientConfig.GRIMOIRE_WIZARD_ALL) || NextStepState.read(player()).cast();
    }

    /** Kits show once two non-starter runes are known, or with all wizard steps on. */
    private boolean kitsWanted() {
        // Only known runes with a definition that is not a starter are counted. A known rune id
        // without a definition is not counted.
        long own = knowledge().runes().stream()
                .filter(r -> CodexData.rune(r).map(x -> !x.starter()).orElse(false)).count();
        return own >= 2 || QClientConfig.get(QClientConfig.GRIMOIRE_WIZARD_ALL);
    }

    /** Wizard strip height, so the figure stays centred and the rails line up with its footprint. */
    private int topExtra() {
        // The 38 pixels match the strip drawn by the wizard bar, and lookY and the finish name are
        // placed below that same offset.
        return wizard() ? 38 : 0;
    }

    /**
     * The wizard bar spans the middle between the list and the right column, with two pixels of
     * margin on each side.
     */
    private int barX() { return this.x + listW() + 2; }
    private int barW() { return this.w - listW() - side() - 4; }

    /**
     * Created on first use because it needs the tab's font, which is available once the tab is set
     * up.
     */
    private SpellWizardBar bar() {
        if (bar == null) {
            bar = new SpellWizardBar(this.font);
        }
        return bar;
    }

    /** Base elements first, then every other known element. */
    private List<ResourceLocation> paletteElements() {
        // The base elements appear whether or not they are known, so the palette can show locked
        // ones. Further elements are added only when known and not already present.
        var out = new ArrayList<>(CodexData.baseElements());
        var known = knowledge().elements();
        for (var entry : CodexData.entries(QDatapackRegistries.ELEMENT)) {
            if (!out.contains(entry.getKey()) && known.contains(entry.getKey())) {
                out.add(entry.getKey());
            }
        }
        return out;
    }

    /** How many swatches fit across the panel, more on wide windows. */
    private int perRow() {
        // At least five swatches fit per row. Each takes 22 pixels, so a 318-pixel middle fits 14.
        return Math.max(5, (this.w - listW() - side()) / 22);
    }

    /** Colour rows needed. */
    private int paletteRows() {
        // Rounded-up division. Seven elements at five per row need (7 + 4) / 5 = 2 rows.
        return (paletteElements().size() + perRow() - 1) / perRow();
    }

    /** Cell position of a swatch, each row centred under the figure. */
    private int[] paletteCell(int index, int count) {
        // Swatches fill rows from the first, and the last row sits at paletteY with earlier rows
        // stacked above it. With seven elements at five per row, index 6 is on row 1 with two
        // cells in that row, so the row starts at cx - 22 and index 6 sits at cx - 22 + 22, on the
        // bottom line. Row 0 sits 22 pixels higher.
        int per = perRow();
        int row = index / per;
        int inRow = Math.min(per, count - row * per);
        int px = (int) cx() - inRow * 22 / 2;
        return new int[] {px + (index % per) * 22, paletteY() - (paletteRows() - 1 - row) * 22};
    }

    /** Ring radius, sized to the free middle so it never runs into either panel. */
    private float radius() {
        // The ring takes the smaller of the two limits, but never less than 40. With w = 600 and h
        // = 300 in wide mode, and no extra palette rows or strip, byWidth = 318 / 2 - 22 = 137 and
        // byHeight = 264 / 2 - 16 = 116, so the radius is 116.
        float byWidth = (this.w - listW() - side()) / 2f - 22;
        float byHeight = (this.h - 36 - paletteExtra() - topExtra()) / 2f - 16;
        return Math.max(40f, Math.min(byWidth, byHeight));
    }

    private int paletteY() {
        // The bottom palette row sits 22 pixels above the tab's lower edge, and further rows climb
        // from there.
        return this.y + this.h - 22;
    }

    /** Opens a wizard step and a panel on the next frame. */
    public static void preview(int stepIndex, String panel) {
        // Both values are stored statically and consumed by applyPreview at the start of the next
        // render, so callers outside the tab can set them before the tab is built.
        previewStep = stepIndex;
        previewPanel = panel;
    }

    /**
     * -1 means no step is queued.
     */
    private static int previewStep = -1;
    private static String previewPanel;

    private void applyPreview() {
        // An index past the last step is clamped to the last one, so a queued step never indexes
        // out of the enum.
        if (previewStep >= 0) {
            step = WizardStep.values()[Math.min(previewStep, WizardStep.values().length - 1)];
        }
        // Both queued values are cleared before acting, so each request is applied once.
        previewStep = -1;
        var panel = previewPanel;
        previewPanel = null;
        if (panel == null) {
            return;
        }
        // Any panel except "free" turns the guided mode on, and "free" turns it off. setWizard
        // also closes the tray and kits, which is why they are reopened after it.
        setWizard(!panel.equals("free"));
        // "tray" opens rune socket 0.
        if (panel.equals("tray")) {
            openTray(0);
        }
        if (panel.equals("kits")) {
            // Forcing kitsOpen to false first makes the toggle open the panel whether or not it
            // was already open, as long as a draft exists.
            kitsOpen = false;
            toggleKits();
        }
    }

    @Override
    public void render(GuiGraphics g, int mx, int my, float pt) {
        // Queued previews are applied before drawing, so the same frame already shows the
        // requested step and panel.
        if (previewPanel != null || previewStep >= 0) {
            applyPreview();
        }
        if (kitsButton != null) {
            // The button is hidden until kits are wanted. Hidden buttons take no clicks either.
            kitsButton.visible = kitsWanted();
        }
        renderSlots(g, mx, my);
        renderPalette(g, mx, my);
        // Game time plus the partial tick gives a smooth clock for the pulses and shimmer in the
        // canvas drawing.
        float time = mc.level.getGameTime() + pt;
        if (draft != null) {
            // Vertex hover is found once and used both for the highlight and for the tooltip
            // further down.
            int hover = PentagramCanvas.vertexAt(cx(), cy(), radius(), mx, my);
            PentagramCanvas.draw(g, cx(), cy(), radius(), draft.vertices(), draft.links(), hover, time);
            // While a tray or picker is open, sockets under it are not highlighted or given
            // tooltips.
            int runeHover = picking >= 0 ? -1 : PentagramCanvas.runeAt(cx(), cy(), radius(), mx, my);
            PentagramCanvas.drawRunes(g, cx(), cy(), radius(), draft.runes(), draft.links(), runeHover, picking, time);
            // The focus ring is drawn in its chosen focus's colour, or with ownIntent as the
            // fallback when it is empty.
            boolean focusHover = picking < 0 && PentagramCanvas.focusAt(cx(), cy(), radius(), mx, my);
            PentagramCanvas.drawFocus(g, cx(), cy(), radius(), draft.focus(), ownIntent(),
                    focusHover || picking == FOCUS_PICKER, time);
            if (focusHover) {
                tooltip(focusTooltip());
            }
            if (runeHover >= 0) {
                // A filled socket shows the rune's tooltip, and an empty one shows the generic
                // slot line. Both get the help line appended.
                var tip = new ArrayList<>(draft.runes().get(runeHover)
                        .map(GrimoireTab::runeTooltip)
                        .orElse(List.of(Component.translatable("quintessence.codex.rune_slot"))));
                // A rune on a socket without a bound line does nothing, so it is flagged.
                if (!Pentagram.runeActive(draft.links(), runeHover)) {
                    tip.add(Component.translatable("quintessence.codex.rune_inactive").withColor(0xE06C6C));
                }
                tip.add(Component.translatable("quintessence.codex.rune_help").withColor(0xFFB0A4C6));
                tooltip(tip);
            }
            if (dragFrom >= 0) {
                // The line starts from the same pentagon corners the canvas uses, so it leaves
                // exactly from the pressed vertex.
                float[][] p = Draw.pentagon(cx(), cy(), radius());
                Draw.glowLine(g, p[dragFrom][0], p[dragFrom][1], (float) dragX, (float) dragY, 1.5f, 0xFFFFFF, 0.8f);
            }
            // Vertex tooltips are suppressed while a rune tray or the focus picker is open.
            if (hover >= 0 && picking < 0) {
                tooltip(vertexTooltip(hover));
            }
        } else {
            // With no draft, the message sits 80 pixels to each side of the canvas centre.
            Draw.wrapped(g, this.font, Component.translatable("quintessence.codex.no_spells"),
                    (int) cx() - 80, (int) cy(), 160, 0xFFB0A4C6);
        }
        // The preview, problem line and wizard are drawn after the canvas so they sit on top of
        // it.
        renderPreview(g, mx, my);
        renderProblems(g);
        if (draft != null) {
            renderWizard(g, mx, my, time);
        }
        // The overlays are mutually exclusive: the focus picker wins, then a rune tray, then kits.
        // This matches the order mouseClicked checks them.
        if (picking == FOCUS_PICKER && draft != null) {
            renderFocusPicker(g, mx, my);
        } else if (picking >= 0 && draft != null) {
            renderTray(g, mx, my);
        } else if (kitsOpen && draft != null) {
            renderKits(g, mx, my);
        }
    }

    private RuneKitsPanel kits() {
        // Created on first use, like the tray and the wizard bar.
        if (kits == null) {
            kits = new RuneKitsPanel(this.font);
        }
        return kits;
    }

    private void toggleKits() {
        // The panel opens only when it was closed and a draft exists. Any open rune tray or focus
        // picker closes either way.
        kitsOpen = !kitsOpen && draft != null;
        picking = -1;
        // Calling open() on each showing lets the panel reset for a new opening.
        if (kitsOpen) {
            kits().open();
        }
    }

    private void renderKits(GuiGraphics g, int mx, int my) {
        var tip = new ArrayList<Component>();
        // The panel draws centred on the figure inside the tab bounds and collects its hover lines
        // into tip, which is shown after the close and save checks.
        kits().render(g, mx, my, (int) cx(), (int) cy(), this.x, this.y,
                this.x + this.w, this.y + this.h,
                player().getData(QAttachments.RUNE_KITS), tip);
        // A close request ends the panel before a pending save is looked at, so closing in the
        // same frame skips the save.
        if (kits.closeRequested()) {
            kitsOpen = false;
        } else if (kits.takeSaveRequest()) {
            // takeSaveRequest is checked every frame, and when it reports a request the kit is
            // saved under the panel's current name.
            saveKit(kits.name());
        }
        if (!tip.isEmpty()) {
            tooltip(tip);
        }
    }

    private void saveKit(String name) {
        // The kit stores the draft's current runes, unsaved or not, and its focus. The panel is
        // opened again after sending.
        var runes = RuneKits.toStrings(draft.runes());
        PacketDistributor.sendToServer(RuneKitPayload.save(name, runes, draft.focus()));
        kits().open();
    }

    private void applyKit(RuneKits.Kit kit) {
        // Unknown runes are left empty and counted.
        var k = knowledge();
        // Runes are copied socket by socket. A kit of [a, unknown b, empty] gives [a, empty,
        // empty] with one skipped, and the count is reported once at the end.
        var runes = new ArrayList<Optional<ResourceLocation>>();
        int skipped = 0;
        for (var r : kit.runes()) {
            if (r.isPresent() && !k.knowsRune(r.get())) {
                skipped++;
                runes.add(Optional.empty());
            } else {
                runes.add(r);
            }
        }
        draft = draft.withRunes(runes);
        // The kit's focus replaces the draft's only when the player knows it. Otherwise the draft
        // keeps its current focus.
        kit.focus().filter(k::knowsFocus).ifPresent(f -> draft = draft.withFocus(Optional.of(f)));
        if (skipped > 0) {
            say(Component.translatable("quintessence.kits.skipped", skipped));
        }
    }

    private boolean clickKits(double mx, double my) {
        // The switch covers every result the panel returns, and the method returns true, so no
        // click reaches the canvas or list while kits are open.
        switch (kits().click(mx, my, player().getData(QAttachments.RUNE_KITS))) {
            case RuneKitsPanel.Apply a -> {
                applyKit(a.kit());
                kitsOpen = false;
            }
            // Saving keeps the panel open and calls open() on it again through saveKit.
            case RuneKitsPanel.Save s -> saveKit(s.name());
            case RuneKitsPanel.Delete d ->
                    PacketDistributor.sendToServer(RuneKitPayload.delete(d.index()));
            // Clicks inside the panel keep it open.
            case RuneKitsPanel.Handled h -> {
            }
            // A click outside closes the panel but is still consumed, so it does not also act on
            // what lies under it.
            case RuneKitsPanel.Outside o -> kitsOpen = false;
        }
        return true;
    }

    private void renderTray(GuiGraphics g, int mx, int my) {
        var tip = new ArrayList<Component>();
        // The tray draws centred on the figure and is given the socket's current rune so it can
        // mark it. It returns the entry under the cursor, if any.
        var hover = tray().render(g, mx, my,
                (int) cx(), (int) cy(), this.x, this.y, this.x + this.w, this.y + this.h,
                draft.runes().get(picking), tip);
        // The tray reports its own close.
        if (tray.closeRequested()) {
            // Closing only resets picking. The hover result below is still used for this frame's
            // tooltip.
            picking = -1;
        }
        if (hover.isEmpty()) {
            return;
        }
        // Locked runes get no comparison, since they cannot be placed.
        if (hover.get().known()) {
            // A rune already in the socket shows no comparison.
            var swapped = new ArrayList<>(draft.runes());
            // The candidate is the draft with the hovered rune in the open socket. compareLines
            // compiles both to show what would change.
            swapped.set(picking, Optional.of(hover.get().id()));
            tip.addAll(compareLines(draft.withRunes(swapped),
                    draft.runes().get(picking).map(hover.get().id()::equals).orElse(false)));
        }
        tooltip(tip);
    }

    private RuneTray tray() {
        if (tray == null) {
            tray = new RuneTray(this.font);
        }
        return tray;
    }

    private void openTray(int socket) {
        // Opening a tray closes kits, keeping the overlays exclusive.
        kitsOpen = false;
        picking = socket;
        // The tray is refilled from the player's current knowledge each time it opens.
        tray().open(knowledge(), player());
    }

    private boolean clickTray(double mx, double my) {
        switch (tray().click(mx, my)) {
            // Picking a rune places it in the open socket and closes the tray in one click.
            case RuneTray.Picked p -> { setRune(picking, Optional.of(p.rune())); picking = -1; }
            case RuneTray.Handled h -> {}
            case RuneTray.Outside o -> picking = -1;
        }
        // Every click is consumed while a tray is open, whether it picked, was handled or fell
        // outside.
        return true;
    }

    @Override
    public boolean charTyped(char c, int mods) {
        if (kitsOpen) {
            // Open kits take all typed characters, for the kit name. Otherwise only an open rune
            // tray does, for its search, and the focus picker takes none.
            return kits().charTyped(c);
        }
        return picking >= 0 && picking != FOCUS_PICKER && tray().charTyped(c);
    }

    @Override
    public boolean mouseScrolled(double mx, double my, double sx, double sy) {
        if (kitsOpen) {
            // The kits panel scrolls within the number of saved kits.
            return kits().scrolled(mx, my, sy,
                    player().getData(QAttachments.RUNE_KITS).size());
        }
        // In the form step, scrolling over the list's box moves it one row per notch: a positive
        // sy scrolls up by lowering formScroll, clamped to the known spell count and seven visible
        // rows.
        if (wizard() && step == WizardStep.FORM
                && Draw.in(mx, my, formX(), formY(), FORM_W, FORM_ROW * FORM_ROWS + 16)) {
            formScroll = RuneTrayModel.clampScroll(formScroll - (int) Math.signum(sy),
                    knownSpells().size(), FORM_ROWS);
            return true;
        }
        // Outside kits and the form list, only an open rune tray scrolls. Other scrolls return
        // false so the screen can handle them.
        return picking >= 0 && picking != FOCUS_PICKER && tray().scrolled(mx, my, sy);
    }

    /** The focus this pentagram supplies on its own, the spell under the empty ring. */
    private SpellFocus ownIntent() {
        // The draft is compiled with its focus removed and no player, so the result reflects only
        // what the lines and runes supply.
        var c = Casting.compile(access(), draft.withFocus(Optional.empty()), editing, null);
        if (c.spell().isPresent()) {
            return c.spell().get().def().intent();
        }
        var def = access().registryOrThrow(QDatapackRegistries.SPELL).get(draft.spell());
        // When the stripped draft does not compile, the base spell's intent is used, and ATTACK if
        // the spell id has no definition.
        return def == null ? SpellFocus.ATTACK : def.intent();
    }

    /** Focus name in its own colour. */
    private static Component focusName(SpellFocus f) {
        // Each focus uses its serialized name in the key and its own colour, so the same label
        // looks alike in tooltips, hints and the preview.
        return Component.translatable("quintessence.focus." + f.getSerializedName()).withColor(f.color());
    }

    private List<Component> focusTooltip() {
        var out = new ArrayList<Component>();
        // A chosen focus shows its name and description. An empty ring shows what the drawing
        // would use by itself, from ownIntent.
        if (draft.focus().isPresent()) {
            var f = draft.focus().get();
            out.add(Component.translatable("quintessence.codex.focus").append(": ").append(focusName(f)));
            out.add(Component.translatable("quintessence.focus." + f.getSerializedName() + ".desc")
                    .withColor(0xFFEDE6F7));
        } else {
            out.add(Component.translatable("quintessence.codex.focus_slot", focusName(ownIntent())));
        }
        out.add(Component.translatable("quintessence.codex.focus_help").withColor(0xFFB0A4C6));
        out.add(Gloss.line("core"));
        return out;
    }

    private List<Component> vertexTooltip(int v) {
        var out = new ArrayList<Component>();
        // A painted vertex shows its element name in that element's colour, and an empty one a
        // placeholder line.
        out.add(draft.vertices().get(v).map(e -> CodexData.name("element", e).withColor(CodexData.color(e)))
                .orElse(Component.translatable("quintessence.codex.empty_vertex")));
        out.add(Component.translatable("quintessence.codex.vertex_help").withColor(0xFFB0A4C6));
        out.add(Gloss.line("link"));
        return out;
    }

    private void renderSlots(GuiGraphics g, int mx, int my) {
        // The selected slot comes from ClientSpells for this player and is the one whose star is
        // lit gold.
        int selected = ClientSpells.selected(player());
        int listW = listW();
        Draw.fit(g, this.font, Component.translatable("quintessence.codex.slots"), this.x, this.y + 2, listW - 4, Draw.GOLD);
        // Set tabs above the rows, when there is more than one set.
        int setCount = GrimoireSets.count();
        if (setCount > 1) {
            var sets = player().getData(QAttachments.GRIMOIRE_SETS);
            // Tabs share the list width less six pixels and one-pixel gaps, capped at 22. With a
            // 112-pixel list and three sets, (106 - 2) / 3 = 34 is capped to 22. In compact mode,
            // (34 - 2) / 3 = 10.
            int bw = Math.min(22, (listW - 6 - (setCount - 1)) / setCount);
            for (int i = 0; i < setCount; i++) {
                int bx = this.x + i * (bw + 1);
                int by = this.y + 13;
                // The active set is read from the player's sets attachment, so the highlight
                // follows the server after a GrimoireSetPayload.
                boolean on = i == sets.active();
                boolean over = Draw.in(mx, my, bx, by, bw, 12);
                Draw.panel(g, bx, by, bw, 12, on ? Draw.PANEL_HI : (over ? 0xE0241838 : Draw.PANEL),
                        on ? Draw.GOLD : Draw.FRAME);
                g.drawCenteredString(this.font, String.valueOf(i + 1), bx + bw / 2, by + 2, on ? Draw.GOLD : 0xFFB0A4C6);
                if (over) {
                    tooltip(List.of(sets.title(i), Component.translatable("quintessence.sets.tip").withColor(0xFFB0A4C6)));
                }
            }
        }
        // Rows below castable are cast slots, and rows from castable up to rows are storage. The
        // two counts come from ClientSpells.
        int castable = ClientSpells.slots();
        int rows = ClientSpells.rows();
        for (int i = 0; i < rows; i++) {
            // rowY adds the storage gap, so the check against the tab's bottom uses each row's
            // real position.
            int ry = rowY(i);
            // Only whole rows are drawn.
            if (ry + rh() > this.y + this.h) {
                break;
            }
            // The divider is drawn only once, just above the row whose index equals the cast slot
            // count. With no storage rows it never appears.
            if (i == castable) {
                // Line above the first storage row, which can be edited but not cast.
                Draw.over(g, this.x, ry - 3, this.x + listW - 6, ry - 2, 0x80B98CFF);
                // The storage label needs the wide list. In compact mode only the line remains.
                if (!compact()) {
                    Draw.fit(g, this.font, Component.translatable("quintessence.codex.storage"),
                            this.x, ry - 12, listW - 6, 0xFF7D7195);
                }
            }
            boolean storage = i >= castable;
            // The view gives the row's icon, name, element, colour and whether it is empty, as
            // ClientSpells reports it for this player.
            var v = ClientSpells.view(player(), i);
            // rh() is computed per row because it reads the row count and layout. Every row in one
            // frame gets the same value.
            int rh = rh();
            // No hover highlight while a row is dragged.
            boolean hover = Draw.in(mx, my, this.x, ry, listW - 6, rh) && dragRow < 0;
            // The open row is highlighted; storage rows keep the plain frame.
            Draw.panel(g, this.x, ry, listW - 6, rh,
                    i == editing ? Draw.PANEL_HI : (hover ? 0xE0241838 : Draw.PANEL),
                    i == editing ? Draw.FRAME_HI : (v.empty() || storage ? Draw.FRAME : Draw.opaque(v.color())));
            // The icon is centred vertically: with rh 22 it starts three pixels below the row top.
            if (!v.icon().isEmpty()) {
                g.renderItem(v.icon(), this.x + 3, ry + (rh - 16) / 2);
            }
            // Storage rows never cast, so only castable rows show a cooldown.
            if (!v.empty() && !storage) {
                // The dial is drawn over the icon in the same sixteen-pixel box.
                CooldownDial.draw(g, this.font, this.x + 3, ry + (rh - 16) / 2, 16, i, v, true);
            }
            if (!compact()) {
                // Empty rows show a placeholder. Filled rows show the name on top and the element
                // below, dimmer for storage rows.
                if (v.empty()) {
                    g.drawString(this.font, Component.translatable("quintessence.codex.empty_slot"),
                            this.x + 6, ry + (rh - 8) / 2, 0xFF7D7195, false);
                } else {
                    // Short rows pull the two lines closer together.
                    Draw.fit(g, this.font, v.name(), this.x + 22, ry + (rh >= 22 ? 3 : 1), listW - 44,
                            storage ? 0xFFB0A4C6 : 0xFFEDE6F7);
                    // On 22-pixel rows the lines sit at +3 and +12, and on shorter rows at +1 and
                    // +8, so both still fit.
                    Draw.fit(g, this.font, v.element(), this.x + 22, ry + (rh >= 22 ? 12 : 8), listW - 44,
                            storage ? 0xFF7D7195 : Draw.opaque(v.color()));
                }
            }
            // Only cast slots get a star, matching the click handler, which checks the same slot
            // count before selecting.
            if (!storage) {
                // The star selects the slot for casting.
                int sx = this.x + listW - 18;
                // The star's hit box is ten by twelve pixels around its glyph, matching the box
                // mouseClicked tests.
                boolean starHover = Draw.in(mx, my, sx, ry + rh / 2 - 6, 10, 12);
                g.drawString(this.font, "\u2605", sx, ry + rh / 2 - 4,
                        i == selected ? Draw.GOLD : (starHover ? 0xFFEDE6F7 : 0xFF7D7195), false);
                if (starHover) {
                    tooltip(Component.translatable("quintessence.codex.select_slot"));
                }
            }
            // Dot marks a row with unsaved changes.
            if (i == draftSlot && draft != null && !Boolean.TRUE.equals(
                    player().getData(QAttachments.GRIMOIRE).get(i).map(draft::equals).orElse(false))) {
                // Only the row the draft is tied to can show the dot. It appears when the draft
                // differs from the stored matrix, or when the slot is empty, since an empty slot
                // never equals a draft.
                Draw.over(g, this.x + listW - 12, ry + 2, this.x + listW - 9, ry + 5, Draw.GOLD);
            }
            // Up and down arrows move a slot without dragging.
            if (hover && !compact()) {
                // The arrows sit 30 pixels in from the list's right edge. The upper half of the
                // row is the up arrow and the lower half the down arrow, matching the halves
                // mouseClicked tests.
                int ax = this.x + listW - 30;
                // The first row has no up arrow and the last row no down arrow, so moves stay
                // within the list.
                if (i > 0) {
                    boolean up = Draw.in(mx, my, ax, ry, ARROW, rh / 2);
                    g.drawString(this.font, "\u25B2", ax, ry + 1, up ? Draw.GOLD : 0xFFB0A4C6, false);
                    if (up) {
                        tooltip(Component.translatable("quintessence.codex.move_up"));
                    }
                }
                if (i < rows - 1) {
                    boolean down = Draw.in(mx, my, ax, ry + rh / 2, ARROW, rh / 2);
                    g.drawString(this.font, "\u25BC", ax, ry + rh - 9, down ? Draw.GOLD : 0xFFB0A4C6, false);
                    if (down) {
                        tooltip(Component.translatable("quintessence.codex.move_down"));
                    }
                }
            }
            // Compact rows hide name and element, so hovering a filled row shows them as a tooltip
            // instead.
            if (hover && compact() && !v.empty()) {
                tooltip(List.of(v.name(), v.element().copy().withColor(Draw.opaque(v.color()))));
            }
        }
        // Dragged row follows the cursor, with a line where it will land.
        if (dragRow >= 0) {
            // The landing line is shown only over a different row. Dropping a row on itself moves
            // nothing.
            int target = rowAt(mx, my);
            if (target >= 0 && target != dragRow) {
                Draw.over(g, this.x, rowY(target) - 1, this.x + listW - 6, rowY(target) + 1, Draw.GOLD);
            }
            var dv = ClientSpells.view(player(), dragRow);
            g.pose().pushPose();
            // The ghost is raised to depth 250, above the rows but below a carried spell at 400.
            g.pose().translate(0, 0, 250);
            // The ghost is centred on the cursor's Y at the list's left edge, so it moves only up
            // and down.
            Draw.panel(g, this.x, (int) listDragY - rh() / 2, listW - 6, rh(), 0xA0241838, Draw.GOLD);
            if (!dv.icon().isEmpty()) {
                g.renderItem(dv.icon(), this.x + 3, (int) listDragY - 8);
            }
            if (!compact() && !dv.empty()) {
                Draw.fit(g, this.font, dv.name(), this.x + 22, (int) listDragY - 8, listW - 44, 0xFFEDE6F7);
            }
            g.pose().popPose();
        }
    }

    /**
     * Cast rows stack at rh + 2, and storage rows shift down 12 more for the divider. With rh 22
     * and six cast slots, row 5 starts at listTop + 120 and row 6 at listTop + 144 + 12 = listTop
     * + 156.
     */
    private int rowY(int i) {
        // Storage rows start below a gap.
        return listTop() + i * (rh() + 2) + (i >= ClientSpells.slots() ? 12 : 0);
    }

    /** Which row sits under the cursor, or -1. */
    private int rowAt(double mx, double my) {
        // Rows that would be cut off by the bottom edge are not hit-tested, matching what
        // renderSlots draws.
        for (int i = 0; i < ClientSpells.rows(); i++) {
            int ry = rowY(i);
            if (ry + rh() > this.y + this.h) {
                break;
            }
            if (Draw.in(mx, my, this.x, ry, listW() - 6, rh())) {
                return i;
            }
        }
        return -1;
    }

    private void moveRows(int a, int b) {
        // The move is sent first. The local indices are then remapped the same way, so the open
        // slot and the draft follow their spells without waiting for the server.
        PacketDistributor.sendToServer(new GrimoireMovePayload(a, b));
        // Keep the open slot and the draft on the rows they moved to.
        editing = SlotMove.followSelected(editing, a, b);
        // A draft tied to no slot keeps -1 rather than being remapped.
        if (draftSlot >= 0) {
            draftSlot = SlotMove.followSelected(draftSlot, a, b);
        }
    }

    private void renderPalette(GuiGraphics g, int mx, int my) {
        // The palette list is rebuilt each frame from registry and knowledge, so newly learned
        // elements appear without reopening.
        var base = paletteElements();
        for (int i = 0; i < base.size(); i++) {
            ResourceLocation e = base.get(i);
            int[] cell = paletteCell(i, base.size());
            int bx = cell[0];
            int py = cell[1];
            // Base elements may be unknown. They still show, with a grey frame and a dark cover,
            // and clicks on them do not set the brush.
            boolean known = knowledge().knowsElement(e);
            boolean sel = e.equals(brush);
            boolean hover = Draw.in(mx, my, bx, py, 20, 20);
            Draw.panel(g, bx, py, 20, 20, sel ? Draw.PANEL_HI : Draw.PANEL,
                    sel ? Draw.GOLD : (known ? Draw.opaque(CodexData.color(e)) : 0xFF7D7195));
            g.renderItem(CodexData.elementIcon(e), bx + 2, py + 2);
            // Element marks are drawn only on known elements, at depth 100 so they land over the
            // item icon.
            if (ElementMarks.on() && known) {
                // Marks drawn over the icon.
                g.pose().pushPose();
                g.pose().translate(0, 0, 100);
                ElementMarks.draw(g, e, bx + 12, py + 13);
                g.pose().popPose();
            }
            if (!known) {
                Draw.over(g, bx + 1, py + 1, bx + 19, py + 19, 0xC8080410);
            }
            if (hover) {
                // Hover lines give the element name in its colour, then either brush help or the
                // locked notice, then a glossary line chosen by the element's order: 2 or more
                // counts as a hybrid.
                tooltip(List.of(
                        CodexData.name("element", e).withColor(CodexData.color(e)),
                        Component.translatable(known ? "quintessence.codex.brush_help" : "quintessence.codex.element_locked")
                                .withColor(0xFFB0A4C6),
                        Gloss.line(Elements.order(CodexData.elements(), e) >= 2 ? "hybrid" : "element")));
            }
        }
    }

    private void renderPreview(GuiGraphics g, int mx, int my) {
        int side = side();
        int sx = this.x + this.w - side;
        int sy = this.y + 18;
        // The panel runs from 18 pixels below the tab top to 20 pixels above its bottom, leaving
        // room for the buttons in init.
        Draw.panel(g, sx, sy, side, this.h - 38);
        if (draft == null) {
            return;
        }
        // The base spell's name sits in the top strip between the "<" arrow and the icon buttons,
        // so its width leaves 64 pixels for them.
        Draw.fit(g, this.font, CodexData.name("spell", draft.spell()), sx + 16, this.y + 3, side - 16 - 64, 0xFFB0A4C6);
        var elements = CodexData.elements();
        // The pentagram is evaluated separately for link counts, completeness and problems. The
        // compile gives the spell stats, or a failure reason.
        var r = Pentagram.evaluate(draft.vertices(), draft.links(), Pentagram.Rules.DEFAULT,
                (a, b) -> Elements.combine(elements, a, b));
        var c = Casting.compile(access(), draft, editing, player());

        // Three tabs pick which view fills the panel.
        int tw = (side - 10) / 3;
        for (int i = 0; i < 3; i++) {
            int bx = sx + 5 + i * tw;
            boolean sel = i == view;
            boolean hover = Draw.in(mx, my, bx, sy + 4, tw - 1, 13);
            Draw.panel(g, bx, sy + 4, tw - 1, 13,
                    sel || hover ? Draw.PANEL_HI : Draw.PANEL, sel ? Draw.GOLD : Draw.FRAME);
            g.drawCenteredString(this.font, Component.translatable(VIEW_KEYS[i]),
                    bx + (tw - 1) / 2, sy + 7, sel ? Draw.GOLD : 0xFFB0A4C6);
        }
        int ty = sy + 22;
        // A discovery hint, when present, is shown above everything else in gold and pushes the
        // rest of the panel down by its wrapped height.
        var hint = FormulaDiscovery.hint(access(), draft, knowledge());
        if (hint.isPresent()) {
            var h = hint.get();
            // A hint names an element in its colour when it has one, otherwise a focus, otherwise
            // nothing.
            Component arg = h.element().<Component>map(e -> CodexData.name("element", e)
                            .withColor(CodexData.color(e)))
                    .or(() -> h.focus().map(GrimoireTab::focusName))
                    .orElse(Component.empty());
            ty += Draw.wrapped(g, this.font, Component.translatable("quintessence.hint." + h.key(), arg),
                    sx + 6, ty, side - 12, Draw.GOLD) + 4;
        }
        if (c.spell().isPresent()) {
            CompiledSpell s = c.spell().get();
            // The changes view replaces the whole panel body once the draft compiles, so it skips
            // the title and weights.
            if (view == 2) {
                changes(g, s, sx, ty);
                return;
            }
            // A compiled id differing from the draft's spell means the lines formed a formula,
            // which is named directly. Otherwise a procedurally drawn draft gets a generated name,
            // and a plain one keeps its spell's name.
            Component title = !s.id().equals(draft.spell())
                    ? CodexData.name("spell", s.id())
                    : ProceduralNames.drawn(draft) ? ProceduralNames.name(s)
                    : CodexData.name("spell", draft.spell());
            Draw.fit(g, this.font, title.copy().withColor(s.color()), sx + 6, ty, side - 12, 0xFFEDE6F7);
            ty += 11;
            // The label line reads basic, formula or sketch. Basic wins when the compiled
            // definition is basic.
            boolean formula = !s.id().equals(draft.spell());
            g.drawString(this.font, Component.translatable(s.def().basic() ? "quintessence.codex.basic"
                            : formula ? "quintessence.codex.formula" : "quintessence.codex.sketch"),
                    sx + 6, ty, formula ? Draw.GOLD : 0xFFB0A4C6, false);
            ty += 11;
            g.drawString(this.font, Component.translatable("quintessence.codex.element",
                            CodexData.name("element", s.element()).withColor(CodexData.color(s.element()))),
                    sx + 6, ty, 0xFFEDE6F7, false);
            ty += 12;

            // One bar per element weight.
            for (var wgt : s.weights().entrySet()) {
                // Weights are drawn as bars from x + 64 across the rest of the panel, each in its
                // element's colour.
                g.drawString(this.font, CodexData.name("element", wgt.getKey()), sx + 6, ty,
                        Draw.opaque(CodexData.color(wgt.getKey())), false);
                Draw.bar(g, this.font, sx + 64, ty, side - 70, 8, wgt.getValue().floatValue(), CodexData.color(wgt.getKey()), null);
                ty += 10;
            }
            ty += 4;
            // The summary view stops after the weights, and the details view continues with the
            // stat lines.
            if (view == 0) {
                summary(g, s, r, sx, ty);
                return;
            }
            // The focus line uses the focus's plain string, so it shows in the focus colour
            // without the tooltip styling.
            line(g, sx, ty, "quintessence.codex.intent", focusName(s.intent()).getString(), s.intent().color());
            ty += 10;
            // Power is shown to two decimals with the root locale, so the decimal mark stays a
            // dot.
            line(g, sx, ty, "quintessence.codex.power", "x" + String.format(Locale.ROOT, "%.2f", s.powerMult()), 0xFFEDE6F7);

            // The main number is shield, heal or damage by intent.
            String main = switch (s.intent()) {
                case PROTECTION -> "quintessence.codex.shield";
                case SUPPORT -> "quintessence.codex.heal";
                default -> "quintessence.codex.damage";
            };
            // Harmless intents show no main number.
            if (!s.intent().harmless()) {
                // damage(1) is rounded to one decimal: 12.345 becomes 12.3.
                ty += 10;
                line(g, sx, ty, main, CodexData.num(Math.round(s.damage(1) * 10f) / 10.0), Draw.opaque(s.intent().color()));
            }
            // Control gets its own line.
            if (s.intent() == SpellFocus.CONTROL) {
                // The control line shows the configured number of control effects and takes its
                // own ten-pixel row.
                String x = CodexData.num(QConfig.get(QConfig.FOCUS_CONTROL_EFFECTS));
                g.drawString(this.font, Component.translatable("quintessence.codex.control", x),
                        sx + 6, ty + 10, Draw.opaque(s.intent().color()), false);
                ty += 10;
            }
            ty += 10;
            line(g, sx, ty, "quintessence.codex.mana", CodexData.mana(s), 0xFF9B5CFF);
            ty += 10;
            // Cooldown is held in ticks, and dividing by 20 gives seconds, so 50 ticks reads 2.5
            // s.
            line(g, sx, ty, "quintessence.codex.cooldown", CodexData.num(s.cooldown() / 20.0) + " s", 0xFFEDE6F7);
            // The shape line appears only when the compiled form differs from the definition's
            // form, so it shows an actual change.
            if (!s.form().equals(s.def().form())) {
                ty += 10;
                line(g, sx, ty, "quintessence.codex.shape",
                        Component.translatable("quintessence.form." + s.form()).getString(), Draw.GOLD);
            }
            // A path line is shown only when the runes set one.
            if (s.runes().path().isPresent()) {
                ty += 10;
                line(g, sx, ty, "quintessence.codex.path",
                        Component.translatable("quintessence.path." + s.runes().path().get().getSerializedName()).getString(), Draw.GOLD);
            }
            ty += 10;
            // Speed is relative to the definition: a compiled speed of 1.5 on a base of 1.0 reads
            // x1.50.
            line(g, sx, ty, "quintessence.codex.speed",
                    "x" + String.format(Locale.ROOT, "%.2f", s.speed() / s.def().speed()), 0xFFEDE6F7);
            // Range shows only when the runes change its multiplier away from 1.
            if (s.runes().range() != 1) {
                ty += 10;
                line(g, sx, ty, "quintessence.codex.range", CodexData.num(Math.round(s.range() * 10f) / 10.0), 0xFFEDE6F7);
            }
            // Projectiles that fall show where the drop starts.
            if (s.form().equals("projectile") && s.dropAccel() > 0) {
                // The drop starts at the configured share of the range. With range 20 and a share
                // of 0.5, the line reads 10 blocks.
                ty += 10;
                line(g, sx, ty, "quintessence.codex.drops",
                        Component.translatable("quintessence.codex.blocks",
                                Math.round(s.range() * QConfig.get(QConfig.DROP_START))).getString(), 0xFFB0A4C6);
            }
            // Duration only where runes change it, the form lasts, or the cast is held.
            if (s.runes().duration() != 1 || LASTING.contains(s.form())
                    || s.def().cast() == SpellDef.CastType.CONTINUOUS) {
                // Duration is in ticks, shown as seconds like the cooldown.
                ty += 10;
                line(g, sx, ty, "quintessence.codex.duration", CodexData.num(s.duration() / 20.0) + " s", 0xFFEDE6F7);
            }
            if (s.delay() > 0) {
                ty += 10;
                line(g, sx, ty, "quintessence.codex.delay", CodexData.num(s.delay() / 20.0) + " s", 0xFFEDE6F7);
            }
            if (s.radius() > 0) {
                ty += 10;
                line(g, sx, ty, "quintessence.codex.radius", CodexData.num(Math.round(s.radius() * 10f) / 10.0), 0xFFEDE6F7);
            }
            if (s.pierce() > 0) {
                ty += 10;
                line(g, sx, ty, "quintessence.codex.pierce", String.valueOf(s.pierce()), 0xFFEDE6F7);
            }
            RuneMods rm = s.runes();
            // Crit, execute and echo are stored as fractions and shown as whole percentages: 0.15
            // reads 15%.
            if (rm.critChance() > 0) {
                ty += 10;
                line(g, sx, ty, "quintessence.codex.crit", Math.round(rm.critChance() * 100) + "%", Draw.GOLD);
            }
            if (rm.execute() > 0) {
                ty += 10;
                line(g, sx, ty, "quintessence.codex.execute", "+" + Math.round(rm.execute() * 100) + "%", Draw.GOLD);
            }
            if (rm.echo() > 0) {
                ty += 10;
                line(g, sx, ty, "quintessence.codex.echo", Math.round(rm.echo() * 100) + "%", Draw.GOLD);
            }
            // Backfire in red.
            if (rm.backfire() > 0) {
                ty += 10;
                line(g, sx, ty, "quintessence.codex.backfire", Math.round(rm.backfire() * 100) + "%", 0xFFE06C6C);
            }
            ty += 10;
            // Side links and star links from the evaluation are shown as "side / star".
            line(g, sx, ty, "quintessence.codex.links", r.sideLinks() + " / " + r.starLinks(), 0xFFB0A4C6);
            ty += 12;
            // The extra gold line appears only when the evaluation reports the figure complete.
            if (r.complete()) {
                g.drawString(this.font, Component.translatable("quintessence.codex.quintessence"), sx + 6, ty, Draw.GOLD, false);
                ty += 10;
            }
        } else {
            // A failed compile shows its reason from the failure's lower-case name, followed by
            // the pentagram problems.
            ty += Draw.wrapped(g, this.font,
                    Component.translatable("quintessence.fail." + c.failure().name().toLowerCase(Locale.ROOT)),
                    sx + 6, ty, side - 12, 0xFFE06C6C) + 2;
        }
        // All problems are listed here, while renderProblems above the canvas shows only the
        // first.
        for (var problem : r.problems()) {
            ty += Draw.wrapped(g, this.font, Component.literal(problem), sx + 6, ty, side - 12, 0xFFE06C6C);
        }
        // The unsaved label is placed from the tab's bottom and shows whenever the slot does not
        // equal the draft, including an empty slot.
        boolean saved = player().getData(QAttachments.GRIMOIRE).get(editing).map(m -> m.equals(draft)).orElse(false);
        if (!saved) {
            g.drawString(this.font, Component.translatable("quintessence.codex.unsaved"), sx + 6, this.y + this.h - 46, Draw.GOLD, false);
        }
    }

    /** Forms that last, so their duration is always shown. */
    private static final java.util.Set<String> LASTING = java.util.Set.of("zone", "aura", "trap", "orbit");

    /** Readiness meters, mana as a share of your pool and cooldown as a share of half a minute. */
    private void summary(GuiGraphics g, CompiledSpell s, dev.zendera.quintessence.magic.pentagram.Pentagram.Result r, int sx, int ty) {
        int side = side();
        int bw = side - 12;
        // The pool is at least 1, so the divisions below cannot divide by zero.
        double maxMana = Math.max(1, player().getData(QAttachments.MANA).max());

        String main = switch (s.intent()) {
            case PROTECTION -> "quintessence.codex.shield";
            case SUPPORT -> "quintessence.codex.heal";
            default -> "quintessence.codex.damage";
        };
        // A definition with a mana share costs that share of the pool, otherwise the compiled
        // cost. With a 0.25 share and a 200 pool the cost is 50, and the bar is a quarter full.
        double cost = s.def().hasManaShare() ? s.def().manaShare() * maxMana : s.manaCost();

        if (!s.intent().harmless()) {
            // The main bar fills at 60. A spell dealing 30 shows a half bar.
            ty = meter(g, sx, ty, bw, main,
                CodexData.num(Math.round(s.damage(1f) * 10f) / 10.0), s.damage(1f) / 60.0, Draw.opaque(s.intent().color()));
        }
        ty = meter(g, sx, ty, bw, "quintessence.codex.mana", CodexData.mana(s), cost / maxMana, 0xFF9B5CFF);
        // The bar fills at 600 ticks, 30 seconds. A 150-tick cooldown reads 7.5 s with a quarter
        // bar.
        ty = meter(g, sx, ty, bw, "quintessence.codex.cooldown", CodexData.num(s.cooldown() / 20.0) + " s", s.cooldown() / 600.0, 0xFF7FB6E3);
        ty += 2;

        line(g, sx, ty, "quintessence.codex.intent", focusName(s.intent()).getString(), s.intent().color());
        // Only one reach line is shown: radius when the spell has one, otherwise range when
        // positive.
        if (s.radius() > 0) {
            ty += 10;
            line(g, sx, ty, "quintessence.codex.radius", CodexData.num(Math.round(s.radius() * 10f) / 10.0), 0xFFEDE6F7);
        } else if (s.range() > 0) {
            ty += 10;
            line(g, sx, ty, "quintessence.codex.range", CodexData.num(Math.round(s.range() * 10f) / 10.0), 0xFFEDE6F7);
        }
        ty += 10;
        line(g, sx, ty, "quintessence.codex.links", r.sideLinks() + " / " + r.starLinks(), 0xFFB0A4C6);
        if (r.complete()) {
            g.drawString(this.font, Component.translatable("quintessence.codex.quintessence"), sx + 6, ty + 12, Draw.GOLD, false);
        }
    }

    private int meter(GuiGraphics g, int sx, int ty, int bw, String key, String value, double fraction, int colour) {
        g.drawString(this.font, Component.translatable(key), sx + 6, ty, 0xFFB0A4C6, false);
        g.drawString(this.font, value, sx + 6 + bw - this.font.width(value), ty, 0xFFEDE6F7, false);
        // The fraction is clamped to between 0.02 and 1, so a tiny cost still shows a sliver and
        // an overflow fills the bar.
        Draw.bar(g, this.font, sx + 6, ty + 10, bw, 6, (float) Math.max(0.02, Math.min(1, fraction)), colour, null);
        // Each meter takes 21 pixels: the label line, a gap and the bar.
        return ty + 21;
    }

    /** Differences from the saved version of the slot. */
    private void changes(GuiGraphics g, CompiledSpell now, int sx, int ty) {
        int side = side();
        // The stored matrix is compiled with the same slot and player as the draft, so both sides
        // are measured the same way.
        Optional<SpellMatrix> old = saved();
        CompiledSpell before = old.flatMap(m -> Casting.compile(access(), m, editing, player()).spell()).orElse(null);
        // An empty slot, or a stored matrix that no longer compiles, has nothing to compare with
        // and shows the "new" message.
        if (old.isEmpty() || before == null) {
            Draw.wrapped(g, this.font, Component.translatable("quintessence.codex.changes_new"), sx + 6, ty, side - 12, 0xFFB0A4C6);
            return;
        }
        // An empty comparison means the compiled stats match, even if the drawing changed.
        var stats = Comparison.of(before, now);
        if (stats.isEmpty()) {
            Draw.wrapped(g, this.font, Component.translatable("quintessence.codex.changes_none"), sx + 6, ty, side - 12, 0xFFB0A4C6);
            return;
        }
        g.drawString(this.font, Component.translatable("quintessence.codex.changes_title"), sx + 6, ty, 0xFFB0A4C6, false);
        ty += 12;
        for (var st : stats) {
            // The share is signed and whole: 0.15 gives " (+15%)". It is left out when the old
            // value is 0, where no ratio applies.
            String share = st.before() == 0 ? ""
                : String.format(Locale.ROOT, " (%+.0f%%)", st.share() * 100);
            // Better stats show in green and worse ones in red, each line wrapped to the panel
            // width.
            ty += Draw.wrapped(g, this.font, Component.translatable("quintessence.compare." + st.key(),
                            CodexData.num(st.before()), CodexData.num(st.after()), share),
                    sx + 6, ty, side - 12, st.better() ? 0xFF7FE3B0 : 0xFFE06C6C) + 2;
        }
        ty += 4;
        Draw.wrapped(g, this.font, Component.translatable("quintessence.compare.estimate"), sx + 6, ty, side - 12, 0xFF7D7195);
    }

    private void renderProblems(GuiGraphics g) {
        if (draft == null) {
            return;
        }
        var elements = CodexData.elements();
        var r = Pentagram.evaluate(draft.vertices(), draft.links(), Pentagram.Rules.DEFAULT,
                (a, b) -> Elements.combine(elements, a, b));
        Casting.Compiled c = Casting.compile(access(), draft, editing, player());
        Component text = null;
        // A failed compile is reported ahead of pentagram problems, and only one line is shown
        // above the canvas.
        if (c.spell().isEmpty()) {
            text = Component.translatable("quintessence.fail." + c.failure().name().toLowerCase(Locale.ROOT));
        } else if (!r.problems().isEmpty()) {
            text = Component.literal(r.problems().get(0));
        }
        if (text == null) {
            return;
        }
        // With the wizard off, the width leaves room for the wake button at the top right of the
        // middle, so the text does not run under it.
        int aw = this.w - listW() - side() - 8 - (wizard() ? 0 : SpellWizardBar.wakeW(this.font) + 4);
        // The text starts just under the wizard strip when it is shown.
        Draw.wrapped(g, this.font, text, this.x + listW() + 4, this.y + 2 + topExtra(), aw, 0xFFE06C6C);
    }

    /** Guided building: the steps only highlight where to act. */
    private void renderWizard(GuiGraphics g, int mx, int my, float time) {
        if (!wizard()) {
            // When the guide is off, only the small wake button is drawn, at the top right of the
            // middle area.
            SpellWizardBar.renderWake(g, this.font, mx, my,
                    this.x + this.w - side() - SpellWizardBar.wakeW(this.font) - 2, this.y + 2);
            return;
        }
        // The step is clamped first, so turning advanced steps off cannot leave the bar on a
        // hidden step.
        step = step.clamp(advanced());
        bar().render(g, mx, my, barX(), this.y, barW(), step, advanced(), time)
                .ifPresent(this::tooltip);
        // pulse swings between 0 and 1 with the game clock, and glow's alpha between 96 and 240.
        float pulse = 0.5f + 0.5f * (float) Math.sin(time * 0.15);
        int glow = Draw.alpha(0xE3B341, 96 + (int) (144 * pulse));
        float[][] corners = Draw.pentagon(cx(), cy(), radius());
        switch (step) {
            case ELEMENTS -> {
                // Rings mark the empty corners.
                for (int i = 0; i < corners.length; i++) {
                    // Only empty corners get a ring, so each ring disappears once its corner is
                    // painted.
                    if (draft.vertices().get(i).isEmpty()) {
                        Draw.ring(g, corners[i][0], corners[i][1], 15 + 2 * pulse, 1.5f, glow);
                    }
                }
                // Outline the palette.
                var base = paletteElements();
                // The outline is the bounding box of every swatch with a two-pixel margin, so it
                // covers all palette rows.
                if (!base.isEmpty()) {
                    int minX = Integer.MAX_VALUE, minY = Integer.MAX_VALUE;
                    int maxX = 0, maxY = 0;
                    for (int i = 0; i < base.size(); i++) {
                        int[] c = paletteCell(i, base.size());
                        minX = Math.min(minX, c[0]);
                        minY = Math.min(minY, c[1]);
                        maxX = Math.max(maxX, c[0] + 20);
                        maxY = Math.max(maxY, c[1] + 20);
                    }
                    g.renderOutline(minX - 2, minY - 2, maxX - minX + 4, maxY - minY + 4, glow);
                }
            }
            // The links step traces the pentagon's outline with a pulsing width.
            case LINKS -> Draw.outline(g, corners, 1.5f + pulse, glow);
            case RUNES -> {
                // The runes step rings each inner socket, sized from the rune size at the current
                // radius.
                float[][] inner = PentagramCanvas.inner(cx(), cy(), radius());
                for (float[] p : inner) {
                    Draw.ring(g, p[0], p[1], PentagramCanvas.runeSize(radius()) * 0.7f + 3 + 2 * pulse, 1.5f, glow);
                }
            }
            // The core step rings the focus in the centre.
            case CORE -> Draw.ring(g, cx(), cy(), PentagramCanvas.focusSize(radius()) * 0.7f + 3 + 2 * pulse, 1.5f, glow);
            case FORM -> renderFormList(g, mx, my);
            case FINISH -> {
                renderLookPanel(g, mx, my);
                // Show the name the spell will get.
                var c = Casting.compile(access(), draft, editing, player());
                // The name is previewed only when the draft compiles, to the right of the look
                // panel and within the bar's width.
                if (c.spell().isPresent()) {
                    Component name = SpellNamer.name(c.spell().get());
                    int nx = lookX() + LOOK_W + 6;
                    Draw.wrapped(g, this.font, name, nx, this.y + 38 + 5,
                            barX() + barW() - nx, Draw.GOLD);
                }
            }
            default -> {}
        }
    }

    /** Parts of the spell's look set in the finish step. */
    private static final String[] LOOK_PARTS = {"core", "trail", "stamp"};
    /** Choices per part, besides auto. */
    private static final int[] LOOK_COUNT = {6, 4, 4};
    /**
     * Width of the look panel, whose right-hand arrows are placed from this width.
     */
    private static final int LOOK_W = 112;
    private static final int LOOK_ROW = 13;

    /**
     * The look panel sits just under the wizard strip, aligned with the bar's left edge.
     */
    private int lookX() { return barX() + 2; }
    private int lookY() { return this.y + 38 + 4; }

    /**
     * Each part takes three bits of the look value, starting at bit part * 3, so part 1 reads (v
     * >>> 3) & 7. An empty look reads 0, meaning auto, for every part.
     */
    private int lookPart(int part) {
        int v = draft.look().orElse(0);
        return (v >>> (part * 3)) & 7;
    }

    private void cycleLook(int part, int dir) {
        // Each part cycles through auto plus its count. The core has 6 choices, so its values run
        // 0 to 6, and stepping back from 0 lands on 6.
        int next = Math.floorMod(lookPart(part) + dir, LOOK_COUNT[part] + 1);
        int[] parts = {lookPart(0), lookPart(1), lookPart(2)};
        parts[part] = next;
        int packed = SpellLook.choice(parts[0], parts[1], parts[2]);
        // SpellLook.choice builds the stored value from the three parts. A result of 0 clears the
        // look entirely instead of storing zero.
        draft = draft.withLook(packed == 0 ? Optional.empty() : Optional.of(packed));
    }

    private void renderLookPanel(GuiGraphics g, int mx, int my) {
        int px = lookX();
        int py = lookY();
        // Height is 14 for the title, 13 per part and 3 of margin: 56 pixels for three parts.
        Draw.panel(g, px, py, LOOK_W, 14 + LOOK_PARTS.length * LOOK_ROW + 3, 0xE0120A1E, Draw.FRAME);
        g.drawString(this.font, Component.translatable("quintessence.look.title"),
                px + 4, py + 4, Draw.GOLD, false);
        for (int part = 0; part < LOOK_PARTS.length; part++) {
            int ry = py + 14 + part * LOOK_ROW;
            int v = lookPart(part);
            g.drawString(this.font, Component.translatable("quintessence.look." + LOOK_PARTS[part]),
                    px + 4, ry + 2, 0xFFB0A4C6, false);
            // The drawn arrows sit at px + 44 and near the right edge. The hover boxes here only
            // colour them.
            boolean left = Draw.in(mx, my, px + 42, ry, 10, 11);
            boolean right = Draw.in(mx, my, px + LOOK_W - 14, ry, 10, 11);
            g.drawString(this.font, "<", px + 44, ry + 2, left ? Draw.GOLD : 0xFFEDE6F7, false);
            g.drawString(this.font, ">", px + LOOK_W - 12, ry + 2, right ? Draw.GOLD : 0xFFEDE6F7, false);
            // Part value 0 reads as auto, and any other value picks choice v - 1 of that part.
            Component name = Component.translatable("quintessence.look." + LOOK_PARTS[part] + "."
                    + (v == 0 ? "auto" : String.valueOf(v - 1)));
            g.drawCenteredString(this.font, name, px + 70 + 5, ry + 2, v == 0 ? 0xFF7D7195 : 0xFFEDE6F7);
        }
        if (Draw.in(mx, my, px, py, LOOK_W, 14 + LOOK_PARTS.length * LOOK_ROW)) {
            tooltip(Component.translatable("quintessence.look.tip"));
        }
    }

    /**
     * The clickable arrow boxes are a little wider than the drawn ones, starting at px + 38 and
     * LOOK_W - 18.
     */
    private boolean clickLook(double mx, double my) {
        int px = lookX();
        int py = lookY();
        for (int part = 0; part < LOOK_PARTS.length; part++) {
            int ry = py + 14 + part * LOOK_ROW;
            if (Draw.in(mx, my, px + 38, ry, 14, 11)) {
                cycleLook(part, -1);
                return true;
            }
            if (Draw.in(mx, my, px + LOOK_W - 18, ry, 14, 11)) {
                cycleLook(part, 1);
                return true;
            }
        }
        // A click anywhere on the panel is consumed, so it cannot paint or link behind it.
        return Draw.in(mx, my, px, py, LOOK_W, 14 + LOOK_PARTS.length * LOOK_ROW + 3);
    }

    /** Size of the form list popup. */
    private static final int FORM_W = 170;
    private static final int FORM_ROW = 14;
    private static final int FORM_ROWS = 7;
    private int formScroll;

    /**
     * The popup centres on the figure but never starts left of the list edge or above the wizard
     * strip.
     */
    private int formX() { return Math.max(this.x + listW(), (int) cx() - FORM_W / 2); }
    private int formY() { return Math.max(this.y + topExtra(), (int) cy() - (FORM_ROW * FORM_ROWS + 16) / 2); }

    /** Basic spell of a single painted vertex without links, if known. */
    private ResourceLocation loneBasic() {
        // Only an unlinked drawing can be a lone point.
        if (draft == null || draft.links() != 0) {
            return null;
        }
        // LonePoint.only gives the index of the single painted vertex, or a negative value when
        // there is not exactly one.
        int at = LonePoint.only(draft.vertices());
        if (at < 0) {
            return null;
        }
        var element = CodexData.access().registryOrThrow(QDatapackRegistries.ELEMENT)
                .get(draft.vertices().get(at).get());
        if (element == null || element.basicSpell().isEmpty()) {
            return null;
        }
        // The element's basic spell is returned only when the player knows it. Otherwise the
        // normal form list shows.
        return knowledge().knowsSpell(element.basicSpell().get()) ? element.basicSpell().get() : null;
    }

    private void renderFormList(GuiGraphics g, int mx, int my) {
        var forms = knownSpells();
        int fx = formX();
        int fy = formY();
        // A lone point casts its basic spell, so the list gives way to its name.
        var basic = loneBasic();
        // A known lone basic replaces the list with its name, so the form list does not apply to
        // it.
        if (basic != null) {
            g.pose().pushPose();
            g.pose().translate(0, 0, 250);
            // The panel is 114 pixels tall, the same as the list's fourteen per row times seven
            // plus 16, so both views cover the box clickForms tests.
            Draw.panel(g, fx, fy, FORM_W, 114, 0xF8120A1E, Draw.FRAME);
            g.drawString(this.font, Component.translatable("quintessence.wizard.forms"),
                    fx + 4, fy + 4, 0xFFB0A4C6, false);
            int ty = fy + 18 + Draw.wrapped(g, this.font,
                    Component.translatable("quintessence.wizard.forms.lone"),
                    fx + 5, fy + 18, FORM_W - 10, 0xFFB0A4C6);
            Draw.fit(g, this.font, CodexData.name("spell", basic), fx + 5, ty + 4,
                    FORM_W - 10, Draw.GOLD);
            g.pose().popPose();
            return;
        }
        g.pose().pushPose();
        g.pose().translate(0, 0, 250);
        Draw.panel(g, fx, fy, FORM_W, FORM_ROW * FORM_ROWS + 16, 0xF8120A1E, Draw.FRAME_HI);
        g.drawString(this.font, Component.translatable("quintessence.wizard.forms"),
                fx + 4, fy + 4, Draw.GOLD, false);
        // The scroll is clamped on every draw, so a shrinking list of known spells cannot leave it
        // past the end.
        formScroll = RuneTrayModel.clampScroll(formScroll, forms.size(), FORM_ROWS);
        for (int i = 0; i < FORM_ROWS; i++) {
            int index = formScroll + i;
            if (index >= forms.size()) {
                break;
            }
            ResourceLocation id = forms.get(index);
            int ry = fy + 14 + i * FORM_ROW;
            // The draft's current spell is framed and lettered in gold.
            boolean on = id.equals(draft.spell());
            boolean over = Draw.in(mx, my, fx + 3, ry, FORM_W - 6, 13);
            Draw.panel(g, fx + 3, ry, FORM_W - 6, 13,
                    over ? Draw.PANEL_HI : Draw.PANEL, on ? Draw.GOLD : Draw.FRAME);
            Draw.fit(g, this.font, CodexData.name("spell", id), fx + 7, ry + 3,
                    FORM_W - 14, on ? Draw.GOLD : 0xFFEDE6F7);
        }
        g.pose().popPose();
    }

    /**
     * Clicks outside the popup box return false, so the rest of mouseClicked can handle them.
     */
    private boolean clickForms(double mx, double my) {
        var forms = knownSpells();
        int fx = formX();
        int fy = formY();
        if (!Draw.in(mx, my, fx, fy, FORM_W, FORM_ROW * FORM_ROWS + 16)) {
            return false;
        }
        // With a lone basic shown there are no rows to pick.
        if (loneBasic() != null) {
            // Swallow the click so nothing behind the popup reacts.
            return true;
        }
        for (int i = 0; i < FORM_ROWS; i++) {
            int index = formScroll + i;
            if (index >= forms.size()) {
                break;
            }
            if (Draw.in(mx, my, fx + 3, fy + 14 + i * FORM_ROW, FORM_W - 6, 13)) {
                // Picking a row swaps the draft's spell and keeps the drawing. A click on a gap or
                // the title is still consumed.
                draft = draft.withSpell(forms.get(index));
                break;
            }
        }
        return true;
    }

    private void setWizard(boolean on) {
        // The mode is saved to the client config at once, and the tray and kits are closed, since
        // their layout depends on it.
        QClientConfig.GRIMOIRE_WIZARD.set(on);
        QClientConfig.GRIMOIRE_WIZARD.save();
        picking = -1;
        kitsOpen = false;
    }

    /**
     * Changing step closes the rune tray, focus picker and kits.
     */
    private void goTo(WizardStep next) {
        step = next;
        picking = -1;
        kitsOpen = false;
    }

    /**
     * Without the guide, only the wake button reacts. Any other click falls through.
     */
    private boolean clickWizard(double mx, double my) {
        if (!wizard()) {
            if (SpellWizardBar.wakeHit(this.font, mx, my,
                    this.x + this.w - side() - SpellWizardBar.wakeW(this.font) - 2, this.y + 2)) {
                setWizard(true);
                return true;
            }
            return false;
        }
        // The bar reports which action the click hit and, for GOTO, which step.
        var r = bar().click(mx, my, barX(), this.y, barW(), step, advanced());
        switch (r.action()) {
            case GOTO -> goTo(r.step());
            case BACK -> goTo(step.previous(advanced()));
            case NEXT -> goTo(step.next(advanced()));
            case MORE -> {
                QClientConfig.GRIMOIRE_WIZARD_ALL.set(true);
                QClientConfig.GRIMOIRE_WIZARD_ALL.save();
            }
            case FREE -> setWizard(false);
            // A click that misses the bar goes to the popup of the current step, the form list or
            // the look panel, and other steps let it fall through.
            default -> {
                if (step == WizardStep.FORM) {
                    return clickForms(mx, my);
                }
                if (step == WizardStep.FINISH) {
                    return clickLook(mx, my);
                }
                return false;
            }
        }
        return true;
    }

    /**
     * Label on the left in grey, value right-aligned six pixels inside the right column.
     */
    private void line(GuiGraphics g, int sx, int ty, String key, String value, int color) {
        g.drawString(this.font, Component.translatable(key), sx + 6, ty, 0xFFB0A4C6, false);
        g.drawString(this.font, value, sx + side() - 6 - this.font.width(value), ty, color, false);
    }

    @Override
    public boolean mouseClicked(double mx, double my, int button) {
        // A carried spell gets the click first. A left click on a row drops it there and ends the
        // click.
        if (carried != null) {
            int row = button == 0 ? rowAt(mx, my) : -1;
            if (row >= 0) {
                placeCarried(row);
                return true;
            }
            // A miss or a right click drops the carry. A right click ends there, and a left click
            // carries on as a normal click on whatever it hit.
            carried = null;
            if (button != 0) {
                return true; // right click just drops the carry
            }
        }
        // Overlays take the click before anything else, and their handlers consume it.
        if (picking == FOCUS_PICKER && draft != null) {
            return clickFocusPicker(mx, my);
        }
        if (picking >= 0 && draft != null) {
            return clickTray(mx, my);
        }
        if (kitsOpen && draft != null) {
            return clickKits(mx, my);
        }
        // The wizard bar and its popups are checked before the preview tabs, slot list, palette
        // and canvas.
        if (draft != null && clickWizard(mx, my)) {
            return true;
        }
        // Preview tabs.
        if (draft != null) {
            // The tab hit boxes use the same width and offsets renderPreview draws them with.
            int tw = (side() - 10) / 3;
            for (int i = 0; i < 3; i++) {
                if (Draw.in(mx, my, this.x + this.w - side() + 5 + i * tw, this.y + 18 + 4, tw - 1, 13)) {
                    view = i;
                    return true;
                }
            }
        }
        // Set tabs switch the active set.
        int setCount = GrimoireSets.count();
        if (setCount > 1) {
            // The set tab boxes repeat the layout from renderSlots, and a hit asks the server to
            // switch.
            int bw = Math.min(22, (listW() - 6 - (setCount - 1)) / setCount);
            for (int i = 0; i < setCount; i++) {
                if (Draw.in(mx, my, this.x + i * (bw + 1), this.y + 13, bw, 12)) {
                    PacketDistributor.sendToServer(new GrimoireSetPayload(i));
                    return true;
                }
            }
        }
        for (int i = 0; i < ClientSpells.rows(); i++) {
            int ry = rowY(i);
            // Rows past the bottom are not drawn, so they take no click.
            if (ry + rh() > this.y + this.h) {
                break;
            }
            // Only cast slots have a star, so storage rows cannot be selected for casting.
            if (i < ClientSpells.slots() && Draw.in(mx, my, this.x + listW() - 18, ry + rh() / 2 - 6, 10, 12)) {
                PacketDistributor.sendToServer(new SelectPayload(i));
                return true;
            }
            // The arrows only respond in the wide layout, where they are drawn.
            if (!compact() && Draw.in(mx, my, this.x, ry, listW() - 6, rh())) {
                int ax = this.x + listW() - 30;
                if (i > 0 && Draw.in(mx, my, ax, ry, ARROW, rh() / 2)) {
                    moveRows(i, i - 1);
                    return true;
                }
                if (i < ClientSpells.rows() - 1 && Draw.in(mx, my, ax, ry + rh() / 2, ARROW, rh() / 2)) {
                    moveRows(i, i + 1);
                    return true;
                }
            }
            // A press on a row opens it on release, or starts a drag.
            if (Draw.in(mx, my, this.x, ry, listW() - 6, rh())) {
                // The row is not opened yet. The press is remembered so mouseDragged can decide
                // between a move and mouseReleased opening it.
                pressRow = i;
                pressX = mx;
                pressY = my;
                listDragX = mx;
                listDragY = my;
                return true;
            }
        }
        var base = paletteElements();
        for (int i = 0; i < base.size(); i++) {
            if (Draw.in(mx, my, paletteCell(i, base.size())[0], paletteCell(i, base.size())[1], 20, 20)) {
                // Only colours you know can be painted with.
                if (knowledge().knowsElement(base.get(i))) {
                    brush = base.get(i);
                }
                // A click on a locked swatch is consumed without changing the brush.
                return true;
            }
        }
        if (draft == null) {
            return false;
        }
        // The focus ring takes the click before runes and vertices.
        if (PentagramCanvas.focusAt(cx(), cy(), radius(), mx, my)) {
            // Right click clears the focus. Any other button opens the focus picker in place of
            // kits.
            if (button == 1) {
                draft = draft.withFocus(Optional.empty());
            } else {
                kitsOpen = false;
                picking = FOCUS_PICKER;
            }
            return true;
        }
        // Rune sockets: right click empties, any other opens the tray.
        int slot = PentagramCanvas.runeAt(cx(), cy(), radius(), mx, my);
        // The socket check runs before the vertex check.
        if (slot >= 0) {
            if (button == 1) {
                setRune(slot, Optional.empty());
            } else {
                openTray(slot);
            }
            return true;
        }
        // A click that hits no vertex returns false, so the screen may handle it.
        int v = PentagramCanvas.vertexAt(cx(), cy(), radius(), mx, my);
        if (v < 0) {
            return false;
        }
        // Right click empties the vertex and its links.
        if (button == 1) {
            // setVertex also clears every link that touches the vertex.
            setVertex(v, Optional.empty());
            return true;
        }
        // A press on a vertex starts a line. mouseReleased decides whether it paints the vertex or
        // toggles a link.
        dragFrom = v;
        dragX = mx;
        dragY = my;
        return true;
    }

    @Override
    public boolean keyPressed(int key, int scan, int mods) {
        // Escape drops a carry instead of closing the codex.
        if (key == 256 && carried != null) {
            // GLFW key 256 is Escape.
            carried = null;
            return true;
        }
        // With kits open, every key goes to the panel and is consumed, then the panel's close and
        // save requests are checked as in renderKits.
        if (kitsOpen && draft != null) {
            kits().keyPressed(key);
            if (kits.closeRequested()) {
                kitsOpen = false;
            } else if (kits.takeSaveRequest()) {
                saveKit(kits.name());
            }
            return true;
        }
        // The open tray takes every key, so typing a search never switches slots.
        if (picking >= 0 && picking != FOCUS_PICKER && draft != null) {
            // Whether or not the tray used the key, it is consumed.
            if (tray().keyPressed(key)) {
                if (tray.closeRequested()) {
                    picking = -1;
                }
                return true;
            }
            return true;
        }
        // Number keys switch the slot, matching the hotbar.
        if (mods == 0 && picking < 0 && key >= 49 && key <= 57 && key - 49 < ClientSpells.rows()) {
            // GLFW keys 49 to 57 are the digits 1 to 9, so key 49 opens slot 0. Keys past the row
            // count do nothing, and a key with modifiers held is ignored.
            if (mayLeave(key - 49)) {
                editing = key - 49;
                draftSlot = -1;
                loadDraft();
            }
            return true;
        }
        return false;
    }

    @Override
    public boolean mouseDragged(double mx, double my, int button, double dx, double dy) {
        // A row becomes a drag only after the press has travelled, so a click still opens the slot.
        if (pressRow >= 0) {
            // The position is tracked from the first motion so the ghost row follows as soon as
            // the drag begins.
            listDragX = mx;
            listDragY = my;
            // The distance is Manhattan. Moving 2 right and 2 down gives 4, which exceeds 3 and
            // starts a drag, while a 1-pixel wobble stays a click.
            if (dragRow < 0 && Math.abs(mx - pressX) + Math.abs(my - pressY) > 3) {
                dragRow = pressRow;
            }
            return true;
        }
        if (dragFrom < 0) {
            return false;
        }
        dragX = mx;
        dragY = my;
        return true;
    }

    @Override
    public boolean mouseReleased(double mx, double my, int button) {
        // A row press is resolved first and clears both row markers, so a later release cannot
        // reuse them.
        if (pressRow >= 0) {
            int from = pressRow;
            // This local takes the dragged row and hides the static carried spell field within
            // this block.
            int carried = dragRow;
            pressRow = -1;
            dragRow = -1;
            // A drag moves the row to where it was released, and a drop on itself or outside the
            // list does nothing.
            if (carried >= 0) {
                int target = rowAt(mx, my);
                if (target >= 0 && target != carried) {
                    moveRows(carried, target);
                }
            } else if (mayLeave(from)) {
                // A click without a drag opens the row, after mayLeave allows it, and reloads its
                // draft.
                editing = from;
                draftSlot = -1;
                loadDraft();
            }
            return true;
        }
        if (dragFrom < 0) {
            return false;
        }
        int from = dragFrom;
        dragFrom = -1;
        // The line ends on whatever vertex is under the release.
        int to = PentagramCanvas.vertexAt(cx(), cy(), radius(), mx, my);
        // Releasing where the press began is a click, and it paints with the brush.
        if (to == from) {
            // Releasing on the same vertex paints it with the brush.
            if (brush != null) {
                setVertex(from, Optional.of(brush));
            }
        } else if (to >= 0) {
            // The edge is toggled with XOR, so drawing the same line twice removes it. A pair with
            // no edge returns a negative index and is ignored.
            int e = Pentagram.edgeIndex(from, to);
            if (e >= 0) {
                draft = draft.withDrawing(draft.vertices(), draft.links() ^ (1 << e));
            }
        }
        return true;
    }

    /**
     * Replaces one vertex's element. Clearing a vertex also drops every edge touching it, so no
     * link is left hanging from an empty corner.
     */
    private void setVertex(int v, Optional<ResourceLocation> element) {
        var vs = new ArrayList<>(draft.vertices());
        vs.set(v, element);
        int links = draft.links();
        if (element.isEmpty()) {
            for (int e = 0; e < Pentagram.EDGES.length; e++) {
                if (Pentagram.EDGES[e][0] == v || Pentagram.EDGES[e][1] == v) {
                    // The mask bit of each edge whose endpoint is v is cleared. A vertex on two
                    // edges loses both.
                    links &= ~(1 << e);
                }
            }
        }
        draft = draft.withDrawing(vs, links);
    }

    /**
     * Replaces one socket and leaves the others and the links as they are.
     */
    private void setRune(int slot, Optional<ResourceLocation> rune) {
        var rs = new ArrayList<>(draft.runes());
        rs.set(slot, rune);
        draft = draft.withRunes(rs);
    }

    /** The slot as stored, compared to know whether there is anything to save. */
    private Optional<SpellMatrix> saved() {
        // Read fresh from the player's grimoire attachment, so it follows server updates.
        return player().getData(QAttachments.GRIMOIRE).get(editing);
    }

    /** Cell size and column count used to place the focus picker. */
    private static final int PICK = 20;
    private static final int PICK_COLS = 6;

    /** Top-left of the focus picker, centred on the pentagram. */
    private int pickerX(int n) {
        // The picker is centred on the figure by its column count, at most six columns of twenty
        // pixels. Three focuses put its left edge at cx - 34.
        return (int) cx() - Math.min(n, PICK_COLS) * PICK / 2 - 4;
    }

    private int pickerY(int n) {
        // Rows are counted at six per row, at least one, and the picker is raised half their
        // height above the centre.
        int rows = Math.max(1, (n + PICK_COLS - 1) / PICK_COLS);
        return (int) cy() - rows * PICK / 2 - 8;
    }

    /** Lines comparing the draft with a candidate change, as the compare setting allows. */
    private List<Component> compareLines(SpellMatrix candidate, boolean alreadySet) {
        // Comparisons are skipped when the candidate is already in place, when the setting is off,
        // or in shift mode without shift held.
        var mode = QClientConfig.get(QClientConfig.COMPARE);
        if (alreadySet || mode == QClientConfig.CompareMode.OFF
                || (mode == QClientConfig.CompareMode.SHIFT && !Screen.hasShiftDown())) {
            return List.of();
        }
        // Both the draft and the candidate are compiled for the open slot and this player. If
        // either fails, no lines are shown.
        var now = Casting.compile(access(), draft, editing, player()).spell();
        var with = Casting.compile(access(), candidate, editing, player()).spell();
        if (now.isEmpty() || with.isEmpty()) {
            return List.of();
        }
        var out = new ArrayList<Component>();
        out.add(Component.translatable("quintessence.compare.title").withColor(0xFFB0A4C6));
        var stats = Comparison.of(now.get(), with.get());
        if (stats.isEmpty()) {
            out.add(Component.translatable("quintessence.compare.none").withColor(0xFFB0A4C6));
        }
        for (var s : stats) {
            // Same signed share format as the changes view: a share of -0.2 gives " (-20%)".
            String share = s.before() == 0 ? ""
                : String.format(Locale.ROOT, " (%+.0f%%)", s.share() * 100);
            out.add(Component.translatable("quintessence.compare." + s.key(),
                    CodexData.num(s.before()), CodexData.num(s.after()), share)
                    .withColor(s.better() ? 0xFF7FE3B0 : 0xFFE06C6C));
        }
        out.add(Component.translatable("quintessence.compare.estimate").withColor(0xFF7D7195));
        return out;
    }

    /** Name, category and description, then the rune's cost multipliers. */
    static List<Component> runeTooltip(ResourceLocation id) {
        var out = new ArrayList<Component>();
        var rune = CodexData.rune(id);
        // A rune id without a definition still gets its name, in red, and the lines that need the
        // definition are left out.
        out.add(CodexData.name("rune", id).withColor(rune.map(Rune::color).orElse(0xE06C6C)));
        rune.ifPresent(r -> out.add(Component.translatable("quintessence.rune.category."
                + r.category().getSerializedName()).append(" · ").append(CodexData.rarity(r.rarity()))
                .withColor(0xFFB0A4C6)));
        rune.ifPresent(r -> out.add(Gloss.line("rune_" + r.category().getSerializedName())));
        CodexData.desc("rune", id).ifPresent(d -> out.add(d.copy().withColor(0xFFEDE6F7)));
        rune.ifPresent(r -> {
            // Multipliers of exactly 1 are hidden, so only runes that change mana or cooldown list
            // them.
            if (r.mana() != 1) {
                out.add(Component.translatable("quintessence.codex.mana").append(" x" + CodexData.num(r.mana()))
                        .withColor(0xFF9B5CFF));
            }
            if (r.cooldown() != 1) {
                out.add(Component.translatable("quintessence.codex.cooldown").append(" x" + CodexData.num(r.cooldown()))
                        .withColor(0xFFB0A4C6));
            }
        });
        return out;
    }

    /**
     * The order follows the enum, so picker cells stay in the same order across openings.
     */
    private List<SpellFocus> knownFocuses() {
        var out = new ArrayList<SpellFocus>();
        for (SpellFocus f : SpellFocus.values()) {
            if (knowledge().knowsFocus(f)) {
                out.add(f);
            }
        }
        return out;
    }

    private void renderFocusPicker(GuiGraphics g, int mx, int my) {
        var focuses = knownFocuses();
        // n is at least 1, so the picker has a size even with no known focus, when it shows a
        // notice instead.
        int n = Math.max(1, focuses.size());
        int px = pickerX(n);
        int py = pickerY(n);
        // With no focuses the panel widens to fit the notice, at least 80 pixels. Otherwise each
        // focus adds twenty pixels.
        int width = focuses.isEmpty() ? Math.max(80, this.font.width(Component.translatable("quintessence.codex.no_focus")) + 8)
                : n * PICK + 8;
        g.pose().pushPose();
        // The picker is drawn at depth 300, above the canvas and the ghost row.
        g.pose().translate(0, 0, 300);
        Draw.panel(g, px, py, width, 38, 0xF8120A1E, Draw.FRAME_HI);
        g.drawString(this.font, Component.translatable("quintessence.codex.focus"), px + 4, py + 4, Draw.GOLD, false);
        if (focuses.isEmpty()) {
            g.drawString(this.font, Component.translatable("quintessence.codex.no_focus"),
                    px + 4, py + 16, 0xFFB0A4C6, false);
        }
        for (int i = 0; i < focuses.size(); i++) {
            var f = focuses.get(i);
            int bx = px + 4 + i * PICK;
            int by = py + 14;
            boolean hover = Draw.in(mx, my, bx, by, PICK - 2, PICK - 2);
            // The focus already in the ring gets a gold frame, and others a frame in their own
            // colour.
            boolean used = draft.focus().map(f::equals).orElse(false);
            Draw.panel(g, bx, by, PICK - 2, PICK - 2, hover ? Draw.PANEL_HI : Draw.PANEL,
                    used ? Draw.GOLD : Draw.opaque(f.color()));
            g.renderItem(new ItemStack(QItems.focusItem(f).get()), bx + 1, by + 1);
            if (hover) {
                // Hovering a focus compares the spell with it.
                java.util.List<Component> tip = new ArrayList<>(List.of(focusName(f),
                        Component.translatable("quintessence.focus." + f.getSerializedName() + ".desc")
                                .withColor(0xFFEDE6F7)));
                // The comparison uses the draft with this focus in the ring and is suppressed for
                // the focus already there.
                tip.addAll(compareLines(draft.withFocus(Optional.of(f)), used));
                tooltip(tip);
            }
        }
        g.pose().popPose();
    }

    /** Always closes the picker, whatever the click hit. */
    private boolean clickFocusPicker(double mx, double my) {
        // The cells are tested with the same positions the picker draws. The first hit sets the
        // focus.
        var focuses = knownFocuses();
        int n = Math.max(1, focuses.size());
        int px = pickerX(n);
        int py = pickerY(n);
        for (int i = 0; i < focuses.size(); i++) {
            if (Draw.in(mx, my, px + 4 + i * PICK, py + 14, PICK - 2, PICK - 2)) {
                draft = draft.withFocus(Optional.of(focuses.get(i)));
                break;
            }
        }
        // Every click closes the picker and is consumed, hit or miss.
        picking = -1;
        return true;
    }
}

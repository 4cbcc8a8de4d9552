/*
 * Draws the player's ability points, a belt of equipped keystones, a search box with a filter
 * dropdown, the pannable perk tree and a strip of perk cards not placed on the tree. Each render
 * rebuilds the chip layout through chips(p), which also sets pathRows, and mouseClicked rebuilds
 * the same chips to hit-test them against that layout. The static pendingQuery and pendingView are
 * set from outside and used once by the next render. Purchases, equips, respec and focus changes
 * are sent to the server as ProgressActionPayload packets; locally only flash and the tree's path
 * filter change.
 */
package dev.zendera.quintessence.client.gui.codex;

import dev.zendera.quintessence.client.gui.Draw;
import dev.zendera.quintessence.core.QConfig;
import dev.zendera.quintessence.core.Quintessence;
import dev.zendera.quintessence.magic.progress.ModifierSpec;
import dev.zendera.quintessence.magic.progress.PerkCard;
import dev.zendera.quintessence.magic.progress.Progress;
import dev.zendera.quintessence.magic.progress.Progression;
import dev.zendera.quintessence.network.ProgressActionPayload;
import dev.zendera.quintessence.registry.QAttributes;
import dev.zendera.quintessence.registry.QDatapackRegistries;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.network.PacketDistributor;
import org.lwjgl.glfw.GLFW;

/**
 * The perk tree plus the perk belt (keystone strip).
 * Search, click-to-unlock, pan/zoom; the tree fills the tab.
 */
public class ShopTab extends CodexTab {
    private static final int CHIP_H = 14;
    /**
     * Vertical offset of the second row (search box, filters button, respec chip) below the tab
     * top; treeTop is derived from it as y + 20 + 14 + 4 = y + 38.
     */
    private static final int ROW2 = 20;
    /**
     * Card id to the millisecond time of a buy click, passed to the tree view on every render and
     * click; this class only writes to it for purchases from the bottom strip.
     */
    private final java.util.Map<ResourceLocation, Long> flash = new java.util.HashMap<>();
    private SkillTreeView tree;
    /**
     * Set on each render; chips() and the dropdown hit test in mouseClicked read it, so it is 0
     * until the first render.
     */
    private int treeTop;
    /**
     * Time in ms of the first respec click; a second click within 5000 ms sends the respec, and 0
     * means not armed.
     */
    private long respecArmed;

    /**
     * Target tx, ty and zoom for the tree, used and cleared by the next render of any ShopTab.
     */
    private static double[] pendingView;

    /** Queues a search query that is applied to the search box on the next render. */
    public static void query(String q) { pendingQuery = q; }

    /**
     * Centering is deferred to render, which first lays the tree out with one render pass.
     */
    public static void show(double tx, double ty, double zoom) {
        pendingView = new double[]{tx, ty, zoom};
    }

    /**
     * Number of rows the path chips took in the last chips() call; it is 0 while the dropdown is
     * closed and sizes the dropdown panel and its click area.
     */
    private int pathRows = 1;

    @Override
    public String id() {
        return "shop";
    }

    @Override
    public ItemStack icon() {
        return new ItemStack(Items.EMERALD);
    }

    private EditBox search;
    /**
     * Static, so whether the dropdown is open survives re-creating the tab.
     */
    private static boolean filtersOpen;
    private static String pendingQuery;

    @Override
    protected void init() {
        // Each init builds a new tree view sized to the tab, so pan and zoom from before are lost
        // unless restored through pendingView.
        tree = new SkillTreeView(this);
        tree.fit(w, h);
        // Placed at y here, but render moves it to y + ROW2 every frame; its width of 112 is
        // assumed by the filter button's offsets in render.
        search = screen.add(new EditBox(font, x + 4, y, 112, CHIP_H,
                Component.translatable("quintessence.codex.tree_search")));
        search.setHint(Component.translatable("quintessence.codex.tree_search"));
        search.setMaxLength(40);
        search.setResponder(tree::setQuery);
    }

    /** Sets the route of cards highlighted by the tree view. */
    public static void showRoute(java.util.List<ResourceLocation> cards) {
        // Stored on the tree view's static field as an unmodifiable copy, so later edits to the
        // caller's list have no effect; List.copyOf throws on a null list or null element.
        SkillTreeView.route = java.util.List.copyOf(cards);
    }

    @Override
    public boolean keyPressed(int key, int scan, int mods) {
        double step = 48;
        // Returns true only for handled keys so that other keys fall through to the screen; '/'
        // focuses the search box.
        switch (key) {
            case GLFW.GLFW_KEY_EQUAL, GLFW.GLFW_KEY_KP_ADD -> tree.zoomBy(1.2);
            case GLFW.GLFW_KEY_MINUS, GLFW.GLFW_KEY_KP_SUBTRACT -> tree.zoomBy(1 / 1.2);
            case GLFW.GLFW_KEY_HOME -> tree.centerCore();
            case GLFW.GLFW_KEY_SLASH -> search.setFocused(true);
            case GLFW.GLFW_KEY_W, GLFW.GLFW_KEY_UP -> tree.pan(0, step);
            case GLFW.GLFW_KEY_S, GLFW.GLFW_KEY_DOWN -> tree.pan(0, -step);
            case GLFW.GLFW_KEY_A, GLFW.GLFW_KEY_LEFT -> tree.pan(step, 0);
            case GLFW.GLFW_KEY_D, GLFW.GLFW_KEY_RIGHT -> tree.pan(-step, 0);
            default -> {
                return false;
            }
        }
        return true;
    }

    PerkCard card(ResourceLocation id) {
        // Looks the card up in the perk-card datapack registry; render guards against a null
        // result for ids that are not registered.
        return access().registryOrThrow(QDatapackRegistries.PERK_CARD).get(id);
    }

    /** Cards that are not placed on the tree - still shown, as a list below it. */
    private List<Map.Entry<ResourceLocation, PerkCard>> unplaced() {
        // Rebuilt on every call; render, renderUnplaced and mouseClicked each call it, so the list
        // always reflects the current registry.
        List<Map.Entry<ResourceLocation, PerkCard>> out = new ArrayList<>();
        for (var e : CodexData.entries(QDatapackRegistries.PERK_CARD))
            if (!e.getValue().tree().placed()) out.add(e);
        return out;
    }

    private int unplacedHeight() {
        // 22 covers the strip: 3 pixels of gap above the 16 pixel slots plus 3 below.
        return unplaced().isEmpty() ? 0 : 22;
    }

    /**
     * A clickable label; its height is always CHIP_H, on draws it highlighted in gold, click runs
     * from mouseClicked and tip shows on hover.
     */
    private record Chip(int x, int y, int w, Component text, boolean on, Runnable click, Component tip) {}

    /**
     * x, y, width and height of the filters button, rewritten on every render and read by
     * mouseClicked.
     */
    private int[] filterButton = new int[4];
    private int[] respecButton = new int[4];

    private List<Chip> chips(Progress p) {
        List<Chip> out = new ArrayList<>();
        // one row: [ respec ]      filters dropdown is a separate toggle button
        boolean armed = System.currentTimeMillis() - respecArmed < 5000;
        // Only used in the tooltip; in creative it shows 0 levels.
        int levels = player().getAbilities().instabuild ? 0 : QConfig.get(QConfig.TREE_RESPEC_LEVELS);
        net.minecraft.network.chat.Component rn = Component.translatable(
                armed ? "quintessence.codex.respec_sure" : "quintessence.codex.respec");
        int rw = font.width(rn) + 10;
        // Right-aligned on the second row, level with the search box; the label text, and so the
        // width, changes while armed.
        out.add(new Chip(x + w - rw, y + ROW2, rw, rn, armed, () -> {
            // With no cards owned, the click does nothing, not even arming.
            if (p.cards().isEmpty()) return;
            if (armed) {
                respecArmed = 0;
                PacketDistributor.sendToServer(new ProgressActionPayload(
                        ProgressActionPayload.RESPEC, ProgressActionPayload.NONE, 0));
            } else respecArmed = System.currentTimeMillis();
        }, Component.translatable("quintessence.codex.respec.tip", levels)));
        // Reset before the early return, so a closed dropdown leaves pathRows at 0.
        pathRows = 0;
        if (!filtersOpen) return out;

        // element focus chips
        int rowY = treeTop + 4;
        Component el = Component.translatable("quintessence.codex.focus_element");
        // Chips start after the row label, with 6 pixels of padding on each side of it.
        int cx = x + 6 + font.width(el) + 6;
        for (String e : QAttributes.BASE_ELEMENTS) {
            ResourceLocation id = Quintessence.id(e);
            Component name = Component.translatable("element.quintessence." + e);
            int cw = font.width(name) + 10;
            // Index of this element among the chosen affinities, or -1 when not chosen.
            int slot = p.affinity().chosen().indexOf(id);
            boolean on = slot >= 0;
            out.add(new Chip(cx, rowY, cw, name, on, () -> {
                // Clicking a chosen element clears its slot; otherwise it is chosen into slot
                // min(2, count), so 0 chosen gives slot 0, 1 gives 1 and 2 or more gives 2.
                if (on)
                    PacketDistributor.sendToServer(new ProgressActionPayload(ProgressActionPayload.CLEAR_AFFINITY, id, slot));
                else
                    PacketDistributor.sendToServer(new ProgressActionPayload(
                            ProgressActionPayload.CHOOSE_AFFINITY, id, Math.min(2, p.affinity().chosen().size())));
            }, Component.translatable("quintessence.codex.focus_element.tip",
                    Math.round(QConfig.get(QConfig.FOCUS_DISCOUNT_FIRST) * 100),
                    Math.round(QConfig.get(QConfig.FOCUS_DISCOUNT_OTHER) * 100))));
            cx += cw + 3;
        }

        // path focus chips - may take more rows on a narrow tab
        rowY += CHIP_H + 3;
        Component pa = Component.translatable("quintessence.codex.focus_path");
        cx = x + 6 + font.width(pa) + 6;
        int rows = 1;
        for (var path : PerkCard.Path.values()) {
            if (path == PerkCard.Path.NONE) continue;
            Component name = Component.translatable("quintessence.codex.path." + path.getSerializedName());
            int cw = font.width(name) + 10;
            // Wraps when the chip would cross the right margin x + w - 6; wrapped rows start at x
            // + 6, under the label rather than after it.
            if (cx + cw > x + w - 6) {
                cx = x + 6;
                rowY += CHIP_H + 3;
                rows++;
            }
            // On when the player's path focus equals this path's serialized name.
            boolean on = p.pathFocus().filter(path.getSerializedName()::equals).isPresent();
            out.add(new Chip(cx, rowY, cw, name, on, () -> {
                // Clicking the active path sends NONE to clear the focus; otherwise it sends the
                // path's id in the mod namespace.
                var id = on ? ProgressActionPayload.NONE : Quintessence.id(path.getSerializedName());
                PacketDistributor.sendToServer(new ProgressActionPayload(ProgressActionPayload.SET_PATH_FOCUS, id, 0));
                // The tree's filter is set at once on the client, without waiting for the server's
                // reply.
                tree.pathFilter = on ? null : path;
            }, Component.translatable("quintessence.codex.focus_path.tip",
                    QConfig.get(QConfig.PATH_STEP), Math.round(QConfig.get(QConfig.PATH_BONUS) * 1000) / 10.0)));
            cx += cw + 3;
        }
        pathRows = rows;
        return out;
    }

    private Component filterLabel(Progress p) {
        var label = Component.translatable("quintessence.codex.filters");
        var parts = new ArrayList<String>();
        for (ResourceLocation id : p.affinity().chosen())
            parts.add(Component.translatable("element." + id.getNamespace() + "." + id.getPath()).getString());
        p.pathFocus().ifPresent(path -> parts.add(Component.translatable("quintessence.codex.path." + path).getString()));
        if (!parts.isEmpty()) label.append(": " + String.join(", ", parts));
        // The arrow points up while the dropdown is open and down while it is closed.
        return label.append(filtersOpen ? " ▴" : " ▾");
    }

    @Override
    public void render(GuiGraphics g, int mx, int my, float pt) {
        // Draw order matters: belt and search row first, then tree and strip, then the dropdown
        // panel and its labels, with chips last so they lie on top.
        Progress p = Progression.of(player());
        g.drawString(font, Component.translatable("quintessence.codex.ap", p.ap()), x, y + 4, Draw.GOLD, false);

        // perk belt - equipped keystones as uniform slots
        int slots = QConfig.get(QConfig.PERK_SLOTS);
        // The belt label starts at x + 70, leaving room for the AP text drawn at x.
        int labelX = x + 70, slotX = labelX + font.width(Component.translatable("quintessence.codex.perk_slots")) + 6;
        g.drawString(font, Component.translatable("quintessence.codex.perk_slots"),
                labelX, y + 4, 0xFFB0A4C6, false);
        // Splits the width right of the label evenly, minus a 4 pixel gap, capped at 110; 300
        // pixels over 3 slots gives 96. Zero slots skips the division.
        int sw = slots == 0 ? 0 : Math.min(110, (x + w - slotX) / slots - 4);
        List<ResourceLocation> keystones = new ArrayList<>();
        // Keystones fill the slots in equipped order; any beyond the slot count are not drawn.
        for (ResourceLocation id : p.equipped()) {
            PerkCard card = card(id);
            if (card != null && card.tree().kind() == PerkCard.Kind.KEYSTONE) keystones.add(id);
        }
        for (int s = 0; s < slots; s++) {
            int sx = slotX + s * (sw + 4);
            ResourceLocation worn = s < keystones.size() ? keystones.get(s) : null;
            Draw.panel(g, sx, y, sw, 16, Draw.PANEL, worn == null ? Draw.FRAME : Draw.GOLD);
            Draw.fit(g, font, worn == null
                            ? Component.translatable("quintessence.codex.empty_slot").withColor(0xFF7D7195)
                            : CodexData.name("perk_card", worn),
                    sx + 4, y + 4, sw - 8, 0xFFEDE6F7);
        }

        // row 1: search + the filters button (a dropdown in the palette style).
        treeTop = y + ROW2 + CHIP_H + 4;
        search.setPosition(x + 4, y + ROW2);
        // Used once, then cleared, so typing afterwards is not overwritten.
        if (pendingQuery != null) {
            search.setValue(pendingQuery);
            pendingQuery = null;
        }
        Component fl = filterLabel(p);
        // Leaves room for the search box, the belt label offset and a margin, but never less than
        // 60; with w = 300 the cap is 98.
        int fw = Math.min(w - 112 - 70 - 20, font.width(fl) + 12);
        filterButton = new int[]{x + 4 + 112 + 4, y + ROW2, Math.max(60, fw), CHIP_H};
        boolean fh = Draw.in(mx, my, filterButton[0], filterButton[1], filterButton[2], CHIP_H);
        Draw.panel(g, filterButton[0], filterButton[1], filterButton[2], CHIP_H,
                filtersOpen ? Draw.PANEL_HI : Draw.PANEL, filtersOpen ? Draw.GOLD : fh ? Draw.FRAME_HI : Draw.FRAME);
        Draw.fit(g, font, fl, filterButton[0] + 5, filterButton[1] + 3, filterButton[2] - 10, 0xFFEDE6F7);
        if (fh) tooltip(Component.translatable("quintessence.codex.filters.tip"));
        // Height left for the tree after the top rows and the strip, clamped to at least 40 when
        // drawn.
        int treeH = h - (treeTop - y) - unplacedHeight();
        if (pendingView != null) {
            // render once so the layout resolves, then center on the target
            tree.render(g, mx, my, x, treeTop, w, Math.max(40, treeH), flash);
            tree.centerOn(pendingView[0], pendingView[1], pendingView[2]);
            pendingView = null;
        }
        tree.render(g, mx, my, x, treeTop, w, Math.max(40, treeH), flash);
        // The strip sits 3 pixels below the tree, which gives y + h - 19 whenever treeH is at
        // least 40, the same place mouseClicked tests.
        renderUnplaced(g, mx, my, p, treeTop + Math.max(40, treeH) + 3);
        // dropdown panel - drawn after the tree so it overlays the nodes
        if (filtersOpen) {
            // One element row plus pathRows path rows at 17 pixels each, plus 6; pathRows comes
            // from the previous frame's chips() since chips run later here. With 2 path rows: 6 +
            // 3 * 17 = 57.
            int ph = 6 + (1 + pathRows) * (CHIP_H + 3);
            Draw.panel(g, x + 2, treeTop + 2, w - 4, ph, 0xE0100818, Draw.FRAME);
        }
        if (filtersOpen) {
            // category labels for the two filter rows
            int e1 = treeTop + 4;
            g.drawString(font, Component.translatable("quintessence.codex.focus_element"),
                    x + 6, e1 + 3, 0xFFB0A4C6, false);
            g.drawString(font, Component.translatable("quintessence.codex.focus_path"),
                    x + 6, e1 + CHIP_H + 3 + 3, 0xFFB0A4C6, false);
        }
        // Building the chips here also updates pathRows for the next frame and for clicks.
        for (Chip c : chips(p)) {
            boolean hover = Draw.in(mx, my, c.x(), c.y(), c.w(), CHIP_H);
            Draw.panel(g, c.x(), c.y(), c.w(), CHIP_H,
                    c.on() ? Draw.PANEL_HI : Draw.PANEL, c.on() ? Draw.GOLD : hover ? Draw.FRAME_HI : Draw.FRAME);
            g.drawCenteredString(font, c.text(), c.x() + c.w() / 2, c.y() + 3,
                    c.on() ? Draw.GOLD : 0xFFEDE6F7);
            if (hover) tooltip(c.tip());
        }
    }

    /** Bottom strip: perk cards that are not placed on the tree. */
    private void renderUnplaced(GuiGraphics g, int mx, int my, Progress p, int ry) {
        // Cards go left to right and stop once cx passes x + w - 40; mouseClicked uses the same
        // cutoff so hit areas match what is drawn.
        int cx = x;
        for (var e : unplaced()) {
            PerkCard c = e.getValue();
            Component name = CodexData.name("perk_card", e.getKey());
            int cw = Math.min(110, font.width(name) + 12);
            boolean owned = p.cards().contains(e.getKey());
            boolean worn = p.equipped().contains(e.getKey());
            boolean hover = Draw.in(mx, my, cx, ry, cw, 16);
            int rc = Draw.rarity(c.rarity().ordinal());
            Draw.panel(g, cx, ry, cw, 16, hover ? Draw.PANEL_HI : Draw.PANEL,
                    worn ? Draw.GOLD : owned ? Draw.opaque(rc) : Draw.FRAME);
            Draw.fit(g, font, name, cx + 4, ry + 4, cw - 8, owned ? 0xFF7FE3B0 : 0xFFEDE6F7);
            if (hover)
                tooltip(java.util.List.of(name.copy().withColor(rc),
                        Component.translatable("quintessence.codex.cost", c.cost()).withColor(0xFFB0A4C6)));
            cx += cw + 3;
            if (cx > x + w - 40) break;
        }
    }

    /** Human summary of a modifier: "+15% Projectile Power", "+30% Damage". */
    static MutableComponent modifierText(ModifierSpec m) {
        // Uses the attribute's translated name when it is registered, else the path of its id.
        Component name = BuiltInRegistries.ATTRIBUTE.getOptional(m.attribute())
                .map(a -> Component.translatable(a.getDescriptionId()))
                .orElse(Component.literal(m.attribute().getPath()));
        // Percent for any operation other than ADD_VALUE, or for flat amounts under 1 in size
        // unless the attribute path names max mana, armor or regen. A flat 0.15 projectile power
        // shows as a percent; a flat 0.5 armor shows as +0.5.
        boolean percent = m.operation() != AttributeModifier.Operation.ADD_VALUE
                || (Math.abs(m.amount()) < 1 && !m.attribute().getPath().contains("max_mana")
                && !m.attribute().getPath().contains("armor") && !m.attribute().getPath().contains("regen"));
        String v = percent ? CodexData.pct(m.amount())
                : (m.amount() >= 0 ? "+" : "") + CodexData.num(m.amount());
        return Component.literal(v + " ").append(name);
    }

    @Override
    public boolean mouseClicked(double mx, double my, int button) {
        Progress p = Progression.of(player());
        // The filters button is tested first, so toggling works even while the dropdown covers
        // other controls.
        if (Draw.in(mx, my, filterButton[0], filterButton[1], filterButton[2], CHIP_H)) {
            filtersOpen = !filtersOpen;
            return true;
        }
        // while the dropdown is open, it owns its area - click actions / dead space
        if (filtersOpen && Draw.in(mx, my, x + 2, treeTop + 2, w - 4, 6 + (1 + pathRows) * (CHIP_H + 3))) {
            for (Chip c : chips(p)) if (Draw.in(mx, my, c.x(), c.y(), c.w(), CHIP_H)) {
                c.click().run();
                return true;
            }
            return true;
        }
        // With the dropdown closed, only the respec chip is in this list.
        for (Chip c : chips(p)) if (Draw.in(mx, my, c.x(), c.y(), c.w(), CHIP_H)) {
            c.click().run();
            return true;
        }
        // The tree gets the click next and may record a time in flash.
        if (tree.mouseClicked(mx, my, button, flash)) return true;
        // bottom strip: buy unowned ones, equip or unequip keystones directly
        int cx = x, ry = y + h - unplacedHeight() + 3;
        if (unplacedHeight() > 0) for (var e : unplaced()) {
            int cw = Math.min(110, font.width(CodexData.name("perk_card", e.getKey())) + 12);
            if (Draw.in(mx, my, cx, ry, cw, 16)) {
                ResourceLocation id = e.getKey();
                // Equipped cards are unequipped, owned keystones are equipped, owned non-keystones
                // give -1 and nothing is sent, and unowned cards are bought.
                int action = p.equipped().contains(id) ? ProgressActionPayload.UNEQUIP_CARD
                        : p.cards().contains(id)
                        ? (e.getValue().tree().kind() == PerkCard.Kind.KEYSTONE
                        ? ProgressActionPayload.EQUIP_CARD : -1)
                        : ProgressActionPayload.BUY_CARD;
                if (action >= 0) {
                    if (action == ProgressActionPayload.BUY_CARD) flash.put(id, System.currentTimeMillis());
                    PacketDistributor.sendToServer(new ProgressActionPayload(action, id, 0));
                }
                // The click is consumed even when no action is sent.
                return true;
            }
            cx += cw + 3;
            if (cx > x + w - 40) break;
        }
        return false;
    }

    @Override
    public boolean mouseDragged(double mx, double my, int button, double dx, double dy) {
        return tree.mouseDragged(mx, my, dx, dy);
    }

    @Override
    public boolean mouseScrolled(double mx, double my, double sx, double sy) {
        // Only the vertical scroll amount reaches the tree.
        return tree.mouseScrolled(mx, my, sy);
    }
}

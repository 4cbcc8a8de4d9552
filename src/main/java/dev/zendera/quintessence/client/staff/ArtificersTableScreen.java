/*
 * Draws and drives the artificer's table: buttons forge staff parts, assemble or take apart a
 * staff and write a note, a text box renames the assembled staff, and a row of sockets shows the
 * runes on the head. Each tick the widgets are enabled from the menu's checks and the name box is
 * resynced. Socket clicks open a rune picker overlay; picking a rune sends a carve request when no
 * stone is on hand, then an inscribe request. The picking index is shared by rendering and click
 * handling, so both must use the same grid layout.
 */
package dev.zendera.quintessence.client.staff;

import dev.zendera.quintessence.client.gui.Draw;
import dev.zendera.quintessence.magic.Knowledge;
import dev.zendera.quintessence.magic.Sockets;
import dev.zendera.quintessence.magic.fragment.Fragments;
import dev.zendera.quintessence.magic.path.Paths;
import dev.zendera.quintessence.magic.runes.Rune;
import dev.zendera.quintessence.magic.staff.ArtificersTableMenu;
import dev.zendera.quintessence.magic.staff.Chronicles;
import dev.zendera.quintessence.magic.staff.PartData;
import dev.zendera.quintessence.magic.staff.StaffMaterial;
import dev.zendera.quintessence.magic.staff.StaffPart;
import dev.zendera.quintessence.network.CarvePayload;
import dev.zendera.quintessence.network.TableRenamePayload;
import dev.zendera.quintessence.network.TableRunePayload;
import dev.zendera.quintessence.registry.QAttachments;
import dev.zendera.quintessence.registry.QDataComponents;
import dev.zendera.quintessence.registry.QDatapackRegistries;
import dev.zendera.quintessence.registry.QItems;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.resources.language.I18n;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;

/** Forges staff parts, assembles and names staves, and inscribes runes into
 *  the head's sockets; a missing rune stone can be carved for XP plus a blank. */
public class ArtificersTableScreen extends AbstractContainerScreen<ArtificersTableMenu> {

    /**
     * Socket row geometry: socket i is centred at SOCKET_X + 8 + i * 22 across and SOCKET_Y down,
     * relative to the panel.
     */
    private static final int SOCKET_Y = 100;
    private static final int SOCKET_X = 60;
    /**
     * Picker cell size in pixels; each cell draws and hit-tests as PICK - 2 square.
     */
    private static final int PICK = 20;
    private static final int PICK_COLS = 8;
    /**
     * Indexed by StaffPart ordinal, so it holds one button per part.
     */
    private final Button[] forge = new Button[3];
    private Button assemble;
    private Button takeApart;
    private Button writeNote;
    /**
     * Index of the socket whose picker is open, or -1 when no picker is shown.
     */
    private int picking = -1;
    private EditBox nameBox;
    /**
     * Focus state from the previous tick; containerTick compares it with the current focus to
     * detect the box losing focus.
     */
    private boolean nameWasFocused;

    public ArtificersTableScreen(ArtificersTableMenu menu, Inventory inv, Component title) {
        super(menu, inv, title);
        // Panel size; leftPos and topPos are centred from these in super.init, so they must be set
        // before init runs.
        this.imageWidth = 206;
        this.imageHeight = 252;
        this.inventoryLabelY = 159;
        this.inventoryLabelX = 23;
    }

    @Override
    protected void init() {
        super.init();
        for (StaffPart part : StaffPart.values()) {
            int i = part.ordinal();
            // Buttons sit 46 pixels apart, so part 2 starts at leftPos + 128.
            forge[i] = addRenderableWidget(Button.builder(Component.translatable(
                            "quintessence.staff.part." + part.getSerializedName()),
                    b -> click(i))
                    .bounds(leftPos + 36 + i * 46, topPos + 20, 44, 16).build());
        }
        assemble = addRenderableWidget(Button.builder(
                        Component.translatable("quintessence.table.assemble"), b -> click(ArtificersTableMenu.BUTTON_ASSEMBLE))
                .bounds(leftPos + 140, topPos + 58, 60, 14).build());
        nameBox = addRenderableWidget(new EditBox(font, leftPos + 50, topPos + 112, 146, 12,
                Component.translatable("quintessence.table.staff_name")));
        nameBox.setMaxLength(32);
        nameBox.setHint(Component.translatable("quintessence.table.staff_name_hint")
                .withColor(0xFF7D7195));
        takeApart = addRenderableWidget(Button.builder(
                        Component.translatable("quintessence.table.take_apart"), b -> click(ArtificersTableMenu.BUTTON_TAKE_APART))
                .bounds(leftPos + 140, topPos + 74, 60, 14).build());
        writeNote = addRenderableWidget(Button.builder(
                        Component.translatable("quintessence.table.write_note"), b -> click(ArtificersTableMenu.BUTTON_WRITE_NOTE))
                .bounds(leftPos + 38, topPos + 138 + 1, 126, 16).build());
    }

    private void click(int id) {
        // The menu's own button check runs first on the client, and only a click it accepts is
        // sent to the server.
        if (menu.clickMenuButton(minecraft.player, id)) {
            minecraft.gameMode.handleInventoryButtonClick(menu.containerId, id);
        }
    }

    @Override
    protected void containerTick() {
        super.containerTick();
        for (StaffPart part : StaffPart.values()) {
            // An empty result means the part cannot be forged now; the tooltip then shows a level
            // cost of 0.
            Optional<StaffMaterial> m = menu.forgeable(minecraft.player, part);
            forge[part.ordinal()].active = m.isPresent();
            forge[part.ordinal()].setTooltip(Tooltip.create(Component.translatable(
                    "quintessence.table.forge_cost",
                    part.cost, m.map(StaffMaterial::levelCost).orElse(0))));
        }
        assemble.active = menu.canAssemble();
        takeApart.active = menu.canTakeApart();
        writeNote.active = menu.canWriteNote();
        writeNote.setTooltip(Tooltip.create(Component.translatable(
                "quintessence.table.write_note_tip", Fragments.perNote())));

        // Name box: editable only for an assembled staff; the name is sent when focus leaves.
        ItemStack staff = menu.get(5);
        boolean whole = staff.has(QDataComponents.STAFF.get());
        nameBox.setEditable(whole);
        nameBox.active = whole;
        // A focused-to-unfocused change since the last tick sends the typed name once.
        if (nameWasFocused && !nameBox.isFocused()) sendName();
        nameWasFocused = nameBox.isFocused();
        // The box is only overwritten while unfocused, so the server's name shows again without
        // clobbering text being typed.
        if (!nameBox.isFocused()) {
            String shown = whole ? Chronicles.of(staff).name().orElse("") : "";
            if (!nameBox.getValue().equals(shown)) nameBox.setValue(shown);
        }
    }

    @Override
    protected void renderBg(GuiGraphics g, float pt, int mx, int my) {
        Draw.panel(g, leftPos, topPos, imageWidth, imageHeight, Draw.BG, Draw.FRAME);
        for (var slot : menu.slots) {
            // Each frame is 18 pixels square and starts one pixel before the slot, around its
            // 16-pixel item area.
            Draw.panel(g, leftPos + slot.x - 1, topPos + slot.y - 1, 18, 18,
                    0xFF0C0716, Draw.FRAME);
        }
        g.drawString(font, "→", leftPos + 90, topPos + 70, 0xFFB0A4C6, false);
        g.drawString(font, "→", leftPos + 164, topPos + 28, 0xFFB0A4C6, false);
        g.drawString(font, Component.translatable("quintessence.table.staff_name"),
                leftPos + 14, topPos + 114, 0xFFB0A4C6, false);
    }

    @Override
    protected void renderLabels(GuiGraphics g, int mx, int my) {
        g.drawString(font, title, 8, 6, Draw.GOLD, false);
        g.drawString(font, playerInventoryTitle, inventoryLabelX, inventoryLabelY,
                0xFFB0A4C6, false);
        g.drawString(font, Component.translatable("quintessence.table.parts"),
                14, 54, 0xFFB0A4C6, false);
        g.drawString(font, Component.translatable("quintessence.table.research"),
                14, 126, 0xFFB0A4C6, false);
    }

    @Override
    public void render(GuiGraphics g, int mx, int my, float pt) {
        super.render(g, mx, my, pt);
        renderSockets(g, mx, my);
        // While the picker is open it owns the tooltip, so the normal slot tooltip is skipped.
        if (picking >= 0) {
            renderPicker(g, mx, my);
        } else {
            renderTooltip(g, mx, my);
        }
    }

    /** Rune sockets on the head, from its material and the player's path. */
    private int slotCount(PartData head) {
        // A head whose material is not found has no sockets.
        return StaffClient.material(head.material())
                .map(m -> m.runeSlots(Paths.staffSockets(Minecraft.getInstance().player)))
                .orElse(0);
    }

    private void renderSockets(GuiGraphics g, int mx, int my) {
        Optional<PartData> head = menu.runeTarget();
        g.drawString(font, Component.translatable("quintessence.table.runes"),
                leftPos + 14, topPos + SOCKET_Y - 4, 0xFFB0A4C6, false);
        if (head.isEmpty()) {
            g.drawString(font, Component.translatable("quintessence.table.no_head"),
                    leftPos + SOCKET_X, topPos + SOCKET_Y - 4, 0xFF7D7195, false);
            return;
        }
        int n = slotCount(head.get());
        // Sockets are still looped below, but with n of 0 the loop draws nothing.
        if (n == 0) {
            g.drawString(font, Component.translatable("quintessence.table.no_slots"),
                    leftPos + SOCKET_X, topPos + SOCKET_Y - 4, 0xFF7D7195, false);
        }
        for (int i = 0; i < n; i++) {
            float x = leftPos + SOCKET_X + 8 + i * 22;
            float y = topPos + SOCKET_Y;
            // The head's rune list can be shorter than its socket count; missing entries count as
            // empty sockets.
            Optional<ResourceLocation> id = i < head.get().runes().size()
                    ? head.get().runes().get(i) : Optional.empty();
            Optional<Rune> rune = id.flatMap(this::rune);
            // Hover highlighting is off while a picker is open, so only the socket being filled is
            // ringed in white.
            boolean hover = picking < 0
                    && Draw.in(mx, my, (int) x - 9, (int) y - 9, 18, 18);
            int c = rune.map(Rune::color).orElse(0x6B5A88);
            Draw.disc(g, x, y, 9f, 0xF0140C20);
            Draw.ring(g, x, y, 9f, hover || picking == i ? 1.6f : 1f,
                    hover || picking == i ? 0xFFFFFFFF : Draw.opaque(c));
            // Buffered shapes are flushed so the rune icon is drawn over the disc and ring.
            g.flush();
            rune.ifPresent(r -> g.renderItem(icon(r), (int) x - 8, (int) y - 8));
            if (hover) {
                List<Component> tip = new ArrayList<>();
                tip.add(id.map(this::name).orElse(
                        Component.translatable("quintessence.codex.rune_slot")));
                id.flatMap(this::desc).ifPresent(tip::add);
                tip.add(Component.translatable("quintessence.codex.rune_help")
                        .withColor(0xFFB0A4C6));
                g.renderComponentTooltip(font, tip, mx, my);
            }
        }
    }

    private Optional<Rune> rune(ResourceLocation id) {
        return minecraft.level.registryAccess().registryOrThrow(QDatapackRegistries.RUNE)
                .getOptional(id);
    }

    private static ItemStack icon(Rune r) {
        return new ItemStack(BuiltInRegistries.ITEM.get(r.icon()));
    }

    private Component name(ResourceLocation id) {
        // Falls back to the bare path when no translation exists, and turns red when the id is not
        // in the rune registry.
        return Component.translatableWithFallback("rune." + id.getNamespace() + "."
                        + id.getPath(), id.getPath())
                .withColor(rune(id).map(Rune::color).orElse(0xE06C6C));
    }

    private Optional<Component> desc(ResourceLocation id) {
        String key = "rune." + id.getNamespace() + "." + id.getPath() + ".desc";
        // Gives a description line only when the language has that key, so tooltips never show a
        // raw key.
        return I18n.exists(key)
                ? Optional.of(Component.translatable(key).withColor(0xFFEDE6F7))
                : Optional.empty();
    }

    /** Inscribable runes: known ones only, sorted by category, then id. */
    private List<ResourceLocation> knownRunes() {
        Knowledge knowledge = minecraft.player.getData(QAttachments.KNOWLEDGE);
        List<ResourceLocation> out = new ArrayList<>();
        // Sorting happens before the knowledge filter, so the shown order is category, then full
        // id text; the lambda's parameter type is spelled out so the chained comparator can infer
        // its types.
        minecraft.level.registryAccess().registryOrThrow(QDatapackRegistries.RUNE).entrySet()
                .stream()
                .sorted(Comparator.comparing(
                                (java.util.Map.Entry<net.minecraft.resources.ResourceKey<Rune>, Rune> e) -> e.getValue().category())
                        .thenComparing(e -> e.getKey().location().toString()))
                .forEach(e -> {
                    if (knowledge.knowsRune(e.getKey().location())) out.add(e.getKey().location());
                });
        return out;
    }

    /** Stones on hand for one rune. */
    private int stones(ResourceLocation id) {
        // Creative players report 99, which the picker treats as "no count to show".
        if (minecraft.player.getAbilities().instabuild) return 99;
        return Sockets.count(minecraft.player, new Sockets.RunePiece(id));
    }

    /** Could the player carve this rune here? (XP + a blank on hand.) */
    private boolean canCarve(ResourceLocation id) {
        var player = minecraft.player;
        // Creative players can always carve; otherwise the rune must exist, the player's level
        // must reach its carve cost and any inventory slot must hold a blank.
        if (player.getAbilities().instabuild) return true;
        Optional<Rune> rune = rune(id);
        if (rune.isEmpty() || player.experienceLevel < Sockets.carveLevels(rune.get())) {
            return false;
        }
        Inventory inv = player.getInventory();
        for (int i = 0; i < inv.getContainerSize(); i++) {
            if (inv.getItem(i).is(QItems.RUNE_BLANK.get())) return true;
        }
        return false;
    }

    private int pickerX() { return leftPos + 8; }

    private int pickerY(int n) { return topPos + SOCKET_Y + 12; }

    private void renderPicker(GuiGraphics g, int mx, int my) {
        List<ResourceLocation> runes = knownRunes();
        // An empty list still gets one row, room for the "no runes" message.
        int n = Math.max(1, runes.size());
        // Rounds up to whole rows: 9 runes give (9 + 7) / 8 = 2 rows, a panel 168 wide and 58
        // high.
        int rows = (n + PICK_COLS - 1) / PICK_COLS;
        int px = pickerX();
        int py = pickerY(n);
        g.pose().pushPose();
        // Lifts the whole overlay above slots, item icons and the socket row.
        g.pose().translate(0, 0, 400);
        Draw.panel(g, px, py, PICK_COLS * PICK + 8, rows * PICK + 18,
                0xF8120A1E, Draw.FRAME_HI);
        g.drawString(font, Component.translatable("quintessence.codex.runes"),
                px + 4, py + 4, Draw.GOLD, false);
        if (runes.isEmpty()) {
            g.drawString(font, Component.translatable("quintessence.codex.no_runes"),
                    px + 4, py + 16, 0xFFB0A4C6, false);
        }
        Component tip = null;
        for (int i = 0; i < runes.size(); i++) {
            // Cell positions must match hoveredPick, which repeats this formula for hit-testing.
            int bx = px + 4 + (i % PICK_COLS) * PICK;
            int by = py + 14 + (i / PICK_COLS) * PICK;
            Optional<Rune> r = rune(runes.get(i));
            boolean hover = Draw.in(mx, my, bx, by, PICK - 2, PICK - 2);
            Draw.panel(g, bx, by, PICK - 2, PICK - 2, hover ? Draw.PANEL_HI : Draw.PANEL,
                    Draw.opaque(r.map(Rune::color).orElse(0x6B5A88)));
            r.ifPresent(x -> g.renderItem(icon(x), bx + 1, by + 1));
            int stones = stones(runes.get(i));
            g.pose().pushPose();
            // Raises the dimming overlay and count above the rune's item icon.
            g.pose().translate(0, 0, 200);
            // No stones dims the cell; 1 to 98 shows the count in the corner; 99 or more shows
            // nothing.
            if (stones <= 0) {
                Draw.over(g, bx + 1, by + 1, bx + PICK - 3, by + PICK - 3, 0xA0080410);
            } else if (stones < 99) {
                g.drawString(font, String.valueOf(stones),
                        bx + PICK - 3 - font.width(String.valueOf(stones)), by + PICK - 10,
                        0xFFEDE6F7);
            }
            g.pose().popPose();
            if (hover) tip = name(runes.get(i));
        }
        if (tip != null) {
            List<Component> lines = new ArrayList<>(List.of(tip));
            // tip is set only when a cell is hovered, so this index is never -1 here.
            int hovered = hoveredPick(mx, my, runes.size());
            desc(runes.get(hovered)).ifPresent(lines::add);
            // With no stone on hand, the tooltip says whether the rune can be carved and for how
            // many levels.
            if (stones(runes.get(hovered)) <= 0) {
                int levels = rune(runes.get(hovered)).map(Sockets::carveLevels).orElse(0);
                boolean carve = canCarve(runes.get(hovered));
                lines.add(Component.translatable(
                                carve ? "quintessence.codex.carve" : "quintessence.codex.no_stone",
                                levels)
                        .withColor(carve ? Draw.GOLD : 0xE06C6C));
            }
            g.renderComponentTooltip(font, lines, mx, my);
        }
        g.pose().popPose();
    }

    /**
     * Returns the grid index under the mouse, or -1 when it is outside every cell.
     */
    private int hoveredPick(double mx, double my, int n) {
        int px = pickerX();
        int py = pickerY(n);
        for (int i = 0; i < n; i++) {
            if (Draw.in(mx, my, px + 4 + (i % PICK_COLS) * PICK, py + 14 + (i / PICK_COLS) * PICK,
                    PICK - 2, PICK - 2)) return i;
        }
        return -1;
    }

    private void sendName() {
        // Renames are only sent while an assembled staff is in the slot.
        if (menu.get(5).has(QDataComponents.STAFF.get())) {
            PacketDistributor.sendToServer(new TableRenamePayload(nameBox.getValue()));
        }
    }

    @Override
    public boolean keyPressed(int key, int scan, int mods) {
        if (nameBox.isFocused()) {
            if (key == 257 || key == 335) { // Enter / keypad enter
                sendName();
                // Clearing nameWasFocused as well keeps containerTick from sending the same name a
                // second time.
                nameBox.setFocused(false);
                nameWasFocused = false;
                return true;
            }
            // While typing, swallow every key except Esc, which still closes the screen
            if (nameBox.keyPressed(key, scan, mods) || key != 256) return true;
        }
        return super.keyPressed(key, scan, mods);
    }

    @Override
    public void removed() {
        // Closing the screen skips the tick that would detect lost focus, so a name still being
        // edited is sent here.
        if (nameBox != null && nameBox.isFocused()) sendName();
        super.removed();
    }

    @Override
    public boolean mouseClicked(double mx, double my, int button) {
        // While picking, every click is consumed and the picker closes, whether or not a rune was
        // chosen.
        if (picking >= 0) {
            List<ResourceLocation> runes = knownRunes();
            int i = hoveredPick(mx, my, runes.size());
            if (i >= 0) {
                ResourceLocation id = runes.get(i);
                if (stones(id) <= 0) {
                    // No stone: carve (xp + blank). If we cannot, close.
                    if (!canCarve(id)) {
                        picking = -1;
                        return true;
                    }
                    // The carve request goes before the inscribe request, so the stone it makes is
                    // there for the inscription.
                    PacketDistributor.sendToServer(new CarvePayload(id));
                }
                PacketDistributor.sendToServer(new TableRunePayload(picking, Optional.of(id)));
            }
            picking = -1;
            return true;
        }
        Optional<PartData> head = menu.runeTarget();
        if (head.isPresent()) {
            // Uses the same 18-pixel boxes centred on each socket as renderSockets.
            for (int i = 0; i < slotCount(head.get()); i++) {
                int x = leftPos + SOCKET_X + 8 + i * 22;
                int y = topPos + SOCKET_Y;
                if (Draw.in(mx, my, x - 9, y - 9, 18, 18)) {
                    // Right click clears the socket's rune; any other button opens the picker for
                    // it.
                    if (button == 1) {
                        PacketDistributor.sendToServer(
                                new TableRunePayload(i, Optional.empty()));
                    } else {
                        picking = i;
                    }
                    return true;
                }
            }
        }
        return super.mouseClicked(mx, my, button);
    }
}

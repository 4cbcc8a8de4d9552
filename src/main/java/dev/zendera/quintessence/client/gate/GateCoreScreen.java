/*
 * Draws the gate core menu and turns clicks into container button ids, reading everything it shows
 * from the snapshot that the menu holds in menu.info(). Snapshots arrive through receive, which
 * stores them in the open menu. Each tick, containerTick clamps the scroll, shows the arrows only
 * when there are more than four keys, and relabels the two buttons. renderBg draws panels, row
 * highlights, colour swatches and the mana bar; renderLabels draws the text over them. Clicks go
 * out as ids: 100 toggles, 101 changes access, and 200 plus an entry index picks a key.
 */
package dev.zendera.quintessence.client.gate;

import dev.zendera.quintessence.client.gui.Draw;
import dev.zendera.quintessence.magic.gate.GateCoreMenu;
import dev.zendera.quintessence.magic.gate.GateKeyItem;
import dev.zendera.quintessence.magic.gate.GateReason;
import dev.zendera.quintessence.network.GateCoreInfoPayload;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;

/**
 * Интерфейс ядра врат.
 *
 * Показывает список ключей с прокруткой по четыре строки, выбранный ключ подсвечивается
 * золотом. Ниже - кнопки включения и доступа, состояние, запас маны и цена перехода.
 */
public class GateCoreScreen extends AbstractContainerScreen<GateCoreMenu> {

    /**
     * The list starts at (8, 44) within the panel and is four rows of 16 pixels, so it is 64
     * pixels tall and ends at y 108, just above the state line drawn at 110.
     */
    private static final int LIST_X = 8;
    private static final int LIST_Y = 44;
    private static final int LIST_W = 144;
    private static final int ROW_H = 16;
    private static final int ROWS = 4;

    private Button toggle;
    private Button access;
    private Button up;
    private Button down;

    /**
     * Index of the first visible entry, kept between 0 and max(0, entries - ROWS).
     */
    private int scroll;

    public GateCoreScreen(GateCoreMenu menu, Inventory inv, Component title) {
        super(menu, inv, title);
        this.imageWidth = 176;
        this.imageHeight = 226;
        // Puts the inventory label far below the 226-pixel-tall panel.
        this.inventoryLabelY = 10_000;
    }

    /**
     * Принимает снимок состояния ядра и передаёт его открытому меню, если номер контейнера совпадает.
     */
    public static void receive(GateCoreInfoPayload payload) {
        LocalPlayer player = Minecraft.getInstance().player;
        // A snapshot is applied only if the player's open menu is a gate core menu with the same
        // container id; otherwise it is dropped.
        if (player != null
                && player.containerMenu instanceof GateCoreMenu m
                && m.containerId == payload.containerId()) {
            m.setInfo(payload);
        }
    }

    @Override
    protected void init() {
        super.init();
        toggle = addRenderableWidget(Button.builder(Component.empty(), b -> click(100))
                .bounds(leftPos + 8, topPos + 122, 78, 14).build());
        access = addRenderableWidget(Button.builder(Component.empty(), b -> click(101))
                .bounds(leftPos + 90, topPos + 122, 78, 14).build());
        up = addRenderableWidget(Button.builder(Component.literal("^"), b -> scroll(-1))
                .bounds(leftPos + 154, topPos + LIST_Y, 14, 14).build());
        // The down arrow's bottom edge lines up with the list's bottom: 44 + 4 * 16 - 14 = 94.
        down = addRenderableWidget(Button.builder(Component.literal("v"), b -> scroll(1))
                .bounds(leftPos + 154, topPos + LIST_Y + ROWS * ROW_H - 14, 14, 14).build());
    }

    private void click(int id) {
        minecraft.gameMode.handleInventoryButtonClick(menu.containerId, id);
    }

    private List<GateCoreInfoPayload.Entry> entries() {
        GateCoreInfoPayload info = menu.info();
        return info == null ? List.of() : info.entries();
    }

    private void scroll(int by) {
        // With 6 entries the limit is 2, so scrolling down from 2 stays at 2; with 3 or fewer
        // entries it is always 0.
        scroll = Mth.clamp(scroll + by, 0, Math.max(0, entries().size() - ROWS));
    }

    @Override
    protected void containerTick() {
        super.containerTick();
        GateCoreInfoPayload info = menu.info();
        // Re-clamps every tick, because a new snapshot may hold fewer entries and leave scroll
        // past the end.
        scroll(0);
        boolean more = entries().size() > ROWS;
        up.visible = more;
        down.visible = more;
        // Both buttons stay disabled until the first snapshot arrives.
        toggle.active = access.active = info != null;
        if (info != null) {
            toggle.setMessage(Component.translatable(info.enabled()
                    ? "quintessence.frame.close" : "quintessence.frame.open"));
            access.setMessage(Component.translatable("quintessence.frame.access_button",
                    Component.translatable("quintessence.frame.access." + info.access())));
            access.setTooltip(Tooltip.create(Component.translatable("quintessence.frame.access_tip")));
        }
    }

    @Override
    public boolean mouseScrolled(double mx, double my, double dx, double dy) {
        // The hit area is 20 pixels wider than the list, so wheel turns over the arrow column at x
        // 154 scroll it too.
        if (Draw.in(mx, my, leftPos + LIST_X, topPos + LIST_Y, LIST_W + 20, ROWS * ROW_H)) {
            // A positive dy (wheel up) moves toward the start of the list.
            scroll(dy > 0 ? -1 : 1);
            return true;
        }
        return super.mouseScrolled(mx, my, dx, dy);
    }

    @Override
    public boolean mouseClicked(double mx, double my, int button) {
        // Клик по строке списка выбирает соответствующий ключ.
        if (button == 0 && Draw.in(mx, my, leftPos + LIST_X, topPos + LIST_Y, LIST_W, ROWS * ROW_H)) {
            // Converts the mouse y to an entry index; for example, a click 35 pixels below the
            // list top gives row 2, plus scroll.
            int row = (((int) my) - topPos - LIST_Y) / ROW_H + scroll;
            if (row >= 0 && row < entries().size()) {
                // Sends the absolute entry index, not the visible row, so the id stays correct
                // after scrolling.
                click(200 + row);
                return true;
            }
        }
        return super.mouseClicked(mx, my, button);
    }

    @Override
    protected void renderBg(GuiGraphics g, float partialTick, int mx, int my) {
        Draw.panel(g, leftPos, topPos, imageWidth, imageHeight, Draw.BG, Draw.FRAME);

        for (var slot : menu.slots) {
            // Each slot gets an 18-pixel frame, one pixel outside the 16-pixel item area.
            Draw.panel(g, leftPos + slot.x - 1, topPos + slot.y - 1, 18, 18, -15988970, Draw.FRAME);
        }
        // Подложка под список ключей.
        Draw.panel(g, leftPos + LIST_X - 1, topPos + LIST_Y - 1, LIST_W + 2, ROWS * ROW_H + 2,
                -15988970, Draw.FRAME);

        GateCoreInfoPayload info = menu.info();
        List<GateCoreInfoPayload.Entry> list = entries();
        // Stops after four rows or at the end of the list, whichever comes first.
        for (int i = 0; i < ROWS && i + scroll < list.size(); i++) {
            GateCoreInfoPayload.Entry e = list.get(i + scroll);
            int y = topPos + LIST_Y + i * ROW_H;
            int x = leftPos + LIST_X;
            boolean chosen = info != null && e.id().equals(info.chosen());
            boolean hover = Draw.in(mx, my, x, y, LIST_W, ROW_H);
            // The chosen key's gold fill takes precedence over the hover fill.
            if (chosen) {
                g.fill(x, y, x + LIST_W, y + ROW_H, Draw.alpha(Draw.GOLD, 70));
            } else if (hover) {
                g.fill(x, y, x + LIST_W, y + ROW_H, Draw.alpha(Draw.FRAME_HI, 50));
            }
            // Цветная метка ключа.
            g.fill(x + 3, y + 4, x + 11, y + 12, Draw.opaque(e.color()));
        }

        if (info != null) {
            // A non-positive cap gives an empty bar instead of dividing by zero.
            Draw.bar(g, font, leftPos + 8, topPos + 142, 160, 10,
                    info.cap() <= 0 ? 0 : (float) info.mana() / info.cap(),
                    6281471, Component.translatable("quintessence.frame.mana_bar",
                            info.mana(), info.cap()));
        }
    }

    @Override
    protected void renderLabels(GuiGraphics g, int mx, int my) {
        // Label coordinates are relative to the panel's corner, unlike the absolute ones in
        // renderBg.
        g.drawString(font, title, 8, 6, Draw.GOLD, false);

        GateCoreInfoPayload info = menu.info();
        if (info == null) {
            // Before the first snapshot only a placeholder is drawn, and the early return skips
            // every line below that reads info.
            g.drawString(font, "...", 12, LIST_Y + 4, -5200698, false);
            return;
        }

        Component vaults = info.vaults() == 0
                ? Component.translatable("quintessence.frame.no_vaults")
                : Component.translatable("quintessence.frame.vaults", info.vaults(), info.vaultKeys());
        Draw.fit(g, font, Component.translatable("quintessence.frame.core_keys"), 84, 20, 84, -5200698);
        Draw.fit(g, font, vaults, 84, 31, 84,
                info.vaults() == 0 ? -8556139 : -1186057);

        List<GateCoreInfoPayload.Entry> list = entries();
        if (list.isEmpty()) {
            // Подсказка, когда в ядре нет ни одного ключа.
            Draw.wrapped(g, font, Component.translatable("quintessence.frame.no_keys_hint"),
                    12, LIST_Y + 4, LIST_W - 8, -5200698);
        }
        for (int i = 0; i < ROWS && i + scroll < list.size(); i++) {
            GateCoreInfoPayload.Entry e = list.get(i + scroll);
            int y = LIST_Y + i * ROW_H + 4;
            boolean chosen = e.id().equals(info.chosen());
            // Names start at x 23, after the swatch that covers 11 to 19. Their width of 99 ends
            // before the count at x 130.
            Draw.fit(g, font, GateKeyItem.destinationName(e.id()),
                    23, y, 99,
                    chosen ? Draw.GOLD : -1186057);
            if (e.count() > 1) {
                g.drawString(font, "x" + e.count(), LIST_W - 14, y, -5200698, false);
            }
            if (chosen) {
                // The marker sits at x 144, inside the right edge of the list, which ends at 152.
                g.drawString(font, "<", LIST_W, y, Draw.GOLD, false);
            }
        }

        // The state line's colour depends on whether the reason is a good one.
        GateReason reason = reasonOf(info.reason());
        Component state = Component.translatable("quintessence.frame.state",
                Component.translatable(reason.key()));
        Draw.fit(g, font, state, 8, 110, 160, reason.good() ? -8395856 : -2069396);

        Component price = Component.translatable(
                info.payFromPlayer() ? "quintessence.frame.price_yours" : "quintessence.frame.price",
                info.cost());
        Draw.fit(g, font, price, 8, 152, 160, -5200698);
    }

    private static GateReason reasonOf(String name) {
        try {
            // Names come from the payload as strings; any name that is not a constant falls back
            // to FRAME, so drawing still has a key and a colour.
            return GateReason.valueOf(name);
        } catch (IllegalArgumentException e) {
            // Неизвестное имя причины.
            return GateReason.FRAME;
        }
    }

    @Override
    public void render(GuiGraphics g, int mx, int my, float partialTick) {
        super.render(g, mx, my, partialTick);
        // Tooltips are drawn after the rest of the screen so they appear on top.
        renderTooltip(g, mx, my);
    }
}

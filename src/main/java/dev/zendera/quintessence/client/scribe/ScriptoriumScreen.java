/*
 * Drives the scriptorium screen by rebuilding the writable scroll list from Scribing whenever it
 * is needed, so list rows map to indexes in the current list. Row clicks and the write button both
 * go through click, which asks the local menu first and then sends the button id on. The only list
 * state held here is scroll; the chosen index, target and source are read from the menu.
 */
package dev.zendera.quintessence.client.scribe;

import dev.zendera.quintessence.client.gui.Draw;
import dev.zendera.quintessence.magic.ScrollData;
import dev.zendera.quintessence.magic.ScrollItem;
import dev.zendera.quintessence.magic.scribe.Scribing;
import dev.zendera.quintessence.magic.scribe.ScriptoriumMenu;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;

/**
 * The scriptorium's player side: a scrollable list of the scrolls the player can write, where
 * clicking a row picks it, and a button that writes the picked scroll or copies an inserted source.
 * The chosen row, the cost line and the catalyst note are painted by hand.
 */
public class ScriptoriumScreen extends AbstractContainerScreen<ScriptoriumMenu> {
    /**
     * List geometry in pixels, relative to the panel's top-left corner; six rows of 14 make an
     * 84-pixel-tall area for hits and drawing.
     */
    private static final int LIST_X = 8;
    private static final int LIST_Y = 20;
    private static final int LIST_W = 100;
    private static final int ROW = 14;
    private static final int ROWS = 6;

    /**
     * Index of the first visible row, kept between 0 and size minus ROWS; with 10 entries that
     * range is 0 to 4.
     */
    private int scroll;
    private Button write;

    public ScriptoriumScreen(ScriptoriumMenu menu, Inventory inv, Component title) {
        super(menu, inv, title);
        this.imageWidth = 206;
        this.imageHeight = 208;
        this.inventoryLabelY = 115;
        this.inventoryLabelX = 23;
    }

    @Override
    protected void init() {
        super.init();
        // Button id 900 is the write action; list rows use their index as id
        write = addRenderableWidget(Button.builder(Component.translatable("quintessence.scribe.button"),
                b -> click(ScriptoriumMenu.BUTTON_WRITE)).bounds(leftPos + 118, topPos + 90, 80, 14).build());
    }

    /**
     * The id is sent through gameMode only when the client menu accepts it.
     */
    private void click(int id) {
        if (menu.clickMenuButton(minecraft.player, id))
            minecraft.gameMode.handleInventoryButtonClick(menu.containerId, id);
    }

    /**
     * Rebuilt on every call, so clicking, scrolling and painting each read the current list
     * instead of a cached copy.
     */
    private List<ScrollData> list() {
        return Scribing.writable(minecraft.player, minecraft.level.registryAccess());
    }

    @Override
    protected void containerTick() {
        super.containerTick();
        // Re-evaluated every tick: the button is disabled while the menu has no target, and its
        // label switches to the copy text while a source is present.
        write.active = menu.target() != null;
        write.setMessage(Component.translatable(menu.source() != null
                ? "quintessence.scribe.copy" : "quintessence.scribe.button"));
    }

    @Override
    public boolean mouseClicked(double mx, double my, int button) {
        if (button == 0 && Draw.in(mx, my, leftPos + LIST_X, topPos + LIST_Y, LIST_W, ROW * ROWS)) {
            // Turns the cursor's y offset into a visible row, then adds scroll to get a list
            // index; an offset of 30 with scroll 2 gives 30/14 = 2, so index 4. Clicks below the
            // last filled row fall through to the base handler.
            int row = (int) ((my - topPos - LIST_Y) / ROW) + scroll;
            if (row >= 0 && row < list().size()) {
                click(row);
                return true;
            }
        }
        return super.mouseClicked(mx, my, button);
    }

    @Override
    public boolean mouseScrolled(double mx, double my, double dx, double dy) {
        if (Draw.in(mx, my, leftPos + LIST_X, topPos + LIST_Y, LIST_W, ROW * ROWS)) {
            // Moves one row per wheel event, in the direction of dy's sign, where positive dy
            // scrolls up; the result is clamped to 0..size-ROWS, which is 0 when the list fits.
            scroll = Math.max(0, Math.min(Math.max(0, list().size() - ROWS), scroll - (int) Math.signum(dy)));
            return true;
        }
        return super.mouseScrolled(mx, my, dx, dy);
    }

    @Override
    protected void renderBg(GuiGraphics g, float pt, int mx, int my) {
        Draw.panel(g, leftPos, topPos, imageWidth, imageHeight, Draw.BG, Draw.FRAME);
        for (Slot slot : menu.slots)
            Draw.panel(g, leftPos + slot.x - 1, topPos + slot.y - 1, 18, 18, 0xFF0C0716, Draw.FRAME);
        Draw.panel(g, leftPos + LIST_X - 2, topPos + LIST_Y - 2, LIST_W + 4, ROW * ROWS + 4, 0xFF0C0716, Draw.FRAME);
    }

    @Override
    protected void renderLabels(GuiGraphics g, int mx, int my) {
        g.drawString(font, title, 8, 6, Draw.GOLD, false);
        g.drawString(font, playerInventoryTitle, inventoryLabelX, inventoryLabelY, 0xFFB0A4C6, false);
        g.drawString(font, Component.translatable("quintessence.scribe.paper"), 140, 28, 0xFFB0A4C6, false);
        g.drawString(font, Component.translatable("quintessence.scribe.ink"), 140, 50, 0xFFB0A4C6, false);
        g.drawString(font, Component.translatable("quintessence.scribe.rare"), 140, 72, 0xFFB0A4C6, false);
        g.drawString(font, Component.translatable("quintessence.scribe.source"), 174, 43, 0xFFB0A4C6, false);
        // The cost line appears only when the menu has a target, and the catalyst suffix is
        // appended only when the tier's cost flags one.
        ScrollData t = menu.target();
        if (t != null) {
            var cost = Scribing.cost(t.tier());
            Draw.fit(g, font, Component.translatable("quintessence.scribe.cost", cost.ink(), cost.paper())
                    .append(cost.catalyst() ? Component.translatable("quintessence.scribe.cost_rare")
                                            : Component.empty()), 118, 108, 86, 0xFFEDE6F7);
        }
    }

    @Override
    public void render(GuiGraphics g, int mx, int my, float pt) {
        super.render(g, mx, my, pt);
        // Drawn after super.render so that the highlights and names sit over the panel, and before
        // renderTooltip so that item tooltips stay on top.
        renderList(g, mx, my);
        renderTooltip(g, mx, my);
    }

    private void renderList(GuiGraphics g, int mx, int my) {
        List<ScrollData> list = list();
        if (list.isEmpty()) {
            Draw.wrapped(g, font, Component.translatable("quintessence.scribe.empty"),
                    leftPos + LIST_X, topPos + LIST_Y + 2, LIST_W, 0xFFB0A4C6);
            return;
        }
        // Clamped again here because the list can shrink between frames; going from 10 entries to
        // 7 with scroll 4 gives a scroll of 1.
        scroll = Math.max(0, Math.min(Math.max(0, list.size() - ROWS), scroll));
        List<Component> tip = new ArrayList<>();
        for (int i = 0; i < ROWS && scroll + i < list.size(); i++) {
            int index = scroll + i;
            ScrollData d = list.get(index);
            int x = leftPos + LIST_X, y = topPos + LIST_Y + i * ROW;
            boolean hover = Draw.in(mx, my, x, y, LIST_W, ROW);
            // No pick highlight is shown while a source is present.
            boolean picked = menu.source() == null && menu.chosen() == index;
            if (picked)
                g.fill(x, y, x + LIST_W, y + ROW - 1, 0x508AE0FF);
            else if (hover)
                g.fill(x, y, x + LIST_W, y + ROW - 1, 0x30FFFFFF);
            // The key is rune. or spell. followed by the id's namespace and path, and the bare
            // path is used when no translation exists.
            Component name = Component.translatableWithFallback((d.kind() == ScrollData.Kind.RUNE
                    ? "rune." : "spell.") + d.id().getNamespace() + "." + d.id().getPath(), d.id().getPath());
            Draw.fit(g, font, name, x + 3, y + 3, LIST_W - 6, ScrollItem.tierColor(d.tier()));
            // Hovered rows add their name and cost to one tooltip, which is drawn after the loop
            // so it paints over every row.
            if (hover) {
                var cost = Scribing.cost(d.tier());
                tip.add(name);
                tip.add(Component.translatable("quintessence.scribe.cost", cost.ink(), cost.paper())
                        .withColor(0xFFB0A4C6));
            }
        }
        if (!tip.isEmpty())
            g.renderComponentTooltip(font, tip, mx, my);
    }
}

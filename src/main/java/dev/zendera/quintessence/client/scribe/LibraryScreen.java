/*
 * Renders the library container screen. The background pass paints one framed panel and a frame
 * behind every slot. The label pass writes the title and the inventory caption. render adds item
 * tooltips once the base class has drawn the slots and items.
 */
package dev.zendera.quintessence.client.scribe;

import dev.zendera.quintessence.client.gui.Draw;
import dev.zendera.quintessence.magic.scribe.LibraryMenu;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;

/** Bookshelf storage: a plain slot inventory with framed slots. */
public class LibraryScreen extends AbstractContainerScreen<LibraryMenu> {
    public LibraryScreen(LibraryMenu menu, Inventory inv, Component title) {
        super(menu, inv, title);
        this.imageWidth = 176;
        this.imageHeight = 168;
        this.inventoryLabelY = 75;
    }

    @Override
    protected void renderBg(GuiGraphics g, float pt, int mx, int my) {
        Draw.panel(g, leftPos, topPos, imageWidth, imageHeight, Draw.BG, Draw.FRAME);
        // Slot coordinates mark the 16x16 item area, so starting one pixel up and left with a size
        // of 18 leaves a one-pixel border around each item.
        for (Slot slot : menu.slots)
            Draw.panel(g, leftPos + slot.x - 1, topPos + slot.y - 1, 18, 18, 0xFF0C0716, Draw.FRAME);
    }

    @Override
    protected void renderLabels(GuiGraphics g, int mx, int my) {
        g.drawString(font, title, 8, 6, Draw.GOLD, false);
        g.drawString(font, playerInventoryTitle, inventoryLabelX, inventoryLabelY, 0xFFB0A4C6, false);
    }

    @Override
    public void render(GuiGraphics g, int mx, int my, float pt) {
        super.render(g, mx, my, pt);
        renderTooltip(g, mx, my);
    }
}

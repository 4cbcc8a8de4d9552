/*
 * Draws the Key-Vault container screen: a framed background, a darker framed square behind each of
 * the menu's slots, the title, a fitted hint line and the inventory label, then tooltips for the
 * hovered slot over everything else.
 */
package dev.zendera.quintessence.client.gate;

import dev.zendera.quintessence.client.gui.Draw;
import dev.zendera.quintessence.magic.gate.KeyVaultMenu;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;

/** The Key-Vault screen: its slots, and the player's inventory. */
public class KeyVaultScreen extends AbstractContainerScreen<KeyVaultMenu> {
    public KeyVaultScreen(KeyVaultMenu menu, Inventory inv, Component title) {
        super(menu, inv, title);
        this.imageWidth = 176;
        this.imageHeight = 168;
        // The inventory label sits at y 75, the same row the hint uses to its right.
        this.inventoryLabelY = 75;
    }

    @Override
    protected void renderBg(GuiGraphics g, float pt, int mx, int my) {
        Draw.panel(g, leftPos, topPos, imageWidth, imageHeight, Draw.BG, Draw.FRAME);
        for (Slot slot : menu.slots) {
            // Starting one pixel up and left, 18 pixels square, the frame surrounds a 16-pixel
            // slot by one pixel on each side.
            Draw.panel(g, leftPos + slot.x - 1, topPos + slot.y - 1, 18, 18, 0xFF0C0716, Draw.FRAME);
        }
    }

    @Override
    protected void renderLabels(GuiGraphics g, int mx, int my) {
        g.drawString(font, title, 8, 6, Draw.GOLD, false);
        // Fitted to 92 pixels from x 76, the hint ends at 168, inside the 176-pixel panel.
        Draw.fit(g, font, Component.translatable("quintessence.vault.hint"), 76, 75, 92, 0xFFB0A4C6);
        g.drawString(font, playerInventoryTitle, inventoryLabelX, inventoryLabelY, 0xFFB0A4C6, false);
    }

    @Override
    public void render(GuiGraphics g, int mx, int my, float pt) {
        super.render(g, mx, my, pt);
        // Drawn after the base render so the tooltip lies on top.
        renderTooltip(g, mx, my);
    }
}

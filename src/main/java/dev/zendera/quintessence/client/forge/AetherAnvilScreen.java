/*
 * Client screen for the aether anvil menu. renderBg draws the panel, a frame behind each slot, and
 * the "+" and arrow marks between the slots. renderLabels reads the menu's mode and cost, and the
 * upgrade count of the slot 0 item. The arrow and the cost line change with the mode: the arrow is
 * gold and the cost is shown only when the mode is not NONE.
 */
package dev.zendera.quintessence.client.forge;

import dev.zendera.quintessence.client.gui.Draw;
import dev.zendera.quintessence.magic.forge.AetherAnvilMenu;
import dev.zendera.quintessence.magic.forge.Upgrades;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

public class AetherAnvilScreen extends AbstractContainerScreen<AetherAnvilMenu> {

    public AetherAnvilScreen(AetherAnvilMenu menu, Inventory inv, Component title) {
        super(menu, inv, title);
        this.imageWidth = 176;
        this.imageHeight = 170;
        // 170 - 93 puts the inventory label at y 77, just above the player inventory rows.
        this.inventoryLabelY = imageHeight - 93;
    }

    @Override
    protected void renderBg(GuiGraphics g, float pt, int mx, int my) {
        Draw.panel(g, leftPos, topPos, imageWidth, imageHeight, Draw.BG, Draw.FRAME);
        for (Slot slot : menu.slots) {
            // Each frame is 18 pixels, one wider than the 16-pixel slot on every side, hence the
            // -1 offsets.
            Draw.panel(g, leftPos + slot.x - 1, topPos + slot.y - 1, 18, 18, 0xFF0C0716, Draw.FRAME);
        }
        // These mark positions are fixed numbers and do not follow the slot coordinates.
        g.drawString(font, "+", leftPos + 32 + 26, topPos + 47 + 4, 0xFFB0A4C6, false);
        // The arrow turns gold only when the menu has found an operation, so a dim arrow means the
        // inputs combine to nothing.
        g.drawString(font, "\u2192", leftPos + 32 + 74, topPos + 47 + 4,
                menu.mode() == AetherAnvilMenu.Mode.NONE ? 0xFF7D7195 : Draw.GOLD, false);
    }

    @Override
    protected void renderLabels(GuiGraphics g, int mx, int my) {
        g.drawString(font, title, 8, 6, Draw.GOLD, false);
        g.drawString(font, playerInventoryTitle, inventoryLabelX, inventoryLabelY, 0xFFB0A4C6, false);

        // Any mode not listed, including NONE, falls back to the general hint text.
        String key = switch (menu.mode()) {
            case FUSION -> "quintessence.aether_anvil.fusion";
            case UPGRADE -> "quintessence.aether_anvil.upgrade";
            case BIND -> "quintessence.aether_anvil.bind";
            default -> "quintessence.aether_anvil.hint";
        };
        Draw.fit(g, font, Component.translatable(key), 8, 68, imageWidth - 16, 0xFFB0A4C6);

        if (menu.mode() != AetherAnvilMenu.Mode.NONE && menu.cost() > 0) {
            // Players with infinite materials can always afford the cost; otherwise the cost is
            // green only when their level is at least the cost, and red below it.
            boolean ok = minecraft.player.hasInfiniteMaterials()
                    || minecraft.player.experienceLevel >= menu.cost();
            Component cost = Component.translatable("container.repair.cost", menu.cost());
            // Right-aligned: the text ends 8 pixels from the panel's right edge, whatever its
            // width.
            g.drawString(font, cost, imageWidth - 8 - font.width(cost), 24,
                    ok ? 0xFF80FF20 : 0xFFFF6060, false);
        }

        ItemStack left = menu.getSlot(0).getItem();
        int total = Upgrades.of(left).total();
        // The upgrade line appears only for items with at least one upgrade.
        if (total > 0) {
            g.drawString(font, Component.translatable("quintessence.aether_anvil.upgrades", total),
                    8, 24, 0xFFB0A4C6, false);
        }
    }

    @Override
    public void render(GuiGraphics g, int mx, int my, float pt) {
        super.render(g, mx, my, pt);
        // Tooltips are drawn after super.render so they sit on top of the slots and labels.
        renderTooltip(g, mx, my);
    }
}

// Stand-in for Minecraft's AnvilScreen: plain, written from this mod's calls.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AnvilMenu;

/**
 * Lacks the game's rename box and cost label.
 */
public class AnvilScreen extends AbstractContainerScreen<AnvilMenu> {
    public AnvilScreen(AnvilMenu menu, Inventory inventory, Component title) { super(menu, inventory, title); }

    @Override protected void renderBg(GuiGraphics g, float partialTick, int mouseX, int mouseY) {}
}

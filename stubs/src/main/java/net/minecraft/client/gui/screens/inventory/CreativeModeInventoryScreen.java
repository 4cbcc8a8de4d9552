// Stand-in for Minecraft's CreativeModeInventoryScreen: plain, written from this mod's calls.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.NonNullList;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;

public class CreativeModeInventoryScreen extends AbstractContainerScreen<CreativeModeInventoryScreen.ItemPickerMenu> {
    public static CreativeModeTab selectedTab;
    public float scrollOffs;

    public CreativeModeInventoryScreen(Player player, net.minecraft.world.flag.FeatureFlagSet flags, boolean operatorTab) {
        super(new ItemPickerMenu(player), player.getInventory(), Component.empty());
        this.imageHeight = 136;
        this.imageWidth = 195;
        // As the game does on opening: every creative tab rebuilds its contents.
        var level = net.minecraft.client.Minecraft.getInstance().level;
        var parameters = new CreativeModeTab.ItemDisplayParameters(flags == null ? net.minecraft.world.flag.FeatureFlagSet.of() : flags,
                operatorTab, level == null ? null : level.registryAccess());
        // This runs on every construction, whereas the game rebuilds tab contents only when the
        // display parameters change.
        net.minecraft.core.registries.BuiltInRegistries.CREATIVE_MODE_TAB.stream().forEach(t -> t.buildContents(parameters));
    }

    @Override protected void renderBg(GuiGraphics g, float partialTick, int mouseX, int mouseY) {}

    public static class ItemPickerMenu extends AbstractContainerMenu {
        public final NonNullList<ItemStack> items = NonNullList.create();

        public ItemPickerMenu(Player player) { super(null, 0); }

        /**
         * Does nothing here, whereas the game's menu refills its visible slots from items at the
         * scroll position.
         */
        public void scrollTo(float pos) {}

        @Override public boolean stillValid(Player player) { return true; }
        @Override public ItemStack quickMoveStack(Player player, int index) { return ItemStack.EMPTY; }
    }
}

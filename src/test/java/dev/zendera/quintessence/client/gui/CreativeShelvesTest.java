/*
 * Opens the creative inventory on the mod's tab and clicks the shelf sidebar to check that the
 * grid's items switch between the whole tab and one category. Items are compared in order by name,
 * so a shelf must fill the grid exactly with its own list. The previously selected tab is saved
 * and restored, and the shelf choice is reset to ALL, so later tests see the defaults.
 */
package dev.zendera.quintessence.client.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.zendera.quintessence.Host;
import dev.zendera.quintessence.registry.QCategory;
import dev.zendera.quintessence.registry.QItems;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.CreativeModeInventoryScreen;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.client.ClientHooks;
import org.junit.jupiter.api.Test;

/** The shelf sidebar on the mod's creative tab swaps the grid for the chosen category. */
class CreativeShelvesTest {

    /**
     * Reduces stacks to item strings, so the lists compare by item and order rather than by stack
     * objects.
     */
    private static List<String> names(List<ItemStack> stacks) {
        return stacks.stream().map(s -> s.getItem().toString()).toList();
    }

    @Test
    void clickingAShelfShowsItsItemsAndAllShowsTheWholeTab() {
        Host.player("Shelves");
        Minecraft mc = Minecraft.getInstance();
        var tab = CreativeModeInventoryScreen.selectedTab;
        CreativeModeInventoryScreen.selectedTab = QItems.TAB.get();
        try {
            CreativeModeInventoryScreen s = new CreativeModeInventoryScreen(mc.player, null, false);
            mc.setScreen(s);
            ClientHooks.renderFrame(0, 0, 0);
            List<String> all = names(QItems.TAB.get().getDisplayItems().stream().toList());
            assertFalse(all.isEmpty());
            assertEquals(all, names(s.getMenu().items));

            QCategory second = QCategory.values()[1];
            // Click point inside the second shelf button: 28 pixels left of the GUI plus a small
            // inset, and 25 pixels below the first button's top offset of 6. The first button,
            // ALL, is one 25-pixel step higher, which is where the later click lands.
            int x = s.getGuiLeft() - 28 + 2 + 5, y = s.getGuiTop() + 6 + 25 + 5;
            ClientHooks.mouseClicked(x, y, 0);
            ClientHooks.mouseReleased(x, y, 0);
            ClientHooks.renderFrame(0, 0, 0);
            List<String> shelf = names(QCategory.SHELVES.getOrDefault(second, List.of()));
            assertFalse(shelf.isEmpty());
            assertEquals(shelf, names(s.getMenu().items));
            // The shelf must hold fewer items than the whole tab, which shows the grid was
            // actually filtered.
            assertTrue(shelf.size() < all.size());

            ClientHooks.mouseClicked(x, y - 25, 0);
            ClientHooks.mouseReleased(x, y - 25, 0);
            ClientHooks.renderFrame(0, 0, 0);
            assertEquals(all, names(s.getMenu().items));
        } finally {
            CreativeShelves.choose(QCategory.ALL);
            CreativeModeInventoryScreen.selectedTab = tab;
            mc.setScreen(null);
        }
    }
}

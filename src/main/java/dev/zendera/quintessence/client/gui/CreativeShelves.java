package dev.zendera.quintessence.client.gui;

import dev.zendera.quintessence.registry.QCategory;
import dev.zendera.quintessence.registry.QItems;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.CreativeModeInventoryScreen;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.core.NonNullList;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.client.event.ScreenEvent;

/**
 * Category shelves on the mod's creative tab.
 *
 * <p>A sidebar of shelves left of the creative panel selects which item set
 * the contents grid shows; the chosen shelf replaces the grid's items whole.</p>
 */
public final class CreativeShelves {

    private static final int TAB_W = 28;
    private static final int TAB_H = 24;
    private static final int GAP = 1;

    /**
     * The chosen shelf is static, so it survives closing and reopening the creative screen; it
     * starts on ALL.
     */
    private static QCategory current = QCategory.ALL;

    private CreativeShelves() {
    }

    public static void choose(QCategory category) {
        current = category;
    }

    /**
     * Shelves only act while the creative screen is open on the mod's own tab; other tabs keep
     * their vanilla grid.
     */
    private static boolean active(Object screen) {
        return screen instanceof CreativeModeInventoryScreen
                && CreativeModeInventoryScreen.selectedTab == QItems.TAB.get();
    }

    // The selector sits just left of the panel's left edge.
    private static int x(CreativeModeInventoryScreen s) {
        // The tab overlaps the panel by 2 px. For example, with a left edge of 100 the tab spans
        // 74 to 101.
        return s.getGuiLeft() - TAB_W + 2;
    }

    private static int y(CreativeModeInventoryScreen s, int index) {
        // Tabs stack at a 25 px pitch (24 high, 1 px gap). Index 2 starts at top + 56.
        return s.getGuiTop() + 6 + index * (TAB_H + GAP);
    }

    /** The items the current shelf offers; the ALL shelf is the tab's own display list. */
    private static List<ItemStack> wanted() {
        // ALL copies the tab's display list. A category with no SHELVES entry yields an empty
        // grid.
        return current == QCategory.ALL
                ? List.copyOf(QItems.TAB.get().getDisplayItems())
                : QCategory.SHELVES.getOrDefault(current, List.of());
    }

    /** Whether the grid already holds this list: same length and the same first stack
     * (item and components). */
    private static boolean shows(CreativeModeInventoryScreen s, List<ItemStack> list) {
        NonNullList<ItemStack> items = s.getMenu().items;
        // Only the length and the first stack are compared. Two lists of equal length that start
        // with the same stack count as already shown.
        if (items.size() != list.size()) return false;
        // An empty shelf with an empty grid counts as shown, which also keeps get(0) away from an
        // empty list.
        return list.isEmpty() || ItemStack.isSameItemSameComponents(items.get(0), list.get(0));
    }

    private static void apply(CreativeModeInventoryScreen s) {
        List<ItemStack> list = wanted();
        NonNullList<ItemStack> items = s.getMenu().items;
        // The grid list is refilled in place, so it must be cleared first or the two lists would
        // be concatenated.
        items.clear();
        items.addAll(list);
        // Reset the scroll position to the top of the new list.
        s.scrollOffs = 0.0f;
        // Both the screen's scrollbar offset and the menu's slot window are reset so the two
        // agree.
        s.getMenu().scrollTo(0.0f);
    }

    /** Swap the grid before the frame renders whenever it doesn't show the current shelf. */
    @SubscribeEvent
    public static void onRenderPre(ScreenEvent.Render.Pre e) {
        if (!(e.getScreen() instanceof CreativeModeInventoryScreen s) || !active(s)) return;
        // This runs every frame, so any time the grid stops matching the shelf it is put back. It
        // calls wanted() each frame, which copies the list for ALL.
        if (!shows(s, wanted())) apply(s);
    }

    /** Draws the shelf tabs and the hovered shelf's tooltip after the screen. */
    @SubscribeEvent
    public static void onRenderPost(ScreenEvent.Render.Post e) {
        if (!(e.getScreen() instanceof CreativeModeInventoryScreen s) || !active(s)) return;
        GuiGraphics g = e.getGuiGraphics();
        QCategory hovered = null;
        QCategory[] all = QCategory.values();
        for (int i = 0; i < all.length; i++) {
            boolean selected = all[i] == current;
            // The selected tab is full width plus 2 px reaching into the panel (right edge x +
            // 30). Unselected tabs end at x + 26.
            int x = x(s), y = y(s, i), w = selected ? TAB_W : TAB_W - 2;
            // The hover area is always the full TAB_W, even for the narrower unselected tabs.
            boolean hover = e.getMouseX() >= x && e.getMouseX() < x + TAB_W
                    && e.getMouseY() >= y && e.getMouseY() < y + TAB_H;
            if (hover) hovered = all[i];
            g.fill(x, y, x + w + (selected ? 2 : 0), y + TAB_H, 0xFF000000);
            int face = selected ? 0xFFC6C6C6 : hover ? 0xFFA8A8A8 : 0xFF8B8B8B;
            g.fill(x + 1, y + 1, x + w + (selected ? 2 : 0), y + TAB_H - 1, face);
            g.fill(x + 1, y + 1, x + w + (selected ? 2 : 0), y + 2, 0xFFFFFFFF);
            g.fill(x + 1, y + 1, x + 2, y + TAB_H - 1, 0xFFFFFFFF);
            g.renderItem(all[i].icon(), x + 5, y + 4);
        }
        // The tooltip is drawn after every tab so no later tab covers it.
        if (hovered != null) {
            g.renderTooltip(Minecraft.getInstance().font,
                    Component.translatable(hovered.key()), e.getMouseX(), e.getMouseY());
        }
    }

    /** {@code Pre} cancellation keeps a selector click from reaching the screen behind it. */
    @SubscribeEvent
    public static void onClick(ScreenEvent.MouseButtonPressed.Pre e) {
        if (!(e.getScreen() instanceof CreativeModeInventoryScreen s) || !active(s)) return;
        // Only the left button picks a shelf; other buttons pass through to the screen.
        if (e.getButton() != 0) return;
        QCategory[] all = QCategory.values();
        for (int i = 0; i < all.length; i++) {
            int x = x(s), y = y(s, i);
            if (e.getMouseX() < x || e.getMouseX() >= x + TAB_W
                    || e.getMouseY() < y || e.getMouseY() >= y + TAB_H) continue;
            // The click is consumed even on the current shelf, so it never reaches slots behind
            // the tab.
            e.setCanceled(true);
            // Re-clicking the current shelf does nothing and plays no sound.
            if (current != all[i]) {
                current = all[i];
                apply(s);
                Minecraft.getInstance().getSoundManager()
                        .play(SimpleSoundInstance.forUI(SoundEvents.UI_BUTTON_CLICK, 1.0f));
            }
            return;
        }
    }
}

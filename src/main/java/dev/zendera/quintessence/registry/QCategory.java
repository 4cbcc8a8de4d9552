/*
 * Each category pairs an id with an icon built lazily, and SHELVES maps categories to item stacks,
 * starting empty here.
 */
package dev.zendera.quintessence.registry;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.world.item.ItemStack;

/** Item categories, each with an icon and a translation key. */
public enum QCategory {
    /**
     * Icons are Suppliers so the item holders are resolved only when icon() runs, not while the
     * enum initializes; LAB and COZY look theirs up by string key.
     */
    ALL("all", () -> new ItemStack(QItems.CODEX.get())),
    WORKSHOPS("workshops", () -> new ItemStack(QBlocks.ARTIFICERS_TABLE_ITEM.get())),
    MATERIALS("materials", () -> new ItemStack(QItems.ASTRALITE_INGOT.get())),
    LAB("lab", () -> new ItemStack(QLab.ITEMS.get("arcane_glass_aether").get())),
    COZY("cozy", () -> new ItemStack(QCozy.ITEMS.get("aether_lantern").get())),
    EQUIPMENT("equipment", () -> new ItemStack(QItems.STARSTEEL_CHESTPLATE.get())),
    MAGIC("magic", () -> new ItemStack(QItems.STAFF.get())),
    SCROLLS("scrolls", () -> new ItemStack(QItems.SCROLL.get())),
    UTILITY("utility", () -> new ItemStack(QItems.RECALL_STONE.get()));

    /** category → its items. */
    public static final Map<QCategory, List<ItemStack>> SHELVES = new EnumMap<>(QCategory.class);

    private final String id;
    private final Supplier<ItemStack> icon;

    QCategory(String id, Supplier<ItemStack> icon) {
        this.id = id;
        this.icon = icon;
    }

    public String id() {
        return id;
    }

    public ItemStack icon() {
        // Builds a new ItemStack on every call, so a caller can change the result without
        // affecting later icons.
        return icon.get();
    }

    public String key() {
        // For WORKSHOPS this gives quintessence.creative.workshops.
        return "quintessence.creative." + id;
    }
}

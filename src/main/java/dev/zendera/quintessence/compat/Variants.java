/*
 * Lists the mod items whose stacks differ by a data component, and builds a string key from that
 * component so that stacks of one item with different contents can be told apart. items and key
 * cover the same eleven items; key returns "" for any other item.
 */
package dev.zendera.quintessence.compat;

import dev.zendera.quintessence.magic.ScrollData;
import dev.zendera.quintessence.magic.infusion.CellData;
import dev.zendera.quintessence.magic.infusion.ManaCellItem;
import dev.zendera.quintessence.magic.staff.PartData;
import dev.zendera.quintessence.magic.staff.StaffData;
import dev.zendera.quintessence.registry.QDataComponents;
import dev.zendera.quintessence.registry.QItems;

import java.util.List;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * The items whose stacks differ by their data components, and a key that tells
 * such stacks apart.
 */
public final class Variants {
    private Variants() {
    }

    public static List<Item> items() {
        return List.of(
                QItems.SCROLL.get(), QItems.RUNE_STONE.get(), QItems.STAFF_CORE.get(),
                QItems.STAFF_HEAD.get(), QItems.STAFF_HANDLE.get(), QItems.STAFF.get(),
                QItems.DIMENSIONAL_SCROLL.get(), QItems.MANALITE_CELL.get(),
                QItems.REINFORCED_MANALITE_CELL.get(), QItems.RESONANT_MANALITE_CELL.get(),
                QItems.EMPTY_MANALITE_CELL.get());
    }

    /** The stack's identity beyond its item id; "" for other items or missing data. */
    public static String key(ItemStack stack) {
        Item item = stack.getItem();
        if (item == QItems.SCROLL.get()) {
            ScrollData d = stack.get(QDataComponents.SCROLL.get());
            // The three fields are joined with colons, as kind:id:tier.
            return d == null ? "" : d.kind() + ":" + d.id() + ":" + d.tier();
        }
        if (item == QItems.RUNE_STONE.get()) {
            ResourceLocation d = stack.get(QDataComponents.RUNE.get());
            return d == null ? "" : d.toString();
        }
        // The three staff parts share one component, so a core and a head of the same material get
        // the same key; the item id has to separate them.
        if (Set.of(QItems.STAFF_CORE.get(), QItems.STAFF_HEAD.get(), QItems.STAFF_HANDLE.get()).contains(item)) {
            PartData d = stack.get(QDataComponents.STAFF_PART.get());
            return d == null ? "" : d.material().toString();
        }
        if (item == QItems.STAFF.get()) {
            StaffData d = stack.get(QDataComponents.STAFF.get());
            // The three part fields are joined with "|", as core|head|handle.
            return d == null ? "" : d.core() + "|" + d.head() + "|" + d.handle();
        }
        if (item == QItems.DIMENSIONAL_SCROLL.get()) {
            ResourceLocation d = stack.get(QDataComponents.DESTINATION.get());
            return d == null ? "" : d.toString();
        }
        if (Set.of(QItems.MANALITE_CELL.get(), QItems.REINFORCED_MANALITE_CELL.get(),
                QItems.RESONANT_MANALITE_CELL.get(), QItems.EMPTY_MANALITE_CELL.get()).contains(item)) {
            CellData d = stack.get(QDataComponents.CELL.get());
            // Unlike the other items, a cell without a CellData component still gets a key: the
            // ordinal of the kind the item reports for the stack.
            return String.valueOf(d != null ? d.kind() : ((ManaCellItem) item).kind(stack).ordinal());
        }
        return "";
    }
}

/*
 * Defines mana cell items: one item per filled cell kind, plus an empty item shared by all kinds,
 * with kind id and mana kept in the CELL data component. Kind reads its base and max capacity from
 * config lists indexed by ordinal. sealed and empty build stacks, while mana and kind(stack) read
 * them back; the durability bar and tooltip show mana against the kind's max.
 */
package dev.zendera.quintessence.magic.infusion;

import dev.zendera.quintessence.core.QConfig;
import dev.zendera.quintessence.registry.QDataComponents;
import dev.zendera.quintessence.registry.QItems;

import java.util.List;
import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

/**
 * A mana cell: either an {@link #isEmptyCell() empty} (recyclable) cell that remembers its kind, or a
 * sealed cell of a kind holding mana.
 */
@SuppressWarnings("unused")
public class ManaCellItem extends Item {

    public enum Kind {
        BASIC, REINFORCED, RESONANT;

        /**
         * Uses the entry at this ordinal, clamped to the last entry when the config list is
         * shorter, so a two-entry list gives RESONANT index 1.
         */
        public int base() { return QConfig.ints(QConfig.CELL_BASE).get(Math.min(ordinal(), QConfig.ints(QConfig.CELL_BASE).size() - 1)); }
        /**
         * Max is raised to base when the config gives a smaller value, so a cell never holds less
         * capacity than it starts with.
         */
        public int max() { return Math.max(base(), QConfig.ints(QConfig.CELL_MAX).get(Math.min(ordinal(), QConfig.ints(QConfig.CELL_MAX).size() - 1))); }
        public String key() { return name().toLowerCase(Locale.ROOT); }
        /**
         * Out-of-range ids are clamped: -1 maps to BASIC and 7 maps to RESONANT.
         */
        public static Kind byId(int i) { return values()[Math.max(0, Math.min(values().length - 1, i))]; }

        public Item item() {
            return switch (this) {
                case BASIC -> QItems.MANALITE_CELL.get();
                case REINFORCED -> QItems.REINFORCED_MANALITE_CELL.get();
                case RESONANT -> QItems.RESONANT_MANALITE_CELL.get();
            };
        }
    }

    private final Kind kind;
    private final boolean empty;

    public ManaCellItem(Kind kind, boolean empty, Properties props) {
        super(props);
        this.kind = kind;
        this.empty = empty;
    }

    /**
     * Empty cells share one item, so their kind comes from the stored data, falling back to the
     * constructor kind when there is none; filled cells always report their item's own kind.
     */
    public Kind kind(ItemStack stack) {
        CellData d = stack.get(QDataComponents.CELL.get());
        return empty && d != null ? Kind.byId(d.kind()) : kind;
    }

    public boolean isEmptyCell() { return empty; }

    /** Mana in a filled cell stack (the kind's base if it has no cell data; 0 for empty cells and other items). */
    public static int mana(ItemStack stack) {
        if (!(stack.getItem() instanceof ManaCellItem c) || c.empty) return 0;
        CellData d = stack.get(QDataComponents.CELL.get());
        // A filled cell with no data, such as a freshly crafted or creative stack, counts as
        // holding its kind's base mana.
        return d == null ? c.kind.base() : d.mana();
    }

    public static ItemStack sealed(Kind kind, int mana) {
        ItemStack s = new ItemStack(kind.item());
        // The stored mana is capped at the kind's max, and the ordinal is stored as the kind id.
        s.set(QDataComponents.CELL.get(), new CellData(kind.ordinal(), Math.min(kind.max(), mana)));
        return s;
    }

    public static ItemStack empty(Kind kind) {
        // The kind survives only in the data component, with mana 0, because the item itself is
        // the shared empty cell.
        ItemStack s = new ItemStack(QItems.EMPTY_MANALITE_CELL.get());
        s.set(QDataComponents.CELL.get(), new CellData(kind.ordinal(), 0));
        return s;
    }

    @Override
    public boolean isBarVisible(ItemStack stack) { return !empty; }

    @Override
    public int getBarWidth(ItemStack stack) {
        // Maps mana onto the 13-pixel bar: 150 of 300 gives 6.5, which rounds to 7. The max(1)
        // guard avoids a division by zero when the configured max is 0.
        return Math.round(13f * mana(stack) / Math.max(1, kind.max()));
    }

    @Override
    public int getBarColor(ItemStack stack) { return 0x5FD8FF; }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext ctx, List<Component> out, TooltipFlag flag) {
        // Empty cells name their remembered kind and show recycling text instead of a mana
        // readout.
        if (empty) {
            out.add(Component.translatable("quintessence.cell.empty",
                            Component.translatable("quintessence.cell_kind." + kind(stack).key()))
                    .withStyle(ChatFormatting.GRAY));
            out.add(Component.translatable("quintessence.cell.recycle").withStyle(ChatFormatting.DARK_GRAY));
            return;
        }
        out.add(Component.translatable("quintessence.cell.mana", mana(stack), kind.max()).withStyle(ChatFormatting.AQUA));
        out.add(Component.translatable("quintessence.cell.use").withStyle(ChatFormatting.GRAY));
    }
}

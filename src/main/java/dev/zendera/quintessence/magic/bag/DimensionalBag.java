/*
 * Casting plays an implode effect, marks the bag as an active permanent spell and opens a chest
 * menu over a container loaded from the player's BAG attachment. load seeds the container from the
 * stored stacks, moves stacks that no longer fit into the inventory or onto the ground, and then
 * attaches a listener that writes every slot back with save. insert takes the same load path, so
 * both the menu and direct inserts persist through that listener. The row count is read from
 * config each time, so it can change between openings.
 */
package dev.zendera.quintessence.magic.bag;

import dev.zendera.quintessence.api.FxKind;
import dev.zendera.quintessence.core.QConfig;
import dev.zendera.quintessence.magic.permanent.PermanentSpells;
import dev.zendera.quintessence.magic.spells.Casting;
import dev.zendera.quintessence.magic.spells.SpellForms;
import dev.zendera.quintessence.network.Fx;
import dev.zendera.quintessence.registry.QAttachments;

import java.util.ArrayList;

import net.minecraft.core.NonNullList;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemContainerContents;

/**
 * The Dimensional Bag. Casting opens a chest menu with a configurable row count (1-6); its
 * contents are stored in the player's BAG attachment and saved on every change.
 */
public final class DimensionalBag {

    /**
     * Indexed by rows minus one; rows() keeps that index within 0..5.
     */
    private static final MenuType<?>[] TYPES = {
            MenuType.GENERIC_9x1, MenuType.GENERIC_9x2, MenuType.GENERIC_9x3,
            MenuType.GENERIC_9x4, MenuType.GENERIC_9x5, MenuType.GENERIC_9x6
    };

    private DimensionalBag() {
    }

    public static Casting.Failure check(SpellForms.Context c) {
        // A disabled bag reports UNKNOWN_FORM rather than a separate failure.
        return QConfig.get(QConfig.BAG_ENABLED) ? Casting.Failure.NONE : Casting.Failure.UNKNOWN_FORM;
    }

    public static void cast(SpellForms.Context c) {
        ServerPlayer p = c.caster();
        Fx.play(c.level(), FxKind.IMPLODE, p.position().add(0, 1, 0), c.spell().color(), 0.9f);
        PermanentSpells.activate(p, PermanentSpells.DIMENSIONAL_BAG);
        open(p);
    }

    public static int rows() {
        // Clamps the configured value, so 0 gives 1 row and 9 gives 6 rows.
        return Math.max(1, Math.min(6, QConfig.get(QConfig.BAG_ROWS)));
    }

    /** Build a bag container seeded from the player's persisted attachment; stacks beyond its size go to the inventory or are dropped. */
    public static SimpleContainer load(ServerPlayer p, int rows) {
        BagContainer container = new BagContainer(rows * 9);
        ItemContainerContents contents = p.getData(QAttachments.BAG);
        // Sized to the larger of the stored slot count and the capacity, so a bag stored with 54
        // slots and loaded at 3 rows (27) still reads all 54 entries, and slots 27 to 53 become
        // overflow.
        NonNullList<ItemStack> stacks = NonNullList.withSize(Math.max(contents.getSlots(), rows * 9), ItemStack.EMPTY);
        contents.copyInto(stacks);
        boolean overflow = false;
        for (int i = 0; i < stacks.size(); i++) {
            ItemStack s = stacks.get(i);
            if (s.isEmpty()) continue;
            if (i < container.getContainerSize()) {
                container.setItem(i, s);
            } else {
                overflow = true;
                // Overflow goes to the player's inventory first and is dropped at the player only
                // when the inventory cannot take it.
                if (!p.getInventory().add(s)) {
                    p.drop(s, false);
                }
            }
        }
        if (overflow) {
            // handed-out stacks must leave the stored contents
            save(p, container);
        }
        // The listener is added after seeding, so the setItem calls above do not each trigger a
        // save.
        container.addListener(c -> save(p, c));
        return container;
    }

    static void save(Player p, Container c) {
        var list = new ArrayList<ItemStack>(c.getContainerSize());
        // Every slot is written in order, empties included, so slot positions survive a reload.
        for (int i = 0; i < c.getContainerSize(); i++) list.add(c.getItem(i));
        p.setData(QAttachments.BAG, ItemContainerContents.fromItems(list));
    }

    /** Insert a stack into the bag unless a chest menu is open; returns leftovers. */
    public static ItemStack insert(ServerPlayer p, ItemStack stack) {
        // Any open chest menu blocks the insert, whether it is the bag or another chest; the stack
        // then comes back unchanged.
        if (!QConfig.get(QConfig.BAG_ENABLED) || stack.isEmpty() || p.containerMenu instanceof ChestMenu) return stack;
        SimpleContainer bag = load(p, rows());
        // addItem returns whatever did not fit, and the listener added in load stores the change.
        return bag.addItem(stack);
    }

    /** Open the bag menu for the player. */
    public static void open(ServerPlayer p) {
        int rows = rows();
        SimpleContainer container = load(p, rows);
        MenuType<?> type = TYPES[rows - 1];
        // The menu reuses the container loaded just above, so edits in the menu reach the
        // attachment through its listener.
        p.openMenu(new SimpleMenuProvider(
                (id, inv, pl) -> new ChestMenu(type, id, inv, container, rows),
                Component.translatable("quintessence.bag.title")));
    }

    /** A container that plays the ender chest sounds when opened and closed. */
    private static final class BagContainer extends SimpleContainer {
        BagContainer(int size) {
            super(size);
        }

        @Override
        public void startOpen(Player player) {
            // A null player argument sends the sound to every nearby listener, the opener
            // included.
            player.level().playSound(null, player.blockPosition(), SoundEvents.ENDER_CHEST_OPEN, SoundSource.PLAYERS, 0.5f, 1.2f);
        }

        @Override
        public void stopOpen(Player player) {
            player.level().playSound(null, player.blockPosition(), SoundEvents.ENDER_CHEST_CLOSE, SoundSource.PLAYERS, 0.5f, 1.2f);
        }
    }
}

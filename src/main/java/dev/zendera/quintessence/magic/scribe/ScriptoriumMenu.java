/*
 * Runs the Scriptorium screen, which joins a four-slot scratch table to the player's inventory.
 * Button clicks either pick a row of the writable list, stored in a synced data slot, or start a
 * write on the server. A write hands the live table stacks to Scribing.make, which shrinks them in
 * place. The menu then resyncs the table and gives the scroll to the player. The table is not kept
 * in the world: closing the menu returns its contents to the player.
 */
package dev.zendera.quintessence.magic.scribe;

import dev.zendera.quintessence.magic.ScrollData;
import dev.zendera.quintessence.registry.QBlocks;
import dev.zendera.quintessence.registry.QDataComponents;
import dev.zendera.quintessence.registry.QItems;
import dev.zendera.quintessence.registry.QMenus;

import java.util.List;
import java.util.Locale;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.DataSlot;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * Scriptorium menu: four table slots (paper, ink, catalyst, source scroll) plus the player
 * inventory. With a source scroll present it is copied; otherwise the chosen entry of
 * {@link Scribing#writable} is written. The choice is synced as an index, never as text.
 */
public class ScriptoriumMenu extends AbstractContainerMenu {

    /**
     * These are indexes into the table. The table slots are added first, so they are also menu
     * slots 0 to 3, which quickMoveStack relies on.
     */
    public static final int PAPER = 0;
    public static final int INK = 1;
    public static final int CATALYST = 2;
    public static final int SOURCE = 3;

    /** Button id that writes; lower ids choose a row of the writable list. */
    public static final int BUTTON_WRITE = 900;

    public static final int WIDTH = 206;
    public static final int HEIGHT = 208;
    /** Top y of the player's main inventory rows. */
    public static final int INV_Y = 126;

    /**
     * Calling slotsChanged on every edit lets the menu react to the table. The same edit also runs
     * after a write shrinks the stacks.
     */
    private final Container table = new SimpleContainer(4) {
        @Override
        public void setChanged() {
            super.setChanged();
            slotsChanged(this);
        }
    };

    /**
     * Registered with addDataSlot, so the server's value reaches the client; -1 means no row is
     * chosen.
     */
    private final DataSlot chosen = DataSlot.standalone();
    private final ContainerLevelAccess access;
    private final Player player;

    /**
     * With ContainerLevelAccess.NULL, stillValid falls back to true, so this menu never closes
     * itself for distance or block checks.
     */
    public ScriptoriumMenu(int containerId, Inventory inventory) {
        this(containerId, inventory, ContainerLevelAccess.NULL);
    }

    public ScriptoriumMenu(int containerId, Inventory inventory, ContainerLevelAccess access) {
        super(QMenus.SCRIPTORIUM.get(), containerId);
        this.access = access;
        this.player = inventory.player;
        chosen.set(-1);
        addDataSlot(chosen);

        addSlot(new Slot(table, PAPER, 118, 24) {
            @Override
            public boolean mayPlace(ItemStack stack) {
                return stack.is(Items.PAPER);
            }
        });
        addSlot(new Slot(table, INK, 118, 46) {
            @Override
            public boolean mayPlace(ItemStack stack) {
                return stack.is(QItems.MAGIC_INK.get());
            }
        });
        addSlot(new Slot(table, CATALYST, 118, 68) {
            @Override
            public boolean mayPlace(ItemStack stack) {
                return Scribing.isCatalyst(stack);
            }
        });
        addSlot(new Slot(table, SOURCE, 176, 24) {
            @Override
            public boolean mayPlace(ItemStack stack) {
                return stack.has(QDataComponents.SCROLL.get());
            }
        });

        // Main inventory indexes 9 to 35 become menu slots 4 to 30, and hotbar indexes 0 to 8
        // become 31 to 39. For example, row 1, col 2 is inventory index 20, drawn at x 59, y 144.
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                addSlot(new Slot(inventory, 9 + col + row * 9, 23 + col * 18, INV_Y + row * 18));
            }
        }
        for (int col = 0; col < 9; col++) {
            addSlot(new Slot(inventory, col, 23 + col * 18, 184));
        }
    }

    public ItemStack get(int index) {
        return table.getItem(index);
    }

    /** Index of the chosen row in the writable list, or -1. */
    public int chosen() {
        return chosen.get();
    }

    /** Scroll data of the scroll in the source slot, or null. */
    public ScrollData source() {
        // An empty stack or a stack without the component gives null, which tells callers there is
        // no source scroll.
        return table.getItem(SOURCE).get(QDataComponents.SCROLL.get());
    }

    /** The scroll that would be made: the source scroll if present, otherwise the chosen
     *  writable entry, or null. */
    public ScrollData target() {
        ScrollData source = source();
        if (source != null) {
            return source;
        }
        // The writable list is rebuilt on each call, so the stored index is checked against its
        // current size before it is used.
        List<ScrollData> list = Scribing.writable(player, player.level().registryAccess());
        return chosen.get() >= 0 && chosen.get() < list.size() ? list.get(chosen.get()) : null;
    }

    @Override
    public boolean clickMenuButton(Player player, int id) {
        if (id == BUTTON_WRITE) {
            if (player instanceof ServerPlayer server) {
                write(server);
            }
            return true;
        }
        // The write id is checked before the row range. Any id from 0 up to the row count selects
        // a row; every other id is refused.
        int rows = Scribing.writable(player, player.level().registryAccess()).size();
        if (id >= 0 && id < rows) {
            chosen.set(id);
            return true;
        }
        return false;
    }

    /**
     * Stacks are passed in live rather than copied, because make spends paper, ink and catalyst by
     * shrinking them directly. Any failure returns before anything is spent.
     */
    private void write(ServerPlayer player) {
        ScrollData source = source();
        List<ScrollData> list = Scribing.writable(player, player.level().registryAccess());
        // A source scroll takes precedence over the chosen row.
        ScrollData wanted = source == null && chosen.get() >= 0 && chosen.get() < list.size()
                ? list.get(chosen.get()) : null;

        Scribing.Outcome outcome = Scribing.make(player, source, wanted,
                table.getItem(PAPER), table.getItem(INK), table.getItem(CATALYST),
                player.getRandom());

        // The key comes from the enum name, so NO_INK shows "quintessence.scribe.fail.no_ink".
        // Nothing was spent and the table is left untouched.
        if (outcome.fail() != Scribing.Fail.NONE) {
            player.displayClientMessage(Component.translatable(
                    "quintessence.scribe.fail." + outcome.fail().name().toLowerCase(Locale.ROOT)), true);
            return;
        }
        // The stacks changed even on a smudge: ink and catalyst are spent either way.
        table.setChanged();

        // A smudge keeps the paper but loses the ink and any catalyst, and makes no scroll.
        // broadcastChanges still has to push the smaller stacks to the client.
        if (outcome.smudged()) {
            player.displayClientMessage(Component.translatable("quintessence.scribe.smudged"), true);
            player.level().playSound(null, player.blockPosition(), SoundEvents.INK_SAC_USE,
                    SoundSource.PLAYERS, 1f, 0.8f);
            broadcastChanges();
            return;
        }
        // The scroll goes into the player's inventory rather than a table slot, and is dropped if
        // it does not fit.
        player.getInventory().placeItemBackInInventory(outcome.scroll());
        player.displayClientMessage(Component.translatable(source != null
                ? "quintessence.scribe.copied" : "quintessence.scribe.written"), true);
        player.level().playSound(null, player.blockPosition(), SoundEvents.BOOK_PAGE_TURN,
                SoundSource.PLAYERS, 1f, 1.1f);
        broadcastChanges();
    }

    /**
     * Table slots empty into the player slots from the end, which fills the hotbar first. Player
     * stacks go to the one table slot that matches them, tested in order paper, ink, catalyst,
     * scroll. If the configured catalyst were paper, it would land in PAPER. Returning EMPTY tells
     * the caller that nothing more can move.
     */
    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        Slot slot = slots.get(index);
        if (!slot.hasItem()) {
            return ItemStack.EMPTY;
        }
        ItemStack stack = slot.getItem();
        ItemStack copy = stack.copy();

        if (index < 4) {
            if (!moveItemStackTo(stack, 4, slots.size(), true)) {
                return ItemStack.EMPTY;
            }
        } else {
            int target = stack.is(Items.PAPER) ? PAPER
                    : stack.is(QItems.MAGIC_INK.get()) ? INK
                            : Scribing.isCatalyst(stack) ? CATALYST
                                    : stack.has(QDataComponents.SCROLL.get()) ? SOURCE : -1;
            if (target < 0 || !moveItemStackTo(stack, target, target + 1, false)) {
                return ItemStack.EMPTY;
            }
        }
        if (stack.isEmpty()) {
            slot.setByPlayer(ItemStack.EMPTY);
        } else {
            slot.setChanged();
        }
        return copy;
    }

    /**
     * Only the server hands back the table's items, to the inventory or dropped. Otherwise
     * whatever was left on the table would disappear with the menu.
     */
    @Override
    public void removed(Player player) {
        super.removed(player);
        if (!player.level().isClientSide) {
            clearContainer(player, table);
        }
    }

    @Override
    public boolean stillValid(Player player) {
        // Keeps the menu open only while the player stays near a block that is still a
        // Scriptorium.
        return stillValid(access, player, QBlocks.SCRIPTORIUM.get());
    }
}

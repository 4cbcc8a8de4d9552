/*
 * Container menu for the condenser block, with six machine slots followed by the 36 player
 * inventory slots. Cells are made in steps: kind() reads the recipe from the casing, shards and
 * extra slots, pour moves player mana into a counter held by this menu, and seal uses up the
 * recipe and outputs a cell holding base plus poured mana. Infuse and resonate pass the ITEM and
 * CATALYST slot contents to Infusion. Every machine-slot change and every pour or seal copies the
 * fill level onto the block's LEVEL property. Two data slots sync the detected kind and the poured
 * amount to the client. Closing the menu returns the items and discards poured mana.
 */
package dev.zendera.quintessence.magic.infusion;

import dev.zendera.quintessence.core.QConfig;
import dev.zendera.quintessence.magic.SlotGhost;
import dev.zendera.quintessence.magic.path.PathEvents;
import dev.zendera.quintessence.registry.QAttachments;
import dev.zendera.quintessence.registry.QBlocks;
import dev.zendera.quintessence.registry.QItems;
import dev.zendera.quintessence.registry.QMenus;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

/**
 * The condenser's slots and actions: seal recipe -> pour mana -> seal, then infuse / resonate the
 * loaded item.
 */
@SuppressWarnings("unused")
public class ManaCondenserMenu extends AbstractContainerMenu {

    // Slot 0..5: casing, shards, extra, output, staff, catalyst.
    public static final int CASING = 0, SHARDS = 1, EXTRA = 2, OUTPUT = 3, ITEM = 4, CATALYST = 5, SLOTS = 6;
    /** Button ids. */
    public static final int BTN_POUR = 0, BTN_SEAL = 1, BTN_INFUSE = 2, BTN_RESONATE = 3;
    public static final int WIDTH = 176, HEIGHT = 210, INV_Y = 128;

    /**
     * Each slot change re-runs slotsChanged and refreshes the block level, so swapping ingredients
     * updates the shown level at once.
     */
    private final Container inv = new SimpleContainer(SLOTS) {
        @Override public void setChanged() { super.setChanged(); slotsChanged(this); showLevel(); }
    };
    private final ContainerLevelAccess access;
    /** [0] detected cell kind (-1 none), [1] poured amount. */
    private final ContainerData data;
    private final Player player;
    /**
     * Mana poured into the current unsealed recipe, held only by this menu and reset on seal and
     * close. It is not tied to a kind, so changing the ingredients carries it over to whatever
     * kind is now detected.
     */
    private int poured;

    public ManaCondenserMenu(int id, Inventory playerInv) {
        this(id, playerInv, ContainerLevelAccess.NULL);
    }

    public ManaCondenserMenu(int id, Inventory playerInv, ContainerLevelAccess access) {
        super(QMenus.MANA_CONDENSER.get(), id);
        this.access = access;
        this.player = playerInv.player;
        // Server menu reads live state; client uses a snapshot synced via addDataSlots.
        this.data = player.level().isClientSide() ? new SimpleContainerData(2) : new ContainerData() {
            // Slot 0 reports -1 when no recipe matches. set is a no-op because the server values
            // are always computed live.
            @Override public int get(int i) { return i == 0 ? kindId() : poured; }
            @Override public void set(int i, int v) {}
            @Override public int getCount() { return 2; }
        };

        addSlot(SlotGhost.of(new Slot(inv, CASING, 26, 30) {
            @Override public boolean mayPlace(ItemStack s) { return s.is(QItems.MANASTEEL_NUGGET.get()) || s.is(QItems.MANASTEEL_INGOT.get()); }
        }, "casing"));
        addSlot(SlotGhost.of(new Slot(inv, SHARDS, 46, 30) {
            @Override public boolean mayPlace(ItemStack s) { return s.is(QItems.MANALITE_SHARD.get()) || s.is(QBlocks.MANALITE_BLOCK.get().asItem()); }
        }, "shard"));
        addSlot(SlotGhost.of(new Slot(inv, EXTRA, 66, 30) {
            @Override public boolean mayPlace(ItemStack s) { return s.is(Items.GLASS) || s.is(QItems.CRYING_OBSIDIAN_POWDER.get()); }
        }, "extra"));
        addSlot(new Slot(inv, OUTPUT, 150, 30) {
            @Override public boolean mayPlace(ItemStack s) { return false; }
        });
        addSlot(SlotGhost.of(new Slot(inv, ITEM, 26, 82) {
            // Accepts only infusable items, one at a time.
            @Override public boolean mayPlace(ItemStack s) { return Infusion.kind(s) != null; }
            @Override public int getMaxStackSize() { return 1; }
        }, "staff"));
        // The catalyst slot accepts any item; Infusion.infuse decides what counts as a catalyst.
        addSlot(SlotGhost.of(new Slot(inv, CATALYST, 46, 82), "shard"));

        // Player slots: inventory indices 9 to 35 form the main grid and 0 to 8 the hotbar, which
        // becomes menu slots 6 to 32 and 33 to 41.
        for (int r = 0; r < 3; r++)
            for (int c = 0; c < 9; c++) addSlot(new Slot(playerInv, c + r * 9 + 9, 8 + c * 18, INV_Y + r * 18));
        for (int c = 0; c < 9; c++) addSlot(new Slot(playerInv, c, 8 + c * 18, INV_Y + 58));
        addDataSlots(data);
    }

    /** Cell kind the loaded casing+shards+extra would seal into, or null. */
    public ManaCellItem.Kind kind() {
        ItemStack casing = inv.getItem(CASING), shards = inv.getItem(SHARDS), extra = inv.getItem(EXTRA);
        // Resonant is checked first and needs only one block; reinforced needs at least 3 shards
        // and glass; basic needs a nugget and an empty extra slot, so leftover glass or powder
        // blocks it.
        if (casing.is(QItems.MANASTEEL_INGOT.get()) && shards.is(QBlocks.MANALITE_BLOCK.get().asItem())
                && extra.is(QItems.CRYING_OBSIDIAN_POWDER.get()))
            return ManaCellItem.Kind.RESONANT;
        if (casing.is(QItems.MANASTEEL_INGOT.get()) && shards.is(QItems.MANALITE_SHARD.get())
                && shards.getCount() >= 3 && extra.is(Items.GLASS))
            return ManaCellItem.Kind.REINFORCED;
        if (casing.is(QItems.MANASTEEL_NUGGET.get()) && shards.is(QItems.MANALITE_SHARD.get()) && extra.isEmpty())
            return ManaCellItem.Kind.BASIC;
        return null;
    }

    private int kindId() { ManaCellItem.Kind k = kind(); return k == null ? -1 : k.ordinal(); }

    /** Mirror the fill level (0..4) onto the block state. */
    private void showLevel() {
        if (player == null || player.level().isClientSide()) return;
        ManaCellItem.Kind k = kind();
        // No recipe gives level 0; otherwise the fill fraction in quarters is clamped to 1 to 4.
        // For example, base 100, poured 50 and max 400 give 4 × 150 / 400 = 1.5, which rounds to
        // 2.
        int lvl = k == null ? 0 : Math.min(4, Math.max(1, Math.round(4f * (k.base() + poured) / k.max())));
        access.execute((level, pos) -> {
            BlockState s = level.getBlockState(pos);
            // The block is written only when the level differs, which avoids repeated block
            // updates on every slot change.
            if (s.hasProperty(ManaCondenserBlock.LEVEL) && s.getValue(ManaCondenserBlock.LEVEL) != lvl)
                level.setBlock(pos, s.setValue(ManaCondenserBlock.LEVEL, lvl), Block.UPDATE_ALL);
        });
    }

    /**
     * On the client these read the synced snapshot; on the server they read the live values.
     */
    public ManaCellItem.Kind clientKind() { int k = data.get(0); return k < 0 ? null : ManaCellItem.Kind.byId(k); }
    public int clientPoured() { return data.get(1); }

    public ItemStack item() { return inv.getItem(ITEM); }
    public ItemStack catalyst() { return inv.getItem(CATALYST); }

    // ---- server transactions ----

    public boolean pour(ServerPlayer p) {
        ManaCellItem.Kind k = kind();
        if (k == null) return false;
        // How much can still fit in the active kind (instabuild ignores the player's pool).
        int amount = Math.min(QConfig.get(QConfig.CELL_POUR), Math.max(0, k.max() - k.base() - poured));
        // Outside creative, the pour is also limited to the player's current mana, truncated to an
        // int.
        if (!p.getAbilities().instabuild) amount = Math.min(amount, (int) QAttachments.mana(p).mana());
        if (amount <= 0) return false;
        // A failed spend stops the pour unless the player is in creative, where poured still
        // rises.
        if (!QAttachments.mana(p).spend(amount) && !p.getAbilities().instabuild) return false;
        poured += amount;
        showLevel();
        access.execute((level, pos) -> level.playSound(null, pos, SoundEvents.BOTTLE_FILL,
                SoundSource.BLOCKS, 0.6f, 0.9f + 0.4f * poured / Math.max(1, k.max())));
        return true;
    }

    public boolean seal(ServerPlayer p) {
        ManaCellItem.Kind k = kind();
        // Sealing needs a valid recipe and an empty output, so output cells never stack.
        if (k == null || !inv.getItem(OUTPUT).isEmpty()) return false;
        int mana = k.base() + poured;
        // Consume the recipe (reinforced needs 3 shards).
        inv.removeItem(CASING, 1);
        // Uses up 3 shards for reinforced and 1 otherwise; for resonant that one is the block.
        // Basic has no extra item to remove.
        inv.removeItem(SHARDS, k == ManaCellItem.Kind.REINFORCED ? 3 : 1);
        if (k != ManaCellItem.Kind.BASIC) inv.removeItem(EXTRA, 1);
        // sealed caps the mana at the kind's max.
        inv.setItem(OUTPUT, ManaCellItem.sealed(k, mana));
        PathEvents.onCell(p, k.ordinal());
        // poured is reset before showLevel, so the level reflects only the ingredients that
        // remain.
        poured = 0;
        showLevel();
        access.execute((level, pos) -> level.playSound(null, pos, SoundEvents.AMETHYST_BLOCK_CHIME,
                SoundSource.BLOCKS, 1f, 1f));
        return true;
    }

    @Override
    public boolean clickMenuButton(Player p, int id) {
        // Client-side clicks do nothing and still report handled; the server does the work.
        if (!(p instanceof ServerPlayer sp)) return true;
        switch (id) {
            case BTN_POUR -> pour(sp);
            case BTN_SEAL -> seal(sp);
            case BTN_INFUSE -> {
                ItemStack item = inv.getItem(ITEM);
                // A positive return from infuse counts as success. setChanged then refreshes slot
                // listeners and the block level.
                if (Infusion.infuse(sp, item, inv.getItem(CATALYST)) > 0) {
                    inv.setChanged();
                    access.execute((level, pos) -> level.playSound(null, pos, SoundEvents.BEACON_POWER_SELECT,
                            SoundSource.BLOCKS, 0.7f, 1.4f));
                }
            }
            case BTN_RESONATE -> {
                if (Infusion.resonate(sp, inv.getItem(ITEM))) {
                    inv.setChanged();
                    access.execute((level, pos) -> level.playSound(null, pos, SoundEvents.ENCHANTMENT_TABLE_USE,
                            SoundSource.BLOCKS, 1f, 0.8f));
                }
            }
        }
        // Pushes slot and data-slot changes to the client at once instead of waiting for the next
        // tick.
        broadcastChanges();
        return true;
    }

    @Override
    public ItemStack quickMoveStack(Player p, int index) {
        Slot slot = slots.get(index);
        if (!slot.hasItem()) return ItemStack.EMPTY;
        ItemStack stack = slot.getItem();
        ItemStack copy = stack.copy();
        if (index < SLOTS) {
            // Machine slots empty into the player inventory, filled from the end so the hotbar is
            // tried first.
            if (!moveItemStackTo(stack, SLOTS, slots.size(), true)) return ItemStack.EMPTY;
        } else {
            // Player -> machine: infusable item to the ITEM slot, a fitting material to its slot, else the catalyst slot.
            boolean moved = false;
            // Tries ITEM, CASING, SHARDS and EXTRA in order and stops at the first slot that
            // accepts the item and takes any of it. Anything left untried falls back to CATALYST,
            // which accepts any item.
            for (int i : new int[]{ITEM, CASING, SHARDS, EXTRA})
                if (!moved && slots.get(i).mayPlace(stack)) moved = moveItemStackTo(stack, i, i + 1, false);
            if (!moved && !moveItemStackTo(stack, CATALYST, CATALYST + 1, false)) return ItemStack.EMPTY;
        }
        // A fully moved stack clears its source slot; a partial move only marks the slot changed.
        if (stack.isEmpty()) slot.setByPlayer(ItemStack.EMPTY);
        else slot.setChanged();
        // Returning a copy of the original stack signals that a move happened, while EMPTY signals
        // that nothing moved.
        return copy;
    }

    @Override
    public void removed(Player p) {
        super.removed(p);
        // The level access is NULL on the client, so items are returned only on the server.
        access.execute((level, pos) -> clearContainer(p, inv));
        // Unsealed poured mana is lost.
        poured = 0;
        // Resets the block's shown level to 0 after the menu closes.
        access.execute((level, pos) -> {
            BlockState s = level.getBlockState(pos);
            if (s.hasProperty(ManaCondenserBlock.LEVEL))
                level.setBlock(pos, s.setValue(ManaCondenserBlock.LEVEL, 0), Block.UPDATE_ALL);
        });
    }

    @Override
    public boolean stillValid(Player p) {
        // Stays open only while the block at the access position is still a condenser and the
        // player is in range.
        return stillValid(access, p, QBlocks.MANA_CONDENSER.get());
    }

    public Container container() { return inv; }
}

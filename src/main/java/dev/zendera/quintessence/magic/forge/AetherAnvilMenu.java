/*
 * Runs the forge screen: three input slots, one result slot and the player's inventory. Every edit
 * to the inputs reaches slotsChanged and then compute, which tries a scroll binding, then a scroll
 * fusion, then an upgrade, and stores the result, its level cost (synced to the client through a
 * data slot), the mode and how much to take from each input. Taking the result runs take, which
 * charges the levels, removes the amounts the latest compute recorded, plays a sound and
 * recomputes. So compute must have run on the current inputs before take. When the menu closes,
 * the inputs go back to the player.
 */
package dev.zendera.quintessence.magic.forge;

import dev.zendera.quintessence.core.QConfig;
import dev.zendera.quintessence.magic.path.PathEvents;
import dev.zendera.quintessence.registry.QBlocks;
import dev.zendera.quintessence.registry.QDataComponents;
import dev.zendera.quintessence.registry.QDatapackRegistries;
import dev.zendera.quintessence.registry.QItems;
import dev.zendera.quintessence.registry.QMenus;

import java.util.UUID;

import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceLocation;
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
import net.minecraft.world.inventory.ResultContainer;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

/**
 * Forge screen logic. Slots: 0 left / 1 right / 2 catalyst / 3 output. XP-level
 * cost is derived from the chosen binding, upgrade or fusion recipe.
 */
public class AetherAnvilMenu extends AbstractContainerMenu {

    /**
     * These are indices into the menu's slot list. The first three are also indices into the
     * inputs container, but OUTPUT is slot 0 of the result container.
     */
    public static final int LEFT = 0, RIGHT = 1, CATALYST = 2, OUTPUT = 3;

    /**
     * compute sets the mode. take reads it to decide whether the upgrade path event fires and
     * which sound plays.
     */
    public enum Mode { NONE, FUSION, UPGRADE, BIND }

    /**
     * Overriding setChanged sends every edit of the inputs into slotsChanged and so into compute.
     * That covers player clicks and also take's removeItem calls. Without it the shown result
     * would go stale.
     */
    private final Container inputs = new SimpleContainer(3) {
        @Override
        public void setChanged() {
            super.setChanged();
            AetherAnvilMenu.this.slotsChanged(this);
        }
    };
    private final ResultContainer output = new ResultContainer();
    private final ContainerLevelAccess access;
    private final Player player;
    /**
     * Registered with addDataSlot in the constructor, so the client screen sees the level cost.
     * cost() and the output slot's pickup check read it.
     */
    private final DataSlot cost = DataSlot.standalone();

    /**
     * Amounts take removes from each input. Only compute writes them, so they always describe the
     * result currently shown.
     */
    private int useLeft, useRight, useCatalyst;
    private Mode mode = Mode.NONE;

    /**
     * ContainerLevelAccess.NULL makes access.execute do nothing, so a menu built this way plays no
     * sound and does not return inputs on close.
     */
    public AetherAnvilMenu(int id, Inventory inv) {
        this(id, inv, ContainerLevelAccess.NULL);
    }

    public AetherAnvilMenu(int id, Inventory inv, ContainerLevelAccess access) {
        super(QMenus.AETHER_ANVIL.get(), id);
        this.access = access;
        this.player = inv.player;
        addSlot(new Slot(inputs, LEFT, 27, 47));
        addSlot(new Slot(inputs, RIGHT, 76, 47));
        addSlot(new Slot(inputs, CATALYST, 51, 20));
        // Players can never place into the result slot. They may pick it up only with enough
        // levels, or with infinite materials. onTake charges and consumes through take before the
        // base handling.
        addSlot(new Slot(output, 0, 134, 47) {
            @Override public boolean mayPlace(ItemStack s) { return false; }
            @Override public boolean mayPickup(Player p) {
                return hasItem() && (p.hasInfiniteMaterials() || p.experienceLevel >= cost.get());
            }
            @Override public void onTake(Player p, ItemStack s) { take(p); super.onTake(p, s); }
        });
        // The main inventory, stack indices 9 to 35, becomes menu slots 4 to 30 in three rows on
        // an 18-pixel grid. The row at y 88 matches INV_Y.
        for (int r = 0; r < 3; ++r)
            for (int c = 0; c < 9; ++c)
                addSlot(new Slot(inv, c + r * 9 + 9, 8 + c * 18, 88 + r * 18));
        // The hotbar, inventory indices 0 to 8, becomes menu slots 31 to 39.
        for (int c = 0; c < 9; ++c)
            addSlot(new Slot(inv, c, 8 + c * 18, 146));
        addDataSlot(cost);
    }

    public int cost() { return cost.get(); }
    public Mode mode() { return mode; }

    @Override
    public void slotsChanged(Container container) {
        super.slotsChanged(container);
        // Only changes to the inputs recompute. Setting the result container inside compute
        // therefore starts no loop.
        if (container == inputs) compute();
    }

    /**
     * Resets everything, then takes the first branch whose item test passes, so a dimensional
     * scroll on the left is never treated as a fusion or upgrade input. If the chosen branch finds
     * nothing usable, the result stays empty and the cost stays 0.
     */
    void compute() {
        ItemStack left = inputs.getItem(LEFT);
        ItemStack right = inputs.getItem(RIGHT);
        ItemStack cat = inputs.getItem(CATALYST);
        ItemStack out = ItemStack.EMPTY;
        int levels = 0;
        mode = Mode.NONE;
        useLeft = useRight = useCatalyst = 0;

        RegistryAccess access = player.level().registryAccess();

        if (left.is(QItems.DIMENSIONAL_SCROLL.get())) {   // bind the scroll to a destination
            if (!right.isEmpty()) {
                for (var e : access.registryOrThrow(QDatapackRegistries.DESTINATION).entrySet()) {
                    var d = e.getValue();
                    if (!d.catalyst().test(right)) continue;
                    // Needs at least BIND_POWDER (4) crying obsidian powder. When the powder is
                    // short, every destination is skipped and no result appears.
                    if (!cat.is(QItems.CRYING_OBSIDIAN_POWDER.get()) || cat.getCount() < BIND_POWDER) continue;
                    // The first matching destination decides; no result if the scroll is already bound to it.
                    if (!e.getKey().location().equals(left.get(QDataComponents.DESTINATION.get()))) {
                        // A single scroll is produced and consumed, even from a larger stack.
                        out = left.copyWithCount(1);
                        out.set(QDataComponents.DESTINATION.get(), e.getKey().location());
                        levels = BIND_LEVELS; mode = Mode.BIND;
                        useLeft = 1; useRight = 1; useCatalyst = BIND_POWDER;
                    }
                    break;
                }
            }
        } else if (left.has(QDataComponents.SCROLL.get()) && right.has(QDataComponents.SCROLL.get())) {
            // The tier comes from the left scroll. The requirement that both scrolls share a tier
            // is checked inside Fusion.result, which returns empty otherwise.
            int tier = left.get(QDataComponents.SCROLL.get()).tier();
            var fusion = Fusion.forTier(access, tier);
            if (fusion.isPresent() && fusion.get().catalyst().test(cat) && cat.getCount() >= fusion.get().catalystCount()) {
                UUID id = player.getUUID();
                // The seed comes only from the player's UUID. Recomputing with the same scrolls
                // therefore shows the same pick each time, and what is taken matches what was
                // shown.
                long seed = id.getMostSignificantBits() ^ id.getLeastSignificantBits();
                var r = Fusion.result(access, left, right, seed);
                if (r.isPresent()) {
                    out = r.get();
                    levels = fusion.get().levels();
                    mode = Mode.FUSION;
                    useLeft = 1; useRight = 1; useCatalyst = fusion.get().catalystCount();
                }
            }
        } else if (!left.isEmpty() && !right.isEmpty()) {
            // Holds the upgrades already on the left item. Its count and total set the limits and
            // the cost below.
            Upgrades now = Upgrades.of(left);
            for (var entry : access.registryOrThrow(QDatapackRegistries.UPGRADE).entrySet()) {
                Upgrade u = entry.getValue();
                ResourceLocation id = entry.getKey().location();
                if (!u.ingredient().test(right) || !u.fits(left)) continue;
                // The first matching upgrade decides; no result if it can't be applied.
                if (now.count(id) >= u.max() || now.total() >= QConfig.get(QConfig.ANVIL_MAX_UPGRADES)) break;
                // Obsidian powder is needed only when the upgrade asks for some. With powder 0 the
                // catalyst slot is ignored and useCatalyst stays 0.
                if (u.powder() > 0 && !(cat.is(QItems.OBSIDIAN_POWDER.get()) && cat.getCount() >= u.powder())) break;
                out = left.copyWithCount(1);
                out.set(QDataComponents.UPGRADES.get(), now.with(id, u));
                // The cost rises by 2 per existing upgrade. For example, base levels 3 on an item
                // with 2 upgrades gives 3 + 2*2 = 7.
                levels = u.levels() + 2 * now.total();
                mode = Mode.UPGRADE;
                useLeft = 1; useRight = 1; useCatalyst = u.powder();
                break;
            }
        }
        // Always written, so an empty result replaces an outdated one and the cost drops to 0.
        output.setItem(0, out);
        cost.set(levels);
        broadcastChanges();
    }

    private void take(Player p) {
        // Charges the synced cost before anything changes. Creative-style players pay nothing.
        if (!p.hasInfiniteMaterials()) p.giveExperienceLevels(-cost.get());
        // Copied to locals because each removeItem below triggers setChanged and compute, which
        // reset the use counts and the mode midway.
        int l = useLeft, r = useRight, c = useCatalyst;
        Mode m = mode;
        if (m == Mode.UPGRADE && p instanceof ServerPlayer sp) PathEvents.onUpgrade(sp);
        inputs.removeItem(LEFT, l);
        inputs.removeItem(RIGHT, r);
        // The catalyst is touched only when the recipe needs one.
        if (c > 0) inputs.removeItem(CATALYST, c);
        // A null player means every nearby player hears the sound. Fusion plays the enchanting
        // sound, binding and upgrading the smithing sound.
        access.execute((level, pos) -> level.playSound(null, pos,
                m == Mode.FUSION ? SoundEvents.ENCHANTMENT_TABLE_USE : SoundEvents.SMITHING_TABLE_USE,
                SoundSource.BLOCKS, 1f, 1.1f));
        // Refreshes the result from whatever inputs remain after the removals.
        compute();
    }

    @Override
    public ItemStack quickMoveStack(Player p, int index) {
        Slot slot = slots.get(index);
        if (!slot.hasItem()) return ItemStack.EMPTY;
        ItemStack stack = slot.getItem();
        ItemStack copy = stack.copy();
        if (index == OUTPUT) {
            if (!slot.mayPickup(p) || !moveItemStackTo(stack, 4, slots.size(), true)) return ItemStack.EMPTY;
            slot.onTake(p, copy);
            return copy;
        }
        if (index < 4) {
            if (!moveItemStackTo(stack, 4, slots.size(), true)) return ItemStack.EMPTY;
        } else if (stack.is(QItems.OBSIDIAN_POWDER.get()) || stack.is(QItems.CRYING_OBSIDIAN_POWDER.get())
                || isCatalyst(stack)) {
            if (!moveItemStackTo(stack, CATALYST, CATALYST + 1, false)
                    && !moveItemStackTo(stack, LEFT, RIGHT + 1, false)) return ItemStack.EMPTY;
        } else if (!moveItemStackTo(stack, LEFT, RIGHT + 1, false)) {
            return ItemStack.EMPTY;
        }
        // When part of a stack stays behind, setChanged keeps the source slot in sync and, for
        // input slots, recomputes.
        if (stack.isEmpty()) slot.set(ItemStack.EMPTY); else slot.setChanged();
        return copy;
    }

    /**
     * True if any fusion entry's catalyst accepts the stack. It scans the registry on every
     * shift-click.
     */
    private boolean isCatalyst(ItemStack s) {
        return player.level().registryAccess().registryOrThrow(QDatapackRegistries.FUSION)
                .stream().anyMatch(f -> f.catalyst().test(s));
    }

    @Override
    public boolean stillValid(Player p) {
        // Uses the block-and-distance check. With ContainerLevelAccess.NULL it stays valid.
        return stillValid(access, p, QBlocks.AETHER_ANVIL.get());
    }

    @Override
    public void removed(Player p) {
        super.removed(p);
        // Returns or drops the input items through clearContainer. The result is derived from the
        // inputs, so it is not handed out.
        access.execute((level, pos) -> clearContainer(p, inputs));
    }

    /**
     * Screen layout sizes. INV_Y equals the y of the first inventory row above.
     */
    public static final int WIDTH = 176, HEIGHT = 170, INV_Y = 88;
    /**
     * Crying obsidian powder consumed and levels charged for a binding.
     */
    public static final int BIND_POWDER = 4, BIND_LEVELS = 15;
}

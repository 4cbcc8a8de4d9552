package dev.zendera.quintessence.magic.forge;

import dev.zendera.quintessence.registry.QBlocks;
import dev.zendera.quintessence.registry.QMenus;

import java.util.Optional;

import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AnvilMenu;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;

/**
 * The reinforced anvil's menu — the parent's combining logic, re-costed ({@link #COST}, a quarter
 * cheaper than vanilla) and wearing the block with a chance of {@value #BREAK_CHANCE} per use.
 * Items that match the {@link Crushing} refining recipes bypass combining entirely: the result
 * slot shows the refined product at zero level cost, and taking it consumes one item from the
 * first input slot.
 */
public class ReinforcedAnvilMenu extends AnvilMenu {
    /** Repair cost multiplier, as a fraction of vanilla's. */
    public static final double COST = 0.75;
    /** Chance of wear per combining operation. */
    public static final float BREAK_CHANCE = 0.06f;

    public ReinforcedAnvilMenu(final int containerId, final Inventory inventory) {
        // Client-side form. With ContainerLevelAccess.NULL, access.execute does nothing, so no
        // wear or sounds run through it.
        this(containerId, inventory, ContainerLevelAccess.NULL);
    }

    public ReinforcedAnvilMenu(final int containerId, final Inventory inventory, final ContainerLevelAccess access) {
        super(containerId, inventory, access);
    }

    @Override
    public MenuType<?> getType() {
        return QMenus.REINFORCED_ANVIL.get();
    }

    @Override
    protected boolean isValidBlock(final BlockState state) {
        return state.is(QBlocks.REINFORCED_ANVIL.get());
    }

    /** The refining recipe for the item in the slot — only while the other slot is empty. */
    private Optional<Crushing> crushing() {
        // Refining applies only to a lone item in slot 0. Anything in slot 1 means normal
        // combining.
        if (!this.inputSlots.getItem(1).isEmpty()) return Optional.empty();
        return Crushing.find(this.player.level(), this.inputSlots.getItem(0));
    }

    @Override
    protected boolean mayPickup(final Player player, final boolean hasStack) {
        // refinable items can always be taken; anything else defers to vanilla
        return this.crushing().isPresent() || super.mayPickup(player, hasStack);
    }

    @Override
    public void createResult() {
        final Optional<Crushing> crushing = this.crushing();
        if (crushing.isPresent()) {
            // A copy, so the slot never holds the recipe's own stack.
            this.resultSlots.setItem(0, crushing.get().result().copy());
            // Refining costs no levels.
            this.setMaximumCost(0L);
            // Returns before super, so the changes are broadcast here instead.
            this.broadcastChanges();
            return;
        }
        super.createResult();
        // a quarter cheaper than vanilla, but never free
        final int cost = this.getCost();
        // A cost of 10 becomes ceil(7.5) = 8 and a cost of 1 stays 1. A zero cost is left alone.
        if (cost > 0) this.setMaximumCost(Math.max(1, (int) Math.ceil(cost * COST)));
    }

    @Override
    protected void onTake(final Player player, final ItemStack carried) {
        final Optional<Crushing> crushing = this.crushing();
        if (crushing.isPresent()) {
            final ItemStack input = this.inputSlots.getItem(0);
            // Shrinks the slot's stack in place. setItem then puts the emptied slot back as EMPTY.
            input.shrink(1);
            this.inputSlots.setItem(0, input.isEmpty() ? ItemStack.EMPTY : input);
            // The result slot showed only the base result, so bonus items go straight to the
            // inventory and any overflow is dropped at the player.
            final int extra = crushing.get().bonus() > 0 ? player.getRandom().nextInt(crushing.get().bonus() + 1) : 0;
            if (extra > 0) {
                final ItemStack bonus = crushing.get().result().copyWithCount(extra);
                if (!player.getInventory().add(bonus)) player.drop(bonus, false);
            }
            this.access.execute((level, pos) -> level.playSound(null, pos, SoundEvents.ANVIL_PLACE, SoundSource.BLOCKS, 0.5f, 1.6f));
            return;     // crushing does not wear the anvil
        }
        super.onTake(player, carried);
        // Wear is rolled only after a normal combine has been taken.
        this.access.execute((level, pos) -> ReinforcedAnvilBlock.wear(level, pos, player));
    }
}

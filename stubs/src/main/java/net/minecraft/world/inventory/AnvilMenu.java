// Stand-in for Minecraft's AnvilMenu: plain, written from this mod's calls.
package net.minecraft.world.inventory;

import net.minecraft.tags.BlockTags;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;

public class AnvilMenu extends ItemCombinerMenu {
    private final DataSlot cost = DataSlot.standalone();

    public AnvilMenu(int containerId, Inventory inventory) {
        this(containerId, inventory, ContainerLevelAccess.NULL);
    }

    public AnvilMenu(int containerId, Inventory inventory, ContainerLevelAccess access) {
        super(MenuType.ANVIL, containerId, inventory, access);
        addDataSlot(cost);
    }

    @Override
    protected boolean isValidBlock(BlockState state) {
        return state.is(BlockTags.ANVIL);
    }

    @Override
    protected boolean mayPickup(Player player, boolean hasStack) {
        return (player.hasInfiniteMaterials() || player.experienceLevel >= cost.get()) && cost.get() > 0;
    }

    @Override
    protected void onTake(Player player, ItemStack stack) {
        // Unlike Minecraft, taking the result never damages the anvil block in this stub.
        if (!player.hasInfiniteMaterials()) player.giveExperienceLevels(-cost.get());
        inputSlots.setItem(0, ItemStack.EMPTY);
        ItemStack right = inputSlots.getItem(1);
        if (!right.isEmpty()) {
            right.shrink(1);
            inputSlots.setItem(1, right.isEmpty() ? ItemStack.EMPTY : right);
        }
        cost.set(0);
    }

    /** Plain repair: two damaged stacks of the same item combine their durability. */
    @Override
    public void createResult() {
        ItemStack left = inputSlots.getItem(0);
        ItemStack right = inputSlots.getItem(1);
        ItemStack out = ItemStack.EMPTY;
        int levels = 0;
        if (!left.isEmpty() && left.isDamageableItem() && left.isDamaged() && right.is(left.getItem())) {
            out = left.copyWithCount(1);
            int remaining = (left.getMaxDamage() - left.getDamageValue()) + (right.getMaxDamage() - right.getDamageValue())
                    + left.getMaxDamage() * 12 / 100;
            out.setDamageValue(Math.max(0, left.getMaxDamage() - remaining));
            // Always 2 levels here; Minecraft's anvil also adds the prior-work penalty and the
            // cost of enchantments and renaming.
            levels = 2;
        }
        resultSlots.setItem(0, out);
        cost.set(levels);
        broadcastChanges();
    }

    public void setMaximumCost(long value) {
        cost.set((int) Math.max(Integer.MIN_VALUE, Math.min(Integer.MAX_VALUE, value)));
    }

    public int getCost() {
        return cost.get();
    }
}

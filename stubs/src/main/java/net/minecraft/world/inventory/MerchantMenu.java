// Stand-in for Minecraft's MerchantMenu: plain, written from this mod's calls.
package net.minecraft.world.inventory;

import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.trading.ClientSideMerchant;
import net.minecraft.world.item.trading.Merchant;
import net.minecraft.world.item.trading.MerchantOffers;

public class MerchantMenu extends AbstractContainerMenu {
    private final Merchant trader;
    /**
     * A plain SimpleContainer, so no trade result is ever computed, unlike Minecraft's
     * MerchantContainer, which fills the result slot from the selected offer.
     */
    private final SimpleContainer tradeContainer = new SimpleContainer(3);
    private int merchantLevel;
    private boolean showProgressBar;
    private boolean canRestock;

    public MerchantMenu(int containerId, Inventory inventory) {
        this(containerId, inventory, new ClientSideMerchant(inventory.player));
    }

    public MerchantMenu(int containerId, Inventory inventory, Merchant trader) {
        super(MenuType.MERCHANT, containerId);
        this.trader = trader;
        this.showProgressBar = trader.showProgressBar();
        this.canRestock = trader.canRestock();
        addSlot(new Slot(tradeContainer, 0, 136, 37));
        addSlot(new Slot(tradeContainer, 1, 162, 37));
        addSlot(new Slot(tradeContainer, 2, 220, 37) {
            @Override
            public boolean mayPlace(ItemStack stack) {
                return false;
            }
        });
        addPlayerSlots(inventory, 108, 84);
    }

    public MerchantOffers getOffers() {
        return trader.getOffers();
    }

    public int getTraderXp() {
        return trader.getVillagerXp();
    }

    /**
     * Stays 0 here because this stub has no setter; Minecraft sets it through setMerchantLevel.
     */
    public int getTraderLevel() {
        return merchantLevel;
    }

    public boolean showProgressBar() {
        return showProgressBar;
    }

    public boolean canRestock() {
        return canRestock;
    }

    @Override
    public boolean stillValid(Player player) {
        return trader.getTradingPlayer() == player;
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        Slot slot = slots.get(index);
        if (!slot.hasItem()) return ItemStack.EMPTY;
        ItemStack stack = slot.getItem();
        ItemStack copy = stack.copy();
        if (index < 3 ? !moveItemStackTo(stack, 3, 39, true) : !moveItemStackTo(stack, 0, 2, false))
            return ItemStack.EMPTY;
        return moved(slot, stack, copy);
    }

    @Override
    public void removed(Player player) {
        super.removed(player);
        trader.setTradingPlayer(null);
        clearContainer(player, tradeContainer);
    }
}

// Stand-in for Minecraft's Merchant: plain, written from this mod's calls.
package net.minecraft.world.item.trading;

import net.minecraft.world.entity.player.Player;

public interface Merchant {
    MerchantOffers getOffers();

    default void setTradingPlayer(Player player) {
    }

    default Player getTradingPlayer() {
        return null;
    }

    default int getVillagerXp() {
        return 0;
    }

    default boolean showProgressBar() {
        return false;
    }

    default boolean canRestock() {
        return false;
    }
}

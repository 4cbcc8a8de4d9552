// Stand-in for Minecraft's ClientSideMerchant: plain, written from this mod's calls.
package net.minecraft.world.item.trading;

import net.minecraft.world.entity.player.Player;

/**
 * Offers start empty and cannot be replaced, unlike Minecraft's overrideOffers.
 */
public class ClientSideMerchant implements Merchant {
    private final Player source;
    private MerchantOffers offers = new MerchantOffers();

    public ClientSideMerchant(Player source) {
        this.source = source;
    }

    @Override
    public MerchantOffers getOffers() {
        return offers;
    }

    @Override
    public Player getTradingPlayer() {
        return source;
    }
}

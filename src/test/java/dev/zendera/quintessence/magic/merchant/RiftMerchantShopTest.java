/*
 * Summons a rift merchant by command, rolls its stock for the player with a click, and sends buy
 * payloads for offer 0. The same offer list must come back on a second call. A buy without AP
 * leaves the offer unbought; after AP is granted a buy marks it bought and lowers AP; a second buy
 * of the same offer leaves AP unchanged.
 */
package dev.zendera.quintessence.magic.merchant;

import static org.junit.jupiter.api.Assertions.*;

import dev.zendera.quintessence.Host;
import dev.zendera.quintessence.magic.MagicSupport;
import dev.zendera.quintessence.magic.progress.Progression;
import dev.zendera.quintessence.network.MerchantBuyPayload;

import net.minecraft.world.InteractionHand;
import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.Test;

/** The rift merchant's shop: stock rolled per player on a click; a purchase costs AP once. */
class RiftMerchantShopTest {
    @Test
    void clickRollsStockAndBuyingSpendsAp() {
        var p = Host.player("TShopper");
        p.teleportTo(49_900.5, 64, 45_000.5);
        MagicSupport.floor(p.serverLevel(), 49_900, 64, 45_000, 12);
        Host.run(p, "quintessence merchant summon");
        // Takes the first merchant found within 12 blocks, the one the summon command just placed.
        var merchant = p.serverLevel().getEntitiesOfClass(RiftMerchant.class, p.getBoundingBox().inflate(12)).get(0);
        merchant.interact(p, InteractionHand.MAIN_HAND);
        var offers = merchant.offersFor(p);
        assertFalse(offers.isEmpty());
        // assertSame requires the very same list object, so asking again returns the stock already
        // rolled rather than a new roll.
        assertSame(offers, merchant.offersFor(p));
        // Stands the player one block from the merchant along x before the buy payloads are sent.
        p.teleportTo(merchant.getX() + 1, merchant.getY(), merchant.getZ());
        var progress = Progression.of(p);
        // Without AP nothing is bought.
        PacketDistributor.sendToServer(new MerchantBuyPayload(merchant.getId(), 0));
        assertFalse(merchant.offersFor(p).get(0).bought());
        // Grants a large AP amount so the purchase cannot fail for cost.
        Host.run(p, "quintessence ap @s give 100000");
        int ap = progress.ap();
        PacketDistributor.sendToServer(new MerchantBuyPayload(merchant.getId(), 0));
        assertTrue(merchant.offersFor(p).get(0).bought());
        assertTrue(progress.ap() < ap);
        int after = progress.ap();
        // Bought once: a second purchase of the same offer is refused.
        PacketDistributor.sendToServer(new MerchantBuyPayload(merchant.getId(), 0));
        // The refused second purchase leaves AP exactly where the first left it.
        assertEquals(after, progress.ap());
        merchant.discard();
    }
}

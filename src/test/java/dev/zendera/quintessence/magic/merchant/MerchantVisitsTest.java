/*
 * Announces a merchant by command and ticks past the telegraph delay to see whether it arrives.
 * For the first player the announced merchant appears nearby. For a second player 400 blocks away,
 * the server-stopped handler is called right after the announcement, and no merchant appears. The
 * merchant lifetime config is set to 1200 for the test and restored in finally.
 */
package dev.zendera.quintessence.magic.merchant;

import static org.junit.jupiter.api.Assertions.*;

import dev.zendera.quintessence.Host;
import dev.zendera.quintessence.core.QConfig;
import dev.zendera.quintessence.core.ServerEvents;
import dev.zendera.quintessence.magic.MagicSupport;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import org.junit.jupiter.api.Test;

/** A merchant on its way arrives; one announced before the server stopped never does. */
class MerchantVisitsTest {
    private static java.util.List<RiftMerchant> near(ServerPlayer p) {
        // Finds merchants within 60 blocks of the player's bounding box.
        return p.serverLevel().getEntitiesOfClass(RiftMerchant.class, p.getBoundingBox().inflate(60));
    }

    @Test
    void announcedMerchantArrivesUnlessTheServerStopped() {
        // The current lifetime is saved before the try so finally can restore it.
        int lifetime = QConfig.MERCHANT_LIFETIME.get();
        QConfig.MERCHANT_LIFETIME.set(1200);
        try {
            var p = Host.player("TMerchant");
            p.teleportTo(45_200.5, 64, 45_000.5);
            MagicSupport.floor(p.serverLevel(), 45_200, 64, 45_000, 50);
            int from = p.receivedMessages().size();
            Host.run(p, "quintessence merchant arrive");
            assertTrue(MagicSupport.keys(p, from).contains("quintessence.merchant.arriving"));
            // Waits the configured telegraph delay plus 20 ticks, so an announced merchant has had
            // its time to arrive.
            Host.tick(QConfig.get(QConfig.MERCHANT_TELEGRAPH) + 20);
            assertEquals(1, near(p).size());
            // Discards the merchant that arrived so it is not left in the world.
            near(p).forEach(RiftMerchant::discard);

            var q = Host.player("TMerchantStop");
            q.teleportTo(45_600.5, 64, 45_000.5);
            MagicSupport.floor(q.serverLevel(), 45_600, 64, 45_000, 50);
            Host.run(q, "quintessence merchant arrive");
            // Calls the stopped handler directly while the second announcement is still pending.
            ServerEvents.onStopped(new ServerStoppedEvent(Host.server()));
            Host.tick(QConfig.get(QConfig.MERCHANT_TELEGRAPH) + 20);
            assertEquals(0, near(q).size());
        } finally {
            QConfig.MERCHANT_LIFETIME.set(lifetime);
        }
    }
}

/*
 * Creates a rift merchant directly and ticks the server to watch it leave. Only player p has stock
 * rolled by the merchant; q stands nearby but never does. After 110 ticks p has the leaving
 * warning and q does not, and after 600 more the merchant is removed.
 */
package dev.zendera.quintessence.magic.merchant;

import static org.junit.jupiter.api.Assertions.*;

import dev.zendera.quintessence.Host;
import dev.zendera.quintessence.magic.MagicSupport;

import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

/** A merchant warns the customers it rolled stock for 600 ticks before it leaves, then leaves when its time is up. */
class MerchantDepartureTest {
    @Test
    void merchantWarnsItsCustomersThenLeaves() {
        var p = Host.player("ZuMerchantLeave");
        var q = Host.player("ZuMerchantBrowse");
        var level = p.serverLevel();
        MagicSupport.floor(level, 148_000, 64, 48_000, 6);
        p.teleportTo(148_002.5, 64, 48_000.5);
        q.teleportTo(147_998.5, 64, 48_000.5);
        // Taking 700 as the merchant's stay, a warning 600 ticks before leaving falls at tick 100,
        // so 110 ticks is past the warning and 710 is past the end.
        var m = RiftMerchant.create(level, new Vec3(148_000.5, 64, 48_000.5), "", 700);
        // Rolls stock for p alone, making p the only customer to be warned.
        m.offersFor(p);
        int fromP = p.receivedMessages().size(), fromQ = q.receivedMessages().size();
        Host.tick(110);
        assertFalse(m.isRemoved());
        assertTrue(MagicSupport.keys(p, fromP).contains("quintessence.merchant.leaving"));
        assertFalse(MagicSupport.keys(q, fromQ).contains("quintessence.merchant.leaving"));
        Host.tick(600);
        assertTrue(m.isRemoved());
        // Logs both players out once the checks are done.
        MagicSupport.logout(p);
        MagicSupport.logout(q);
    }
}

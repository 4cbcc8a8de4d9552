package dev.zendera.quintessence.magic.merchant;

import static org.junit.jupiter.api.Assertions.*;

import dev.zendera.quintessence.Host;
import dev.zendera.quintessence.magic.Area45Support;

import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

/** A merchant warns the customers it rolled stock for 600 ticks before it leaves, then leaves when its time is up. */
class MerchantDepartureTest {
    @Test
    void merchantWarnsItsCustomersThenLeaves() {
        var p = Host.player("ZuMerchantLeave");
        var q = Host.player("ZuMerchantBrowse");
        var level = p.serverLevel();
        Area45Support.floor(level, 148_000, 64, 48_000, 6);
        p.teleportTo(148_002.5, 64, 48_000.5);
        q.teleportTo(147_998.5, 64, 48_000.5);
        var m = RiftMerchant.create(level, new Vec3(148_000.5, 64, 48_000.5), "", 700);
        m.offersFor(p);
        int fromP = p.receivedMessages().size(), fromQ = q.receivedMessages().size();
        Host.tick(110);
        assertFalse(m.isRemoved());
        assertTrue(Area45Support.keys(p, fromP).contains("quintessence.merchant.leaving"));
        assertFalse(Area45Support.keys(q, fromQ).contains("quintessence.merchant.leaving"));
        Host.tick(600);
        assertTrue(m.isRemoved());
        Area45Support.logout(p);
        Area45Support.logout(q);
    }
}

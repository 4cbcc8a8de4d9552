/*
 * Sends the blink payload three times. Without a charm the player stays put. With a blink charm in
 * the inventory the player moves forward along +Z. While the charm cools down, the third send
 * leaves the player where the second left them.
 */
package dev.zendera.quintessence.magic.travel;

import static org.junit.jupiter.api.Assertions.*;

import dev.zendera.quintessence.Host;
import dev.zendera.quintessence.magic.MagicSupport;
import dev.zendera.quintessence.network.BlinkPayload;
import dev.zendera.quintessence.registry.QItems;

import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.Test;

/** The blink charm's key: a carried charm blinks the player ahead, then cools down. */
class BlinkCharmTest {
    @Test
    void charmBlinksThenCoolsDown() {
        var p = Host.player("TBlinkCharm");
        MagicSupport.caster(p, "quintessence:blink");
        p.teleportTo(50_200.5, 64, 45_000.5);
        MagicSupport.floor(p.serverLevel(), 50_200, 64, 45_012, 14);
        p.setYRot(0);
        p.setXRot(0);
        PacketDistributor.sendToServer(BlinkPayload.INSTANCE);
        assertEquals(45_000.5, p.getZ(), 1e-6);
        p.getInventory().add(new ItemStack(QItems.BLINK_CHARM.get()));
        PacketDistributor.sendToServer(BlinkPayload.INSTANCE);
        double z = p.getZ();
        // The start is z 45000.5, so passing 45003 means a move of more than 2.5 blocks.
        assertTrue(z > 45_003, () -> "at " + p.position());
        assertTrue(p.getCooldowns().isOnCooldown(QItems.BLINK_CHARM.get()));
        PacketDistributor.sendToServer(BlinkPayload.INSTANCE);
        assertEquals(z, p.getZ(), 1e-6);
    }
}

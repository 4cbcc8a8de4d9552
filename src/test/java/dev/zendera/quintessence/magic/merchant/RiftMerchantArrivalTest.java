/*
 * Opens a rift by command near a player with the rift merchant chance forced to 1.0, then kills
 * every live rift mob as that player until the rift is gone. Clearing it must tell the player the
 * merchant came from the rift and leave exactly one merchant within 12 blocks of the rift. The
 * chance setting is restored in finally.
 */
package dev.zendera.quintessence.magic.merchant;

import static org.junit.jupiter.api.Assertions.*;

import dev.zendera.quintessence.Host;
import dev.zendera.quintessence.core.QConfig;
import dev.zendera.quintessence.magic.MagicSupport;
import dev.zendera.quintessence.magic.world.Rifts;

import java.util.UUID;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.Test;

/** Clearing a rift's last wave can bring the rift merchant to those who fought it. */
class RiftMerchantArrivalTest {
    @Test
    void clearedRiftBringsTheMerchant() {
        var p = Host.player("ZcRiftMerchant");
        var level = p.serverLevel();
        int x = 162_000, z = 45_000;
        MagicSupport.floor(level, x, 64, z, 17);
        p.teleportTo(x + 0.5, 64, z + 0.5);
        // The chance is saved before the try so finally can put it back.
        double chance = QConfig.get(QConfig.MERCHANT_RIFT_CHANCE);
        var rifts = Rifts.get(Host.server());
        try {
            QConfig.MERCHANT_RIFT_CHANCE.set(1.0);
            // performPrefixedCommand returns the command's result; 1 means the rift opened.
            assertEquals(1, Host.server().getCommands().performPrefixedCommand(p.createCommandSourceStack(),
                    "quintessence rift open easy quintessence:fire"));
            Rifts.Rift rift = rifts.nearest(p.blockPosition());
            // Moves the player onto the rift's position so the player is there when its waves
            // spawn.
            p.teleportTo(rift.pos().getX() + 0.5, rift.pos().getY(), rift.pos().getZ() + 0.5);
            int from = p.receivedMessages().size();
            // At most 120 rounds of 20 ticks, 2400 ticks in all; the loop ends early once the rift
            // is no longer listed.
            for (int i = 0; i < 120 && rifts.all().contains(rift); i++) {
                Host.tick(20);
                for (UUID id : rift.mobs())
                    if (level.getEntity(id) instanceof LivingEntity mob && mob.isAlive())
                        mob.hurt(level.damageSources().playerAttack(p), 10_000f);
            }
            assertFalse(rifts.all().contains(rift), "the rift was never cleared");
            assertTrue(MagicSupport.keys(p, from).contains("quintessence.merchant.from_rift"));
            var merchants = level.getEntitiesOfClass(RiftMerchant.class, new AABB(rift.pos()).inflate(12));
            // Exactly one merchant must stand within 12 blocks of the rift.
            assertEquals(1, merchants.size());
            merchants.forEach(RiftMerchant::discard);
        } finally {
            QConfig.MERCHANT_RIFT_CHANCE.set(chance);
        }
    }

    @org.junit.jupiter.api.extension.RegisterExtension
    static final dev.zendera.quintessence.magic.ClassCleanup VISIT = new dev.zendera.quintessence.magic.ClassCleanup("Zc");
}

/*
 * A hard earth rift is opened by command, and the player stands on it. Every 20 ticks each living
 * mob of the rift takes a 10,000 blow, for up to 120 rounds, until the rift is gone from the list.
 * The test then checks at least round(4 × share) more AP, the "rifts" total up by one, more earth
 * affinity and at least two scrolls. The AP reward and merchant chance are changed for the run and
 * restored in finally.
 */
package dev.zendera.quintessence.magic.world;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.zendera.quintessence.Host;
import dev.zendera.quintessence.core.QConfig;
import dev.zendera.quintessence.core.Quintessence;
import dev.zendera.quintessence.magic.MagicSupport;
import dev.zendera.quintessence.magic.progress.Progression;
import dev.zendera.quintessence.registry.QItems;

import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import org.junit.jupiter.api.Test;

/** Clearing every wave of a rift closes it and rewards the one who fought it: AP, the rift stat, affinity and scrolls. */
class RiftRewardTest {
    private static final int X = 380_000, Z = 71_000;

    @Test
    void aClearedRiftPaysItsFighter() {
        ServerPlayer p = Host.player("ZC_riftFighter");
        var level = p.serverLevel();
        MagicSupport.floor(level, X, 64, Z, 17);
        p.teleportTo(X + 0.5, 64, Z + 0.5);
        var progress = Progression.of(p);
        long ap = progress.apEarned();
        long rifts = progress.stats().totals().getOrDefault("rifts", 0L);
        float earth = progress.affinity().points().getOrDefault(Quintessence.id("earth"), 0F);
        double chance = QConfig.get(QConfig.MERCHANT_RIFT_CHANCE);
        // Declared outside try so the AP check after finally can use it.
        double share = 0;
        double rewardAp = QConfig.get(QConfig.RIFT_REWARD_AP);
        QConfig.RIFT_REWARD_AP.set(4.0); // few AP, so this player does not crowd the shared AP ranking
        // A merchant chance of 0 for this run.
        QConfig.MERCHANT_RIFT_CHANCE.set(0.0);
        try {
            assertEquals(1, Host.server().getCommands().performPrefixedCommand(p.createCommandSourceStack(),
                    "quintessence rift open hard quintessence:earth"));
            Rifts all = Rifts.get(Host.server());
            Rifts.Rift rift = all.nearest(p.blockPosition());
            // The rift level's reward factor; the AP check needs at least round(4 × share), e.g.
            // 10 for a share of 2.5.
            share = rift.level().reward();
            p.teleportTo(rift.pos().getX() + 0.5, rift.pos().getY(), rift.pos().getZ() + 0.5);
            // At most 120 rounds of 20 ticks (2400 ticks), ending early once the rift leaves the
            // list.
            for (int i = 0; i < 120 && all.all().contains(rift); i++) {
                Host.tick(20);
                // Only mobs still loaded and alive are hit; the others are skipped.
                for (UUID id : rift.mobs())
                    if (level.getEntity(id) instanceof LivingEntity mob && mob.isAlive())
                        mob.hurt(level.damageSources().playerAttack(p), 10_000F);
            }
            assertFalse(all.all().contains(rift), "the rift was never cleared");
        } finally {
            QConfig.MERCHANT_RIFT_CHANCE.set(chance);
            QConfig.RIFT_REWARD_AP.set(rewardAp);
        }
        assertTrue(progress.apEarned() >= ap + Math.round(4.0 * share), "ap " + progress.apEarned());
        assertEquals(rifts + 1, progress.stats().totals().get("rifts"));
        assertTrue(progress.affinity().points().getOrDefault(Quintessence.id("earth"), 0F) > earth);
        // A hard rift pays 2 or 3 scrolls of tier 4.
        assertTrue(p.getInventory().countItem(QItems.SCROLL.get()) >= 2, "scrolls " + p.getInventory().countItem(QItems.SCROLL.get()));
        // Removes the scrolls and other rewards from the player's inventory.
        p.getInventory().clearContent();
    }
}

/*
 * Places continuity keystones for one player while the per-owner quota and the server-wide cap are
 * lowered, and checks which keystones wake. The helper place puts a keystone item in the main
 * hand, uses it on a floor block and returns the message keys the player got from that placement.
 * Three floors stand 64 blocks apart along x. The first keystone wakes; the second hits the owner
 * quota of 1; the third, with the quota raised to 5, hits a global cap set to the current total.
 * Both config values are restored and all three blocks broken in finally, even if an assertion
 * fails.
 */
package dev.zendera.quintessence.magic.keystone;

import static org.junit.jupiter.api.Assertions.*;

import dev.zendera.quintessence.Host;
import dev.zendera.quintessence.core.CoreSupport;
import dev.zendera.quintessence.core.QConfig;
import dev.zendera.quintessence.magic.MagicSupport;
import dev.zendera.quintessence.registry.QBlocks;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.ChunkPos;
import org.junit.jupiter.api.Test;

/** Keystones beyond the owner's quota or the server's cap stay asleep and force nothing; a click on an active one reports the quota. */
class KeystoneLimitTest {
    private static final int X = 153_000, Z = 45_000;

    /**
     * Uses the item on the block at y 63, so the keystone lands at y 64; message count is taken
     * first so only this placement's messages are returned.
     */
    private static List<String> place(net.minecraft.server.level.ServerPlayer p, int x) {
        BlockPos floor = new BlockPos(x, 63, Z);
        var stack = new ItemStack(QBlocks.CONTINUITY_KEYSTONE_ITEM.get());
        p.setItemInHand(InteractionHand.MAIN_HAND, stack);
        int from = p.receivedMessages().size();
        stack.useOn(new UseOnContext(p, InteractionHand.MAIN_HAND, CoreSupport.hit(floor)));
        return MagicSupport.keys(p, from);
    }

    @Test
    void keystonesBeyondTheLimitsStayAsleep() {
        // Both limits are saved before the try so the finally block can put them back.
        int max = QConfig.get(QConfig.KEYSTONE_MAX), cap = QConfig.get(QConfig.KEYSTONE_GLOBAL_CAP);
        var p = Host.player("ZcKeystones");
        var level = p.serverLevel();
        // The three floors are 64 blocks apart along x, more than a 16-block chunk, so each
        // keystone sits in its own chunk and forced chunks can be told apart.
        MagicSupport.floor(level, X, 64, Z, 1);
        MagicSupport.floor(level, X + 64, 64, Z, 1);
        MagicSupport.floor(level, X + 128, 64, Z, 1);
        var keystones = Keystones.get(Host.server());
        try {
            QConfig.KEYSTONE_MAX.set(1);
            p.teleportTo(X + 0.5, 64, Z + 2.5);
            assertTrue(place(p, X).contains("quintessence.keystone.active"));
            p.teleportTo(X + 64.5, 64, Z + 2.5);
            assertTrue(place(p, X + 64).contains("quintessence.keystone.limit"));
            BlockPos second = new BlockPos(X + 64, 64, Z);
            // The keystone over quota is placed but stays inactive and does not force its chunk.
            assertFalse(level.getBlockState(second).getValue(ContinuityKeystoneBlock.ACTIVE));
            assertFalse(level.getForcedChunks().contains(new ChunkPos(second).toLong()));
            // The sleeping second keystone is not counted: the owner's count stays at 1 after two
            // placements.
            assertEquals(1, keystones.count(p.getUUID()));

            QConfig.KEYSTONE_MAX.set(5);
            // Setting the global cap to the current total means the next keystone exceeds the
            // server limit while the owner still has quota room.
            QConfig.KEYSTONE_GLOBAL_CAP.set(keystones.total());
            p.teleportTo(X + 128.5, 64, Z + 2.5);
            assertTrue(place(p, X + 128).contains("quintessence.keystone.global_limit"));
            // The refused third keystone also leaves the owner's count at 1.
            assertEquals(1, keystones.count(p.getUUID()));

            // a click on the active one reports the quota
            BlockPos first = new BlockPos(X, 64, Z);
            int from = p.receivedMessages().size();
            // Using the active first keystone must send exactly one message, the quota report.
            level.getBlockState(first).useWithoutItem(level, p, CoreSupport.hit(first));
            assertEquals(List.of("quintessence.keystone.mine"), MagicSupport.keys(p, from));
        } finally {
            QConfig.KEYSTONE_MAX.set(max);
            QConfig.KEYSTONE_GLOBAL_CAP.set(cap);
            // Breaks the keystones at all three x offsets without drops, whether or not they were
            // placed.
            for (int dx : new int[]{0, 64, 128}) level.destroyBlock(new BlockPos(X + dx, 64, Z), false, p);
            p.getInventory().clearContent();
        }
    }

    @org.junit.jupiter.api.extension.RegisterExtension
    static final dev.zendera.quintessence.magic.ClassCleanup VISIT = new dev.zendera.quintessence.magic.ClassCleanup("Zc");
}

/*
 * Places one continuity keystone on a floor and follows its chunk: once placed it is active,
 * reports so to the placer, and its chunk is in the level's forced-chunk set. Breaking the block
 * removes the chunk from that set.
 */
package dev.zendera.quintessence.magic.keystone;

import static org.junit.jupiter.api.Assertions.*;

import dev.zendera.quintessence.Host;
import dev.zendera.quintessence.core.CoreSupport;
import dev.zendera.quintessence.magic.MagicSupport;
import dev.zendera.quintessence.registry.QBlocks;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.Test;

/** A placed keystone wakes, forces its chunk, and lets it go when broken. */
class KeystoneTest {
    @Test
    void placedKeystoneForcesItsChunkUntilBroken() {
        var p = Host.player("TKeystone");
        var level = p.serverLevel();
        p.teleportTo(47_600.5, 64, 45_002.5);
        MagicSupport.floor(level, 47_600, 64, 45_000, 3);
        // The item is used on the floor block at y 63; the keystone itself ends up in the block
        // above it.
        BlockPos floor = new BlockPos(47_600, 63, 45_000), at = floor.above();
        var stack = new ItemStack(QBlocks.CONTINUITY_KEYSTONE_ITEM.get());
        p.setItemInHand(InteractionHand.MAIN_HAND, stack);
        int from = p.receivedMessages().size();
        // Message count is taken before the use so only messages from this placement are checked.
        stack.useOn(new UseOnContext(p, InteractionHand.MAIN_HAND, CoreSupport.hit(floor)));
        assertTrue(level.getBlockState(at).getValue(ContinuityKeystoneBlock.ACTIVE));
        assertTrue(MagicSupport.keys(p, from).contains("quintessence.keystone.active"));
        // Forced chunks are held as packed chunk coordinates, so the chunk is looked up by its
        // long key.
        long chunk = new ChunkPos(at).toLong();
        assertTrue(level.getForcedChunks().contains(chunk));
        // Passing false breaks the block without dropping it as an item.
        level.destroyBlock(at, false, p);
        assertTrue(level.getBlockState(at).isAir());
        assertFalse(level.getForcedChunks().contains(chunk));
    }
}

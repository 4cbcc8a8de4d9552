/*
 * Records a few seconds of history for a caster and a zombie, then changes the zombie's place and
 * health and breaks a stone before casting rewind. The cast must report done, put the zombie back
 * and heal it, and the stone must return one tick later. The rewind window is shortened through
 * QConfig and restored in finally.
 */
package dev.zendera.quintessence.magic.time;

import static org.junit.jupiter.api.Assertions.*;

import dev.zendera.quintessence.Host;
import dev.zendera.quintessence.core.CoreSupport;
import dev.zendera.quintessence.core.QConfig;
import dev.zendera.quintessence.magic.MagicSupport;
import dev.zendera.quintessence.magic.ClassCleanup;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;

/** Rewind: creatures go back to where and how they were, and a recorded block break is undone. */
class RewindWaveTest {
    @RegisterExtension
    static final ClassCleanup VISIT = new ClassCleanup("ZD_rew");

    @Test
    void rewindTurnsBackCreaturesAndBrokenBlocks() {
        var p = Host.player("ZD_rewCaster");
        var level = p.serverLevel();
        p.teleportTo(344_400.5, 64, 44_000.5);
        MagicSupport.caster(p, "quintessence:rewind");
        var zombie = CoreSupport.zombie(level, 344_402.5, 64, 44_000.5);
        BlockPos stone = new BlockPos(344_401, 64, 44_002);
        level.setBlock(stone, Blocks.STONE.defaultBlockState(), 3);
        int maxSeconds = QConfig.REWIND_MAX_SECONDS.get();
        QConfig.REWIND_MAX_SECONDS.set(3); // the shortest wave: 3 seconds back
        try {
            // 70 ticks is 3.5 seconds at 20 ticks a second, more than the 3-second window set
            // above, so both have a full wave of history.
            Host.tick(70); // history for the caster and the zombie
            zombie.moveTo(344_400.5, 64, 44_002.5, 0, 0);
            zombie.setHealth(5);
            p.gameMode.destroyBlock(stone);
            assertTrue(level.getBlockState(stone).isAir());

            var told = MagicSupport.cast(p);
            assertTrue(told.contains("quintessence.rewind.done"), told::toString);
            assertEquals(344_402.5, zombie.getX(), 1e-6);
            assertEquals(44_000.5, zombie.getZ(), 1e-6);
            assertEquals(zombie.getMaxHealth(), zombie.getHealth());
            // The block is only checked after one more tick, while the creature checks above run
            // straight after the cast.
            Host.tick(1);
            assertTrue(level.getBlockState(stone).is(Blocks.STONE), "the break was not undone");
        } finally {
            QConfig.REWIND_MAX_SECONDS.set(maxSeconds);
            zombie.discard();
            level.removeBlock(stone, false);
        }
    }
}

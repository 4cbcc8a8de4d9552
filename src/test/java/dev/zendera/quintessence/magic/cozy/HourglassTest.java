/*
 * One test places an hourglass on a floor, shift-clicks it to change its MODE and clicks again to
 * set RUNNING. It then checks the translation keys of the chat messages sent since a recorded
 * count. Finally it calls the block state's tick directly, so the run-out is checked without
 * waiting out the real duration.
 */
package dev.zendera.quintessence.magic.cozy;

import static org.junit.jupiter.api.Assertions.*;

import dev.zendera.quintessence.Host;
import dev.zendera.quintessence.core.CoreSupport;
import dev.zendera.quintessence.magic.MagicSupport;
import dev.zendera.quintessence.registry.QCozy;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import org.junit.jupiter.api.Test;

/** The hourglass: shift-click picks the duration, a click starts it, it runs out on its tick. */
class HourglassTest {
    @Test
    void hourglassCyclesStartsAndRunsOut() {
        var p = Host.player("THourglass");
        var level = p.serverLevel();
        BlockPos pos = new BlockPos(47_300, 64, 45_000);
        p.teleportTo(47_301.5, 64, 45_000.5);
        MagicSupport.floor(level, 47_300, 64, 45_000, 2);
        level.setBlock(pos, QCozy.BLOCKS.get("hourglass").get().defaultBlockState(), 3);
        var hit = CoreSupport.hit(pos);
        // The message count is recorded before any click, so MagicSupport.keys sees only the two
        // messages from these clicks.
        int from = p.receivedMessages().size();
        p.setShiftKeyDown(true);
        level.getBlockState(pos).useWithoutItem(level, p, hit);
        // From the default state, one shift-click leaves MODE at 2.
        assertEquals(2, level.getBlockState(pos).getValue(HourglassBlock.MODE));
        p.setShiftKeyDown(false);
        level.getBlockState(pos).useWithoutItem(level, p, hit);
        assertTrue(level.getBlockState(pos).getValue(HourglassBlock.RUNNING));
        assertEquals(java.util.List.of("quintessence.hourglass.mode", "quintessence.hourglass.started"), MagicSupport.keys(p, from));
        // A direct tick with a fresh random source stands for the scheduled tick; afterwards
        // RUNNING must be false.
        level.getBlockState(pos).tick(level, pos, RandomSource.create());
        assertFalse(level.getBlockState(pos).getValue(HourglassBlock.RUNNING));
    }
}

/*
 * Two tests drive a live server level through Host. The first places an hourglass, starts it with
 * a click, then ticks through its run time while counting the note sounds the level recorded at
 * that block. The second launches one sky lantern and checks that the owner's lanterns are gone
 * once the owner moves to the Nether. Both use far-off coordinates and player names that begin
 * with "Zc", the prefix given to the ClassCleanup extension registered at the end.
 */
package dev.zendera.quintessence.magic.cozy;

import static org.junit.jupiter.api.Assertions.*;

import dev.zendera.quintessence.Host;
import dev.zendera.quintessence.core.CoreSupport;
import dev.zendera.quintessence.magic.MagicSupport;
import dev.zendera.quintessence.registry.QCozy;
import dev.zendera.quintessence.registry.QSounds;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

/** A run-out hourglass chimes twice, 14 ticks apart; sky lanterns vanish when their owner changes dimension. */
class CozyLeavingTest {
    /** How often {@code s} was played at the hourglass. */
    private static long count(net.minecraft.server.level.ServerLevel level, net.minecraft.sounds.SoundEvent s, BlockPos at) {
        // A sound counts only when its event is the same object as s and it was played less than
        // one block from the block's centre (squared distance under 1), so notes from other places
        // in the shared level are ignored.
        return level.soundsPlayed().stream().filter(x -> x.sound() == s
                && Vec3.atCenterOf(at).distanceToSqr(x.x(), x.y(), x.z()) < 1).count();
    }

    @Test
    void runOutHourglassPlaysTwoNotes() {
        var p = Host.player("ZcHourglass");
        var level = p.serverLevel();
        BlockPos pos = new BlockPos(148_000, 64, 45_000);
        p.teleportTo(148_001.5, 64, 45_000.5);
        MagicSupport.floor(level, 148_000, 64, 45_000, 2);
        level.setBlock(pos, QCozy.BLOCKS.get("hourglass").get().defaultBlockState(), 3);
        level.getBlockState(pos).useWithoutItem(level, p, CoreSupport.hit(pos));
        var first = QSounds.COZY_NOTES.get(2).get();
        var second = QSounds.COZY_NOTES.get(4).get();
        // Baselines are taken before ticking, so notes already recorded, such as any from the
        // start click or from earlier tests, do not affect the later comparisons.
        long f0 = count(level, first, pos), s0 = count(level, second, pos);
        // The wait is the exact run length for the MODE the block holds, so the first note is due
        // on the last of these ticks.
        Host.tick(HourglassBlock.ticksOf(level.getBlockState(pos).getValue(HourglassBlock.MODE)));
        assertFalse(level.getBlockState(pos).getValue(HourglassBlock.RUNNING));
        assertEquals(f0 + 1, count(level, first, pos));
        // After 13 more ticks the second note must still be missing, and after one more it must be
        // there, which pins the gap at exactly 14 ticks.
        Host.tick(13);
        assertEquals(s0, count(level, second, pos), "the second note came early");
        Host.tick(1);
        assertEquals(s0 + 1, count(level, second, pos), "no second note");
    }

    @Test
    void lanternsAreDiscardedOnDimensionChange() {
        var p = Host.player("ZcLanternTravel");
        p.teleportTo(148_100.5, 64, 45_000.5);
        var level = p.serverLevel();
        var stack = new ItemStack(QCozy.ITEMS.get("sky_lantern").get(), 4);
        p.setItemInHand(InteractionHand.MAIN_HAND, stack);
        stack.use(level, p, InteractionHand.MAIN_HAND);
        // One use of the stack gives this owner exactly one lantern in the overworld level.
        assertEquals(1, SkyLanterns.of(level, p.getUUID()).size());
        p.teleportTo(Host.server().getLevel(Level.NETHER), 0.5, 80, 0.5, 0, 0);
        assertTrue(SkyLanterns.of(level, p.getUUID()).isEmpty(), "lantern left behind in the overworld");
        // The player is brought back to the overworld so any later use of this player starts
        // there.
        p.teleportTo(level, 148_100.5, 64, 45_000.5, 0, 0);
    }

    @org.junit.jupiter.api.extension.RegisterExtension
    static final dev.zendera.quintessence.magic.ClassCleanup VISIT = new dev.zendera.quintessence.magic.ClassCleanup("Zc");
}

/*
 * Places the cozy blocks at fixed spots in the overworld and drives them through their own use,
 * use-with-item and tick methods. It checks the dayglow lantern's modes and light, the incense
 * burner's lighting, effects and burn-out, the chandelier's hidden light cells, and the mana
 * clock's time readout. Because tests change the overworld day time, it is saved before each test
 * and restored after, so no test leaves the sky changed.
 */
package dev.zendera.quintessence.magic.cozy;

import static org.junit.jupiter.api.Assertions.*;
import static dev.zendera.quintessence.core.CoreSupport.hit;

import dev.zendera.quintessence.Host;
import dev.zendera.quintessence.magic.MagicSupport;
import dev.zendera.quintessence.registry.QCozy;
import dev.zendera.quintessence.registry.QEffects;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The cozy blocks, placed and clicked as a player would. */
class CozyBlocksTest {
    /**
     * Each test places its block at a different offset from this X, so the sites do not overlap.
     */
    private static final int X = 45_700;

    /**
     * The player stands 1.5 blocks east of the block's corner, beside it, so clicks and scent
     * pulses can reach them.
     */
    private static ServerPlayer near(String name, BlockPos pos) {
        var p = Host.player(name);
        p.teleportTo(pos.getX() + 1.5, pos.getY(), pos.getZ() + 0.5);
        return p;
    }

    private long dayTime;

    @BeforeEach
    void keepTime() {
        dayTime = Host.server().overworld().getDayTime();
    }

    @AfterEach
    void restoreTime() {
        Host.server().overworld().setDayTime(dayTime);
    }

    @Test
    void dayglowModesCycleAndLightFollowsThePhase() {
        ServerLevel level = Host.server().overworld();
        // Day time 6000 is noon, so a newly placed lantern picks the day phase.
        level.setDayTime(6000);
        BlockPos pos = new BlockPos(X, 64, 45_000);
        var p = near("TDayglow", pos);
        level.setBlock(pos, QCozy.BLOCKS.get("dayglow_lantern").get().defaultBlockState(), 3);
        // Placed at noon, following the sky: day light.
        assertEquals(DayPhase.DAY.ordinal(), level.getBlockState(pos).getValue(Dayglow.PHASE));
        assertEquals(4, level.getBlockState(pos).getLightEmission());
        // Each click steps FOLLOW → EVENING → NIGHT → OFF → FOLLOW, told in the action bar.
        int[] light = {13, 8, 0, 4};
        for (int mode = 1; mode <= 4; mode++) {
            int from = p.receivedMessages().size();
            level.getBlockState(pos).useWithoutItem(level, p, hit(pos));
            BlockState s = level.getBlockState(pos);
            assertEquals(mode % 4, s.getValue(Dayglow.MODE));
            assertEquals(light[mode - 1], s.getLightEmission());
            // Each click must send exactly one action-bar key, naming the new mode.
            assertEquals(List.of("quintessence.dayglow.mode." + mode % 4), MagicSupport.keys(p, from));
        }
        // Night falls; the scheduled pulse turns the lantern to the night face.
        level.setDayTime(18_000);
        // The block's tick is called directly, so the test need not wait for the scheduled pulse.
        level.getBlockState(pos).tick(level, pos, RandomSource.create());
        assertEquals(DayPhase.NIGHT.ordinal(), level.getBlockState(pos).getValue(Dayglow.PHASE));
        assertEquals(8, level.getBlockState(pos).getLightEmission());
    }

    @Test
    void incenseStickLightsTheBurnerWhichPulsesItsScent() {
        ServerLevel level = Host.server().overworld();
        BlockPos pos = new BlockPos(X + 20, 64, 45_000);
        var p = near("TIncense", pos);
        level.setBlock(pos, QCozy.BLOCKS.get("incense_burner").get().defaultBlockState(), 3);
        // Two sticks are held so that lighting can be seen to use exactly one.
        var stick = new ItemStack(QCozy.ITEMS.get(Scent.EARTH.item()).get(), 2);
        p.setItemInHand(InteractionHand.MAIN_HAND, stick);
        assertTrue(level.getBlockState(pos).useItemOn(stick, level, p, InteractionHand.MAIN_HAND, hit(pos)).consumesAction());
        assertTrue(level.getBlockState(pos).getValue(IncenseBurnerBlock.BURNING));
        assertEquals(1, stick.getCount());
        // The burner gives the scent's effects to the nearby player at the moment it is lit.
        assertTrue(p.hasEffect(QEffects.CALM));
        assertTrue(p.hasEffect(QEffects.STEADY));
        // Burnt out, the next pulse snuffs it.
        var censer = (IncenseBurnerBlockEntity) level.getBlockEntity(pos);
        // After light is called again with the current game time, the next tick is expected to
        // clear BURNING.
        censer.light(Scent.EARTH, level.getGameTime());
        level.getBlockState(pos).tick(level, pos, RandomSource.create());
        assertFalse(level.getBlockState(pos).getValue(IncenseBurnerBlock.BURNING));
    }

    @Test
    void orbChandelierLightsTheCellsBelowAndClearsThem() {
        ServerLevel level = Host.server().overworld();
        BlockPos pos = new BlockPos(X + 40, 70, 45_000);
        level.setBlock(pos, QCozy.BLOCKS.get("hanging_orb_chandelier").get().defaultBlockState(), 3);
        int lit = 0;
        // The scan covers a 7 × 7 area from six blocks below the chandelier up to its own level.
        for (BlockPos at : BlockPos.betweenClosed(pos.offset(-3, -6, -3), pos.offset(3, 0, 3)))
            if (level.getBlockState(at).is(Blocks.LIGHT)) lit++;
        assertTrue(lit > 0);
        // Removing the chandelier must clear every light cell in the same area.
        level.setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
        for (BlockPos at : BlockPos.betweenClosed(pos.offset(-3, -6, -3), pos.offset(3, 0, 3)))
            assertFalse(level.getBlockState(at).is(Blocks.LIGHT), at.toString());
    }

    @Test
    void manaClockReadsTheOverworldTime() {
        ServerLevel level = Host.server().overworld();
        // 6000 is 12:00, and 500 ticks more is half of a 1000-tick hour, so the clock reads 12:30.
        level.setDayTime(6500);
        BlockPos pos = new BlockPos(X + 60, 64, 45_000);
        var p = near("TClock", pos);
        level.setBlock(pos, QCozy.BLOCKS.get("mana_clock").get().defaultBlockState(), 3);
        int from = p.receivedMessages().size();
        level.getBlockState(pos).useWithoutItem(level, p, hit(pos));
        // The clock replies with the time as plain text, which the key helper returns unchanged.
        assertEquals(List.of("12:30"), MagicSupport.keys(p, from));
    }
}

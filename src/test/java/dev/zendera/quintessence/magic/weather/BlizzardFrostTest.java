/*
 * Calls Hazards.freeze directly on two players 100 blocks apart, one of them with a magma block
 * two blocks from its feet. One call leaves the exposed player at 2 or more frozen ticks and the
 * warm one at 0. 400 more calls must stop at exactly four past the freeze threshold.
 */
package dev.zendera.quintessence.magic.weather;

import static org.junit.jupiter.api.Assertions.*;

import dev.zendera.quintessence.Host;
import dev.zendera.quintessence.magic.MagicSupport;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.Test;

/** Blizzard frost: an exposed player freezes up to just past full freeze; one near a heat source stays warm. */
class BlizzardFrostTest {
    private static final int X = 147_000, Z = 47_000;

    @Test
    void frostBuildsToItsCapUnlessAHeatSourceIsNear() {
        var cold = Host.player("ZuFrostCold");
        var warm = Host.player("ZuFrostWarm");
        var level = Host.server().overworld();
        MagicSupport.floor(level, X, 64, Z, 3);
        MagicSupport.floor(level, X + 100, 64, Z, 3);
        cold.teleportTo(X + 0.5, 64, Z + 0.5);
        warm.teleportTo(X + 100.5, 64, Z + 0.5);
        level.setBlock(new BlockPos(X + 102, 64, Z), Blocks.MAGMA_BLOCK.defaultBlockState(), 3);
        cold.setTicksFrozen(0);
        warm.setTicksFrozen(0);
        Hazards.freeze(cold, 1f);
        Hazards.freeze(warm, 1f);
        assertTrue(cold.getTicksFrozen() >= 2, "frozen " + cold.getTicksFrozen());
        assertEquals(0, warm.getTicksFrozen());
        for (int i = 0; i < 400; i++) Hazards.freeze(cold, 1f);
        // With the vanilla threshold of 140 frozen ticks for a player, the cap is 144.
        assertEquals(cold.getTicksRequiredToFreeze() + 4, cold.getTicksFrozen());
        cold.setTicksFrozen(0);
        MagicSupport.logout(cold);
        MagicSupport.logout(warm);
    }
}

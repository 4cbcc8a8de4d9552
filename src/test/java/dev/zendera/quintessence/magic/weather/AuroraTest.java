/*
 * Starts an aurora at night over two players ten blocks apart, one of them under a stone at y 70,
 * and after 400 ticks expects regeneration only on the uncovered one. The finally block stops the
 * weather, lets 400 ticks pass and puts the day time back.
 */
package dev.zendera.quintessence.magic.weather;

import static org.junit.jupiter.api.Assertions.*;

import dev.zendera.quintessence.Host;

import net.minecraft.core.BlockPos;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.Test;

/** Under an aurora, players beneath the open sky regenerate; a roof shuts it out. */
class AuroraTest {
    @Test
    void auroraRegeneratesExposedPlayersOnly() {
        var open = Host.player("TAuroraOpen");
        var roofed = Host.player("TAuroraRoofed");
        var level = Host.server().overworld();
        open.teleportTo(50_500.5, 64, 45_000.5);
        roofed.teleportTo(50_510.5, 64, 45_000.5);
        level.setBlock(new BlockPos(50_510, 70, 45_000), Blocks.STONE.defaultBlockState(), 3);
        long dayTime = level.getDayTime();
        // 18000 is midnight on the day clock; the old time is saved first and restored in finally.
        level.setDayTime(18_000);
        try {
            Host.run(open, "quintessence weather start aurora 600");
            Host.tick(400);
            assertTrue(open.hasEffect(MobEffects.REGENERATION));
            assertFalse(roofed.hasEffect(MobEffects.REGENERATION));
        } finally {
            Host.run(open, "quintessence weather stop");
            Host.tick(400);
            level.setDayTime(dayTime);
        }
    }
}

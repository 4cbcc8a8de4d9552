/*
 * Places liquid mana at a player's feet. After 20 ticks, WellspringEvents must report the player
 * as both touching and bathing, and the player must carry vanilla Regeneration and Resistance.
 * After the mana is replaced with air and 20 more ticks pass, bathing must be false.
 */
package dev.zendera.quintessence.magic.wellspring;

import static org.junit.jupiter.api.Assertions.*;

import dev.zendera.quintessence.Host;
import dev.zendera.quintessence.registry.QFluids;

import net.minecraft.core.BlockPos;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.Test;

/** Standing in liquid mana bathes a player: regeneration and resistance while in it. */
class BathingTest {
    @Test
    void liquidManaBathesThePlayer() {
        var p = Host.player("TBather");
        var level = p.serverLevel();
        BlockPos feet = new BlockPos(50_000, 64, 45_000);
        level.setBlock(feet, QFluids.LIQUID_MANA_BLOCK.get().defaultBlockState(), 3);
        p.teleportTo(50_000.5, 64, 45_000.5);
        Host.tick(20);
        assertTrue(WellspringEvents.touching(p));
        assertTrue(WellspringEvents.bathing(p));
        assertTrue(p.hasEffect(MobEffects.REGENERATION));
        assertTrue(p.hasEffect(MobEffects.DAMAGE_RESISTANCE));
        level.setBlock(feet, Blocks.AIR.defaultBlockState(), 3);
        // Only bathing is checked after leaving the mana; the effects are not asserted either way.
        Host.tick(20);
        assertFalse(WellspringEvents.bathing(p));
    }
}

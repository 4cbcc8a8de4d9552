/*
 * One test builds a stone block 5 wide, 4 high and 12 deep ahead of the player and casts dig
 * tunnel facing +z. After 80 ticks it checks that a block two ahead at y 65 is air, the far end at
 * z 45 012 is still stone, and mana went down.
 */
package dev.zendera.quintessence.magic.dig;

import static org.junit.jupiter.api.Assertions.*;

import dev.zendera.quintessence.Host;
import dev.zendera.quintessence.magic.MagicSupport;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.Test;

/** Dig tunnel burns a corridor through the rock ahead, paid per block. */
class DigTunnelTest {
    @Test
    void tunnelIsDugAlongTheLook() {
        var p = Host.player("TDigger");
        var level = p.serverLevel();
        for (int z = 45_001; z <= 45_012; z++)
            for (int y = 63; y <= 66; y++)
                for (int x = -2; x <= 2; x++)
                    level.setBlock(new BlockPos(48_700 + x, y, z), Blocks.STONE.defaultBlockState(), 3);
        p.teleportTo(48_700.5, 64, 45_000.5);
        p.setYRot(0);
        p.setXRot(0);
        MagicSupport.caster(p, "quintessence:dig_tunnel");
        float before = MagicSupport.mana(p);
        assertTrue(MagicSupport.cast(p).isEmpty());
        Host.tick(80);
        BlockPos ahead = new BlockPos(48_700, 65, 45_002);
        assertTrue(level.getBlockState(ahead).isAir());
        // The rock at z 45 012 is still standing, so after 80 ticks the tunnel has not reached the
        // far end of the block.
        assertTrue(level.getBlockState(new BlockPos(48_700, 65, 45_012)).is(Blocks.STONE));
        assertTrue(MagicSupport.mana(p) < before);
    }
}

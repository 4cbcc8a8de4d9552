/*
 * One test queues a dig tunnel twice, each time facing a fresh slab of stone. It stops the first
 * by posting a death event and the second by posting a dimension-change event. Each time the dig
 * queue must drop the player at once, and after 60 ticks the rock two blocks ahead must still be
 * stone.
 */
package dev.zendera.quintessence.magic.dig;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.zendera.quintessence.Host;
import dev.zendera.quintessence.magic.MagicSupport;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import org.junit.jupiter.api.Test;

/** A caster who dies or changes dimension leaves no dig behind: the queued tunnel is dropped and the rock stands. */
class DigCancelTest {
    /**
     * The base coordinates keep this test's rock apart from the other tests' rock; the second
     * round sits 20 blocks further along x.
     */
    private static final int X = 375_000, Z = 71_000;

    /**
     * Builds a slab 5 wide (x ± 2), 4 high (y 63..66) and 10 deep (Z + 1 .. Z + 10), then stands
     * the player at Z facing +z with level pitch.
     */
    private static void rock(ServerPlayer p, int x) {
        for (int z = Z + 1; z <= Z + 10; z++)
            for (int y = 63; y <= 66; y++)
                for (int dx = -2; dx <= 2; dx++)
                    p.serverLevel().setBlock(new BlockPos(x + dx, y, z), Blocks.STONE.defaultBlockState(), 3);
        p.teleportTo(x + 0.5, 64, Z + 0.5);
        p.setYRot(0);
        p.setXRot(0);
    }

    @Test
    void deathAndDimensionChangeDropTheCastersDigging() {
        ServerPlayer p = Host.player("ZC_digStop");
        MagicSupport.caster(p, "quintessence:dig_tunnel");
        rock(p, X);
        MagicSupport.cast(p);
        assertTrue(DigQueue.busy(p.getUUID()));
        // The event is posted straight to the bus, so the player does not actually die; only the
        // handlers that drop the dig react.
        NeoForge.EVENT_BUS.post(new LivingDeathEvent(p, p.damageSources().generic()));
        assertFalse(DigQueue.busy(p.getUUID()));
        Host.tick(60);
        assertTrue(p.serverLevel().getBlockState(new BlockPos(X, 65, Z + 2)).is(Blocks.STONE));

        rock(p, X + 20);
        // Cooldowns are reset and mana is refilled so the second cast is not refused after the
        // first.
        Host.run(p, "quintessence cooldowns @s reset");
        Host.run(p, "quintessence mana @s full");
        MagicSupport.cast(p);
        assertTrue(DigQueue.busy(p.getUUID()));
        // Only the event is posted and the player is not moved, so the rock check below reads the
        // same overworld level.
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerChangedDimensionEvent(p, Level.OVERWORLD, Level.NETHER));
        assertFalse(DigQueue.busy(p.getUUID()));
        Host.tick(60);
        assertTrue(p.serverLevel().getBlockState(new BlockPos(X + 20, 65, Z + 2)).is(Blocks.STONE));
        // Health is set back to full before the player is used again.
        p.setHealth(p.getMaxHealth());
    }
}

/*
 * Casts the light bridge facing south and checks for bridge cells under the feet and one block
 * south, two live cells for the caster, and a mana charge. Logging the caster out must leave both
 * cells as air.
 */
package dev.zendera.quintessence.magic.bridge;

import static org.junit.jupiter.api.Assertions.*;

import dev.zendera.quintessence.Host;
import dev.zendera.quintessence.magic.MagicSupport;
import dev.zendera.quintessence.registry.QBlocks;

import net.minecraft.core.BlockPos;
import org.junit.jupiter.api.Test;

/** The light bridge lays its cells underfoot and ahead; they go with the caster. */
class LightBridgeTest {
    @Test
    void bridgeLaysCellsThatLeaveWithTheCaster() {
        var p = Host.player("TBridge");
        p.teleportTo(46_600.5, 70, 45_000.5);
        // Yaw 0 faces south, so the cell ahead is the one south of the cell underfoot.
        p.setYRot(0); // facing south
        MagicSupport.caster(p, "quintessence:light_bridge");
        float before = MagicSupport.mana(p);
        assertTrue(MagicSupport.cast(p).isEmpty());
        var level = p.serverLevel();
        // Standing at y 70, the cell underfoot is at y 69.
        BlockPos under = new BlockPos(46_600, 69, 45_000);
        assertTrue(level.getBlockState(under).is(QBlocks.LIGHT_BRIDGE.get()));
        assertTrue(level.getBlockState(under.south()).is(QBlocks.LIGHT_BRIDGE.get()));
        assertEquals(2, LightBridge.live(Host.server(), p.getUUID()));
        assertTrue(MagicSupport.mana(p) < before);
        // Logout alone must remove the cells.
        MagicSupport.logout(p);
        assertTrue(level.getBlockState(under).isAir());
        assertTrue(level.getBlockState(under.south()).isAir());
    }
}

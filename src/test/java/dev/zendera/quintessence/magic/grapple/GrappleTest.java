/*
 * Casts grapple at a stone wall straight ahead of the player. It checks that a hold is registered
 * under the player's UUID, that within two ticks the hold pulls the player toward the wall, and
 * that ending the hold removes it.
 */
package dev.zendera.quintessence.magic.grapple;

import static org.junit.jupiter.api.Assertions.*;

import dev.zendera.quintessence.Host;
import dev.zendera.quintessence.magic.MagicSupport;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.Test;

/** Grapple hooks the block in sight and reels the caster toward it. */
class GrappleTest {
    @Test
    void hookReelsTheCasterToABlock() {
        var p = Host.player("TGrapple");
        var level = p.serverLevel();
        // Builds a stone wall five blocks wide and fifteen tall in the plane z = 45012, so a level
        // gaze from x 48500.5 meets it about 11.5 blocks ahead.
        for (int y = 60; y < 75; y++)
            for (int x = -2; x <= 2; x++)
                level.setBlock(new BlockPos(48_500 + x, y, 45_012), Blocks.STONE.defaultBlockState(), 3);
        p.teleportTo(48_500.5, 64, 45_000.5);
        // Yaw 0 faces south (+z), toward the wall, and pitch 0 keeps the gaze level.
        p.setYRot(0);
        p.setXRot(0);
        MagicSupport.caster(p, "quintessence:grapple");
        assertTrue(MagicSupport.cast(p).isEmpty());
        assertTrue(Grapple.holds(p.getUUID()));
        Host.tick(2);
        assertTrue(p.getDeltaMovement().z > 0, () -> "motion " + p.getDeltaMovement());
        Grapple.end(p.getUUID());
        assertFalse(Grapple.holds(p.getUUID()));
    }
}

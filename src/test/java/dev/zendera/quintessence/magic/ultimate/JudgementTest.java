/*
 * Casts Last Judgement twice. With mana set to 100 it fails with ultimate_mana. With full mana but
 * a stone six blocks above the player's feet it fails with ultimate_sky and leaves no hold.
 */
package dev.zendera.quintessence.magic.ultimate;

import static org.junit.jupiter.api.Assertions.*;

import dev.zendera.quintessence.Host;
import dev.zendera.quintessence.magic.MagicSupport;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.Test;

/** Last Judgement needs a deep pool and open sky above. */
class JudgementTest {
    @Test
    void judgementNeedsManaAndSky() {
        var p = Host.player("TJudge");
        p.teleportTo(49_100.5, 64, 45_000.5);
        MagicSupport.caster(p, "quintessence:last_judgement");
        Host.run(p, "quintessence mana @s set 100");
        assertEquals(java.util.List.of("quintessence.fail.ultimate_mana"), MagicSupport.cast(p));
        Host.run(p, "quintessence mana @s full");
        // A block at y 70 over the caster at y 64 is enough to close the sky.
        p.serverLevel().setBlock(new BlockPos(49_100, 70, 45_000), Blocks.STONE.defaultBlockState(), 3);
        assertEquals(java.util.List.of("quintessence.fail.ultimate_sky"), MagicSupport.cast(p));
        assertFalse(Judgement.holds(p.getUUID()));
    }
}

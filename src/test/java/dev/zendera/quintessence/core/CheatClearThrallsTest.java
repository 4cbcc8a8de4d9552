/*
 * Puts two players three blocks apart on a built floor, gives each one thrall, and runs clear
 * thralls as the first. The command must reply with the cleared key, kill the caller's thrall and
 * leave the other player's. The remaining thrall is discarded and both players are logged out
 * afterwards.
 */
package dev.zendera.quintessence.core;

import static org.junit.jupiter.api.Assertions.*;

import dev.zendera.quintessence.Host;
import dev.zendera.quintessence.magic.ThrallAndCastSupport;
import dev.zendera.quintessence.magic.MagicSupport;
import dev.zendera.quintessence.magic.necro.Thralls;

import java.util.List;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

/** The cheat command clear thralls kills the caller's own thralls and no one else's. */
class CheatClearThrallsTest {
    @Test
    void clearThrallsKillsOnlyTheCallersThralls() {
        var p = Host.player("ZuCheatNecro");
        var q = Host.player("ZuCheatOther");
        var level = Host.server().overworld();
        MagicSupport.floor(level, 151_000, 64, 51_000, 6);
        p.teleportTo(151_000.5, 64, 51_000.5);
        q.teleportTo(151_003.5, 64, 51_000.5);
        ThrallAndCastSupport.thrall(p, new Vec3(151_001.5, 64, 51_002.5));
        ThrallAndCastSupport.thrall(q, new Vec3(151_003.5, 64, 51_002.5));
        // The list is taken before the command, so its thrall can be checked once killed.
        var mine = Thralls.of(p);
        assertEquals(1, mine.size());
        assertEquals(List.of("quintessence.cheat.cleared_thralls"), CoreSupport.run(p, "quintessence clear thralls"));
        assertFalse(mine.get(0).isAlive());
        assertEquals(1, Thralls.of(q).size());
        Thralls.of(q).forEach(m -> m.discard());
        MagicSupport.logout(p);
        MagicSupport.logout(q);
    }
}

/*
 * Runs /arcanemagnet for a player who has not unlocked the magnet, then checks that the only
 * message key sent is the locked key and that the spell stays inactive.
 */
package dev.zendera.quintessence.magic.permanent;

import static org.junit.jupiter.api.Assertions.*;

import dev.zendera.quintessence.Host;
import dev.zendera.quintessence.magic.MagicSupport;
import org.junit.jupiter.api.Test;

/** /arcanemagnet refuses while the magnet is locked. */
class MagnetCommandTest {
    @Test
    void lockedMagnetIsRefused() {
        var p = Host.player("TMagnet");
        // Messages are counted before the command so only the keys it sends are compared.
        int from = p.receivedMessages().size();
        Host.run(p, "arcanemagnet true");
        assertEquals(java.util.List.of("quintessence.permanent.locked"), MagicSupport.keys(p, from));
        assertFalse(PermanentSpells.active(p, PermanentSpells.ARCANE_MAGNET));
    }
}

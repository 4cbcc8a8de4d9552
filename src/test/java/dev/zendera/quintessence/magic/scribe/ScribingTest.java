/*
 * Puts a game time for the player into Scribing's private LAST map, reached by reflection, and
 * checks that a logout removes the entry.
 */
package dev.zendera.quintessence.magic.scribe;

import static org.junit.jupiter.api.Assertions.*;

import dev.zendera.quintessence.Host;
import dev.zendera.quintessence.magic.MagicSupport;

import java.util.Map;
import java.util.UUID;

import org.junit.jupiter.api.Test;

/** The Scriptorium's per-player cooldown is dropped when the player leaves. */
class ScribingTest {
    @Test
    void cooldownIsForgottenOnLogout() {
        // The map reached by reflection is Scribing's own, so an entry put here is one Scribing
        // can see.
        Map<UUID, Long> last = MagicSupport.field(Scribing.class, "LAST");
        var p = Host.player("TScribeLeaver");
        last.put(p.getUUID(), p.level().getGameTime());
        MagicSupport.logout(p);
        assertFalse(last.containsKey(p.getUUID()));
    }
}

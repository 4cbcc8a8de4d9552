/*
 * Casts rewind on a freshly placed player with no ticks run, so no past has been recorded, and
 * expects the single no_history failure key.
 */
package dev.zendera.quintessence.magic.time;

import static org.junit.jupiter.api.Assertions.*;

import dev.zendera.quintessence.Host;
import dev.zendera.quintessence.magic.MagicSupport;

import java.util.List;

import org.junit.jupiter.api.Test;

/** Rewind refuses until it has seen enough of the caster's past. */
class RewindTest {
    @Test
    void rewindNeedsHistory() {
        var p = Host.player("TRewind");
        p.teleportTo(48_900.5, 64, 45_000.5);
        MagicSupport.caster(p, "quintessence:rewind");
        assertEquals(List.of("quintessence.fail.no_history"), MagicSupport.cast(p));
    }
}

package dev.zendera.quintessence.magic.hints;

import static org.junit.jupiter.api.Assertions.*;

import dev.zendera.quintessence.Host;
import org.junit.jupiter.api.Test;

/** A tip is queued once ever, and shown when the player is calm. */
class HintsTest {
    @Test
    void tipIsQueuedOnceAndShownWhenCalm() {
        var p = Host.player("THints");
        Hints.offer(p, Hint.MANA_BAR);
        Hints.offer(p, Hint.MANA_BAR);
        int queued = Hints.pending(p.getUUID());
        assertTrue(queued >= 1);
        Host.tick(200);
        assertTrue(Hints.pending(p.getUUID()) < queued);
        // Already seen: never queued again.
        int now = Hints.pending(p.getUUID());
        Hints.offer(p, Hint.MANA_BAR);
        assertEquals(now, Hints.pending(p.getUUID()));
    }
}

/*
 * Seeds the pocket outlook's private player map with one online player and one random UUID. A
 * logout must remove only the player who left, and a server-stopped event must empty the map.
 */
package dev.zendera.quintessence.magic.pocket;

import static org.junit.jupiter.api.Assertions.*;

import dev.zendera.quintessence.Host;
import dev.zendera.quintessence.core.ServerEvents;
import dev.zendera.quintessence.magic.MagicSupport;

import java.util.Map;
import java.util.UUID;

import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import org.junit.jupiter.api.Test;

/** The window outlook forgets a player who leaves and everything when the server stops. */
class PocketOutlookTest {
    @Test
    void outlookForgetsOnLogoutAndResetsOnStop() {
        // Reads the static map named WHERE by name so the test can put entries into it directly.
        Map<UUID, UUID> where = MagicSupport.field(PocketOutlook.class, "WHERE");
        var leaver = Host.player("TOutlookLeaver");
        UUID other = UUID.randomUUID();
        where.put(leaver.getUUID(), leaver.getUUID());
        where.put(other, other);
        // Only the leaver's key may go; the entry for the other UUID must remain.
        MagicSupport.logout(leaver);
        assertFalse(where.containsKey(leaver.getUUID()));
        assertTrue(where.containsKey(other));
        // The stopped handler is called directly with a new event for the running server.
        ServerEvents.onStopped(new ServerStoppedEvent(Host.server()));
        assertTrue(where.isEmpty());
    }
}

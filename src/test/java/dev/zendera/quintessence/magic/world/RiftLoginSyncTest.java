package dev.zendera.quintessence.magic.world;

import static org.junit.jupiter.api.Assertions.*;

import dev.zendera.quintessence.Host;
import dev.zendera.quintessence.client.gui.codex.NemesesTab;
import dev.zendera.quintessence.magic.MagicSupport;

import org.junit.jupiter.api.Test;

/** A joining player is sent the whole rift list at once, for the codex's nemeses tab. */
class RiftLoginSyncTest {
    @Test
    void joiningPlayerReceivesTheRiftList() {
        NemesesTab.rifts = null;
        var p = Host.player("ZuRiftJoiner");
        assertNotNull(NemesesTab.rifts, "no rift list on login");
        assertEquals(Rifts.get(Host.server()).all().size(), NemesesTab.rifts.rifts().size());
        MagicSupport.logout(p);
    }
}

/*
 * Sends magnet list payloads through the network helper and reads back the player's
 * permanent-spell attachment. The true flag names the white list and false names the black list,
 * and each payload replaces only the list it names.
 */
package dev.zendera.quintessence.magic.permanent;

import static org.junit.jupiter.api.Assertions.assertEquals;

import dev.zendera.quintessence.Host;
import dev.zendera.quintessence.core.CoreSupport;
import dev.zendera.quintessence.network.MagnetListPayload;
import dev.zendera.quintessence.network.QNetwork;
import dev.zendera.quintessence.registry.QAttachments;

import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.Test;

/** The magnet screen's list payload: only namespaced ids and tags, each once, replacing the list it names. */
class MagnetListTest {
    @Test
    void theListPayloadKeepsValidDistinctEntriesOfTheNamedList() {
        ServerPlayer p = Host.player("CvMagnetList");
        // Of these seven entries only "minecraft:diamond" and "#minecraft:logs" survive: the bare
        // "diamond", the duplicate, the empty string, the lone "#" and "Bad Id:x" are dropped, and
        // the kept entries stay in order.
        CoreSupport.send(p, new MagnetListPayload(true, List.of("minecraft:diamond", "diamond", "#minecraft:logs",
                "minecraft:diamond", "", "#", "Bad Id:x")));
        // Clears the network guard's record for this player between sends so the next payload is
        // handled instead of stopped by the guard.
        QNetwork.GUARD.forget(p.getUUID());
        CoreSupport.send(p, new MagnetListPayload(false, List.of("minecraft:bone")));
        PermanentState s = p.getData(QAttachments.PERMANENT);
        assertEquals(List.of("minecraft:diamond", "#minecraft:logs"), s.white());
        assertEquals(List.of("minecraft:bone"), s.black());
        // a new list replaces the old one
        QNetwork.GUARD.forget(p.getUUID());
        // An empty white list empties the stored white list and leaves the black list as it was.
        CoreSupport.send(p, new MagnetListPayload(true, List.of()));
        assertEquals(List.of(), p.getData(QAttachments.PERMANENT).white());
        assertEquals(List.of("minecraft:bone"), p.getData(QAttachments.PERMANENT).black());
    }
}

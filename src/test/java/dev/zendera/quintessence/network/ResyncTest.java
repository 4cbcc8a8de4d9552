package dev.zendera.quintessence.network;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.zendera.quintessence.Host;
import dev.zendera.quintessence.core.Quintessence;
import dev.zendera.quintessence.magic.pentagram.SpellMatrix;
import dev.zendera.quintessence.registry.QAttachments;

import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.Test;

/** The client's resync request brings its copies of the player's knowledge, grimoire and mana up to the server's. */
class ResyncTest {
    @Test
    void aResyncRequestSendsTheServersStateToTheClient() {
        ServerPlayer p = Host.player("CvResync"); // joined last: the client is this player's
        var gale = Quintessence.id("gale");
        // changed on the server without a sync
        p.getData(QAttachments.KNOWLEDGE).unlockSpell(gale);
        p.getData(QAttachments.GRIMOIRE).set(2, Optional.of(SpellMatrix.plain(Quintessence.id("burst"))));
        var client = Minecraft.getInstance().player;
        assertFalse(client.getData(QAttachments.KNOWLEDGE).knowsSpell(gale));
        PacketDistributor.sendToServer(ResyncPayload.INSTANCE);
        assertTrue(client.getData(QAttachments.KNOWLEDGE).knowsSpell(gale));
        assertEquals(p.getData(QAttachments.GRIMOIRE).get(2), client.getData(QAttachments.GRIMOIRE).get(2));
        assertEquals(QAttachments.mana(p).mana(), client.getData(QAttachments.MANA).mana(), 1e-4);
    }
}

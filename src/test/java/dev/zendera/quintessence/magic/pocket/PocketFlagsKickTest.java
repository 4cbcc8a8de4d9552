package dev.zendera.quintessence.magic.pocket;

import static org.junit.jupiter.api.Assertions.*;

import dev.zendera.quintessence.Host;
import dev.zendera.quintessence.network.PocketActionPayload;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.Test;

/** The owner opens the pocket to everyone from the lobby page, closing it again turns visitors out, and a kick empties it. */
class PocketFlagsKickTest {
    @Test
    void everyoneFlagAndKickFromTheLobby() {
        Host.server().createLevel(ResourceKey.create(Registries.DIMENSION, Pockets.DIMENSION));
        var guest = Host.player("ZcPocketGuest");
        var owner = Host.player("ZcPocketOwner"); // joined last: the client is the owner's
        var server = Host.server();
        Pocket pocket = Pockets.ensure(server, owner.getUUID()).orElseThrow();
        var gate = Pockets.gateOf(server, owner.getUUID()).orElseThrow();
        assertFalse(Pockets.mayEnter(server, gate, guest));

        PacketDistributor.sendToServer(new PocketActionPayload(PocketActionPayload.EVERYONE, "", true));
        assertTrue(pocket.everyone);
        assertTrue(Pockets.mayEnter(server, gate, guest));
        Host.run(guest, "quintessence pocket visit ZcPocketOwner");
        assertTrue(Pockets.inside(server, owner.getUUID()).contains(guest));

        // Closing the pocket again turns out whoever has no other right to be in.
        PacketDistributor.sendToServer(new PocketActionPayload(PocketActionPayload.EVERYONE, "", false));
        assertFalse(pocket.everyone);
        assertFalse(Pockets.inside(server, owner.getUUID()).contains(guest), "visitor kept after closing");

        // An allowed visitor stays through the flag change, but not through a kick.
        Host.run(owner, "pocket allow ZcPocketGuest");
        Host.run(guest, "quintessence pocket visit ZcPocketOwner");
        Host.run(owner, "quintessence pocket visit ZcPocketOwner");
        PacketDistributor.sendToServer(new PocketActionPayload(PocketActionPayload.TEAM, "", false));
        assertTrue(Pockets.inside(server, owner.getUUID()).contains(guest));
        PacketDistributor.sendToServer(new PocketActionPayload(PocketActionPayload.KICK_ALL, "", false));
        assertFalse(Pockets.inside(server, owner.getUUID()).contains(guest), "kick left the visitor in");
        assertTrue(Pockets.inside(server, owner.getUUID()).contains(owner), "the owner was kicked");
        assertFalse(Pockets.isPocket(guest.level()));
    }

    @org.junit.jupiter.api.extension.RegisterExtension
    static final dev.zendera.quintessence.magic.ClassCleanup VISIT = new dev.zendera.quintessence.magic.ClassCleanup("Zc");
}

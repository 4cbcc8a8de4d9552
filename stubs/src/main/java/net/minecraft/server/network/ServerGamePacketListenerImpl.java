// Stand-in for Minecraft's ServerGamePacketListenerImpl: plain, written from this mod's calls.
package net.minecraft.server.network;

import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundSetSubtitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/** A player's connection: prints the titles sent to it. */
public class ServerGamePacketListenerImpl {
    public final ServerPlayer player;
    private final MinecraftServer server;

    public ServerGamePacketListenerImpl(MinecraftServer server, ServerPlayer player) {
        this.server = server;
        this.player = player;
    }

    /**
     * Only title and subtitle packets do anything here, and they are printed to standard output;
     * every other packet is dropped, whereas Minecraft sends each packet to the client.
     */
    public void send(Packet<?> packet) {
        String name = player.getGameProfile().getName();
        if (packet instanceof ClientboundSetTitleTextPacket t) System.out.println("[title " + name + "] " + t.text().getString());
        else if (packet instanceof ClientboundSetSubtitleTextPacket t) System.out.println("[subtitle " + name + "] " + t.text().getString());
    }

    public ServerPlayer getPlayer() { return player; }

    public MinecraftServer getServer() { return server; }
}

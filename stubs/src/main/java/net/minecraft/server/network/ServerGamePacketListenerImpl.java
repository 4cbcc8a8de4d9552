// Stand-in for Minecraft's ServerGamePacketListenerImpl: plain, written from this mod's calls.
package net.minecraft.server.network;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundSetSubtitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/** A player's connection: keeps the vanilla packets sent to it and prints titles. */
public class ServerGamePacketListenerImpl {
    public final ServerPlayer player;
    private final MinecraftServer server;
    private final List<Packet<?>> sent = new ArrayList<>();

    public ServerGamePacketListenerImpl(MinecraftServer server, ServerPlayer player) {
        this.server = server;
        this.player = player;
    }

    public void send(Packet<?> packet) {
        sent.add(packet);
        String name = player.getGameProfile().getName();
        if (packet instanceof ClientboundSetTitleTextPacket t) System.out.println("[title " + name + "] " + t.text().getString());
        else if (packet instanceof ClientboundSetSubtitleTextPacket t) System.out.println("[subtitle " + name + "] " + t.text().getString());
    }

    public List<Packet<?>> sentPackets() { return sent; }

    public ServerPlayer getPlayer() { return player; }

    public MinecraftServer getServer() { return server; }
}

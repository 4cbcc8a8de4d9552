// Stand-in for Minecraft's PacketFlow: plain, written from this mod's calls.
package net.minecraft.network.protocol;

public enum PacketFlow {
    SERVERBOUND, CLIENTBOUND
}

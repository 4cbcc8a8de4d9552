// Stand-in for Minecraft's PacketListener: plain, written from this mod's calls.
package net.minecraft.network;

public interface PacketListener {
}

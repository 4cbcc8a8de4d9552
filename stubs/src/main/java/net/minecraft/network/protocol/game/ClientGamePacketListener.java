// Stand-in for Minecraft's ClientGamePacketListener: plain, written from this mod's calls.
package net.minecraft.network.protocol.game;

import net.minecraft.network.PacketListener;

public interface ClientGamePacketListener extends PacketListener {
}

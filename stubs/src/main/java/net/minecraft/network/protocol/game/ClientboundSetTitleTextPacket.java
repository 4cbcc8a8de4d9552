// Stand-in for Minecraft's ClientboundSetTitleTextPacket: plain, written from this mod's calls.
package net.minecraft.network.protocol.game;

import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;

public record ClientboundSetTitleTextPacket(Component text) implements Packet<ClientGamePacketListener> {
    public Component getText() { return text; }
}

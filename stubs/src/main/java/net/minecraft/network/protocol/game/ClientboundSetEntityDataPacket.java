// Stand-in for Minecraft's ClientboundSetEntityDataPacket: plain, written from this mod's calls.
package net.minecraft.network.protocol.game;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.syncher.SynchedEntityData;

/**
 * An entity id with its changed synced values; unlike Minecraft's packet, handling one here does
 * nothing, since handle keeps Packet's empty default.
 */
public record ClientboundSetEntityDataPacket(int id, List<SynchedEntityData.DataValue<?>> packedItems) implements Packet<ClientGamePacketListener> {
    private static final int EOF_MARKER = 255;
    public static final StreamCodec<RegistryFriendlyByteBuf, ClientboundSetEntityDataPacket> STREAM_CODEC = StreamCodec.of(
            (buf, packet) -> {
                buf.writeVarInt(packet.id);
                for (SynchedEntityData.DataValue<?> value : packet.packedItems) value.write(buf);
                buf.writeByte(EOF_MARKER);
            },
            buf -> {
                int id = buf.readVarInt();
                List<SynchedEntityData.DataValue<?>> values = new ArrayList<>();
                int index;
                while ((index = buf.readUnsignedByte()) != EOF_MARKER) values.add(SynchedEntityData.DataValue.read(buf, index));
                return new ClientboundSetEntityDataPacket(id, values);
            });
}

// Stand-in for Minecraft's ClientboundSetEquipmentPacket: plain, written from this mod's calls.
package net.minecraft.network.protocol.game;

import com.mojang.datafixers.util.Pair;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.Packet;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;

public class ClientboundSetEquipmentPacket implements Packet<ClientGamePacketListener> {
    public static final StreamCodec<RegistryFriendlyByteBuf, ClientboundSetEquipmentPacket> STREAM_CODEC = StreamCodec.of(
            (buf, packet) -> {
                buf.writeVarInt(packet.entity);
                // Minecraft sends no count and instead sets the high bit on every slot byte but
                // the last, whereas this stub writes a VarInt count followed by plain ordinals.
                buf.writeVarInt(packet.slots.size());
                for (Pair<EquipmentSlot, ItemStack> p : packet.slots) {
                    buf.writeByte(p.getFirst().ordinal());
                    ItemStack.OPTIONAL_STREAM_CODEC.encode(buf, p.getSecond());
                }
            },
            buf -> {
                int entity = buf.readVarInt();
                int n = buf.readVarInt();
                List<Pair<EquipmentSlot, ItemStack>> slots = new ArrayList<>(n);
                for (int i = 0; i < n; i++) {
                    EquipmentSlot slot = EquipmentSlot.values()[buf.readByte()];
                    slots.add(Pair.of(slot, ItemStack.OPTIONAL_STREAM_CODEC.decode(buf)));
                }
                return new ClientboundSetEquipmentPacket(entity, slots);
            });

    private final int entity;
    private final List<Pair<EquipmentSlot, ItemStack>> slots;

    public ClientboundSetEquipmentPacket(int entity, List<Pair<EquipmentSlot, ItemStack>> slots) {
        this.entity = entity;
        this.slots = slots;
    }

    public int getEntity() { return entity; }

    public List<Pair<EquipmentSlot, ItemStack>> getSlots() { return slots; }
}

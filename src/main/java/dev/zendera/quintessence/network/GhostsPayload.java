/*
 * Sends up to 64 ghosted entities around an origin position and facing. Each ghost carries its
 * ids, a UUID, a name of at most 32 characters, eight floats, its synced entity data and optional
 * equipment. The entity data and equipment reuse the vanilla entity-data and equipment packet
 * codecs: the lists are wrapped in those packets on write and unwrapped on read. Those codecs need
 * a registry-aware buffer.
 */
package dev.zendera.quintessence.network;

import com.mojang.datafixers.util.Pair;

import dev.zendera.quintessence.core.Quintessence;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.Direction;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.network.protocol.game.ClientboundSetEntityDataPacket;
import net.minecraft.network.protocol.game.ClientboundSetEquipmentPacket;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;

/** Ghosted entities around a position and facing, at most 64 of them. */
public record GhostsPayload(
		double x, double y, double z,
		Direction facing,
		List<Ghost> ghosts
) implements CustomPacketPayload {

	/** One ghost: ids, name, eight floats of placement and size, its entity data and its equipment. */
	public record Ghost(
			int entityId,
			int typeId,
			UUID uuid,
			String name,
			float px, float py, float pz,
			float fx, float fy, float fz,
			float width, float height,
			List<SynchedEntityData.DataValue<?>> data,
			List<Pair<EquipmentSlot, ItemStack>> gear
	) {}

	public static final CustomPacketPayload.Type<GhostsPayload> TYPE =
			new CustomPacketPayload.Type<>(Quintessence.id("ghosts"));

	public static final StreamCodec<RegistryFriendlyByteBuf, GhostsPayload> CODEC = StreamCodec.of((buf, p) -> {
		buf.writeDouble(p.x); buf.writeDouble(p.y); buf.writeDouble(p.z);
		buf.writeByte(p.facing.get3DDataValue());
		// The count goes out as a VarInt. Decode throws on any count below zero or above 64.
		buf.writeVarInt(p.ghosts.size());
		for (Ghost g : p.ghosts) {
			buf.writeVarInt(g.entityId);
			buf.writeVarInt(g.typeId);
			buf.writeUUID(g.uuid);
			buf.writeUtf(g.name, 32);
			// The floats go out in the order px, py, pz, fx, fy, fz, width, height, and decode
			// puts them back by index 0 to 7 in that same order.
			for (float f : new float[]{g.px, g.py, g.pz, g.fx, g.fy, g.fz, g.width, g.height}) buf.writeFloat(f);
			// entity data and equipment go through the vanilla packet codecs
			ClientboundSetEntityDataPacket.STREAM_CODEC.encode(buf, new ClientboundSetEntityDataPacket(g.entityId, g.data));
			// A flag comes before the equipment, so an empty gear list writes nothing more and
			// decodes as List.of().
			buf.writeBoolean(!g.gear.isEmpty());
			if (!g.gear.isEmpty()) ClientboundSetEquipmentPacket.STREAM_CODEC.encode(buf, new ClientboundSetEquipmentPacket(g.entityId, g.gear));
		}
	}, buf -> {
		double x = buf.readDouble(), y = buf.readDouble(), z = buf.readDouble();
		Direction facing = Direction.from3DDataValue(buf.readByte());
		int n = buf.readVarInt();
		if (n < 0 || n > 64) throw new IllegalArgumentException("too many ghosts");
		List<Ghost> list = new ArrayList<>(n);
		for (int i = 0; i < n; i++) {
			int entityId = buf.readVarInt();
			int typeId = buf.readVarInt();
			UUID uuid = buf.readUUID();
			// A name of at most 32 characters is accepted, the same limit the writer passes to
			// writeUtf.
			String name = buf.readUtf(32);
			float[] f = new float[8];
			for (int k = 0; k < 8; k++) f[k] = buf.readFloat();
			List<SynchedEntityData.DataValue<?>> data =
					ClientboundSetEntityDataPacket.STREAM_CODEC.decode(buf).packedItems();
			List<Pair<EquipmentSlot, ItemStack>> gear = buf.readBoolean()
					? ClientboundSetEquipmentPacket.STREAM_CODEC.decode(buf).getSlots() : List.of();
			list.add(new Ghost(entityId, typeId, uuid, name, f[0], f[1], f[2], f[3], f[4], f[5], f[6], f[7], data, gear));
		}
		return new GhostsPayload(x, y, z, facing, list);
	});

	@Override
	public CustomPacketPayload.Type<GhostsPayload> type() { return TYPE; }
}

/*
 * Sends the gates to draw as a list of at most 256 views. Each view is encoded by hand: a double
 * position, the facing and top directions as one byte each, width and height, color, the linked
 * flag and a long opened value.
 */
package dev.zendera.quintessence.network;

import dev.zendera.quintessence.core.Quintessence;

import io.netty.buffer.ByteBuf;

import java.util.List;

import net.minecraft.core.Direction;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** The gates to draw. */
public record GatesPayload(List<View> views) implements CustomPacketPayload {

	public static final CustomPacketPayload.Type<GatesPayload> TYPE =
			new CustomPacketPayload.Type<>(Quintessence.id("gates"));

	/**
	 * Directions are written with get3DDataValue and read back with from3DDataValue, so both sides
	 * use the same numbering. Fields are read in the order they were written, left to right in the
	 * constructor call.
	 */
	public record View(double x, double y, double z, Direction facing, Direction top,
					   float width, float height, int color, boolean linked, long opened) {
		public static final StreamCodec<ByteBuf, View> CODEC = StreamCodec.of(
				(buf, v) -> {
					buf.writeDouble(v.x); buf.writeDouble(v.y); buf.writeDouble(v.z);
					buf.writeByte(v.facing.get3DDataValue());
					buf.writeByte(v.top.get3DDataValue());
					buf.writeFloat(v.width); buf.writeFloat(v.height);
					buf.writeInt(v.color);
					buf.writeBoolean(v.linked);
					buf.writeLong(v.opened);
				},
				buf -> new View(buf.readDouble(), buf.readDouble(), buf.readDouble(),
						Direction.from3DDataValue(buf.readByte()), Direction.from3DDataValue(buf.readByte()),
						buf.readFloat(), buf.readFloat(), buf.readInt(), buf.readBoolean(), buf.readLong()));
	}

	/**
	 * The list codec is mapped to the record through its views list and back through the
	 * constructor.
	 */
	public static final StreamCodec<ByteBuf, GatesPayload> CODEC =
			View.CODEC.apply(ByteBufCodecs.list(256)).map(GatesPayload::new, p -> p.views);

	@Override
	public CustomPacketPayload.Type<GatesPayload> type() { return TYPE; }
}

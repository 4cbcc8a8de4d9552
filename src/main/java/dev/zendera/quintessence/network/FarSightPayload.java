/*
 * Sends far-sight markers, each a VarInt kind and three double coordinates. The marker codec is
 * lifted to a list of at most 200 and mapped to and from the record.
 */
package dev.zendera.quintessence.network;

import dev.zendera.quintessence.core.Quintessence;

import io.netty.buffer.ByteBuf;

import java.util.List;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** The far-sight markers to show. */
public record FarSightPayload(List<Marker> markers) implements CustomPacketPayload {

	/** One marker: a kind plus where it is. */
	public record Marker(int kind, double x, double y, double z) {
		/**
		 * Component order is the wire order: kind first, then x, y and z.
		 */
		public static final StreamCodec<ByteBuf, Marker> CODEC = StreamCodec.composite(
				ByteBufCodecs.VAR_INT, Marker::kind,
				ByteBufCodecs.DOUBLE, Marker::x,
				ByteBufCodecs.DOUBLE, Marker::y,
				ByteBufCodecs.DOUBLE, Marker::z,
				Marker::new);
	}

	public static final Type<FarSightPayload> TYPE = new Type<>(Quintessence.id("far_sight"));
	/**
	 * When encoding, map unwraps the payload to its markers list; when decoding, it wraps the list
	 * back into a new payload.
	 */
	public static final StreamCodec<ByteBuf, FarSightPayload> CODEC =
			Marker.CODEC.apply(ByteBufCodecs.list(200)).map(FarSightPayload::new, FarSightPayload::markers);

	@Override
	public Type<FarSightPayload> type() { return TYPE; }
}

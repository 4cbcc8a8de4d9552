/*
 * Carries the Far Gate menu's figures across the connection through a hand-written codec: six
 * doubles for mana and cost, the current dimension name and block position, and then the offered
 * dimensions, kept places and players. Encode and decode walk the fields in the same fixed order,
 * so a field added or moved in one must be changed in the other too. The list codecs cap places at
 * 16 and players at 200. The dimensions list carries its own VarInt count with no cap.
 */
package dev.zendera.quintessence.network;

import dev.zendera.quintessence.core.Quintessence;
import dev.zendera.quintessence.magic.gate.FarPlaces;

import io.netty.buffer.ByteBuf;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * What the Far Gate menu draws: the mana and cost figures, the dimension and position the player
 * is at, the dimensions on offer, the kept places and the players to name.
 */
public record FarGateOpenPayload(
		double mana,
		double base,
		double rate,
		double dimensionFactor,
		double max,
		double paid,
		String dimension,
		int x,
		int y,
		int z,
		List<String> dimensions,
		List<FarPlaces.Place> places,
		List<Who> players
) implements CustomPacketPayload {

	/** A player to name in the list. */
	public record Who(UUID id, String name) {
		/**
		 * Writes the UUID first and then the name, and reads them back in that order into the
		 * constructor.
		 */
		static final StreamCodec<ByteBuf, Who> CODEC = StreamCodec.composite(
				UUIDUtil.STREAM_CODEC, Who::id, ByteBufCodecs.STRING_UTF8, Who::name, Who::new);
	}

	public static final Type<FarGateOpenPayload> TYPE = new Type<>(Quintessence.id("far_gate_open"));

	public static final StreamCodec<ByteBuf, FarGateOpenPayload> CODEC = new StreamCodec<>() {
		@Override
		public FarGateOpenPayload decode(ByteBuf buf) {
			double mana = buf.readDouble(), base = buf.readDouble(), rate = buf.readDouble();
			double factor = buf.readDouble(), max = buf.readDouble(), paid = buf.readDouble();
			String dimension = ByteBufCodecs.STRING_UTF8.decode(buf);
			int x = buf.readInt(), y = buf.readInt(), z = buf.readInt();
			List<String> dimensions = new ArrayList<>();
			// A VarInt count leads the dimension names. The loop runs only while n is above zero,
			// so a zero or negative count leaves the list empty.
			for (int n = ByteBufCodecs.VAR_INT.decode(buf); n > 0; n--) dimensions.add(ByteBufCodecs.STRING_UTF8.decode(buf));
			// Java evaluates arguments left to right, so places are read before players, which
			// matches the order encode writes them.
			return new FarGateOpenPayload(mana, base, rate, factor, max, paid, dimension, x, y, z,
					dimensions,
					FarPlaces.Place.STREAM_CODEC.apply(ByteBufCodecs.list(16)).decode(buf),
					Who.CODEC.apply(ByteBufCodecs.list(200)).decode(buf));
		}

		@Override
		public void encode(ByteBuf buf, FarGateOpenPayload p) {
			buf.writeDouble(p.mana).writeDouble(p.base).writeDouble(p.rate)
					.writeDouble(p.dimensionFactor).writeDouble(p.max).writeDouble(p.paid);
			ByteBufCodecs.STRING_UTF8.encode(buf, p.dimension);
			buf.writeInt(p.x).writeInt(p.y).writeInt(p.z);
			ByteBufCodecs.VAR_INT.encode(buf, p.dimensions.size());
			for (String d : p.dimensions) ByteBufCodecs.STRING_UTF8.encode(buf, d);
			// The list codec is built again on each call, with the same cap of 16 that decode
			// uses, so both sides agree on the limit.
			FarPlaces.Place.STREAM_CODEC.apply(ByteBufCodecs.list(16)).encode(buf, p.places);
			Who.CODEC.apply(ByteBufCodecs.list(200)).encode(buf, p.players);
		}
	};

	@Override
	public Type<FarGateOpenPayload> type() { return TYPE; }
}

/*
 * Signals a flight dash with no fields. Its unit codec writes no bytes and decodes every message
 * to one shared empty instance.
 */
package dev.zendera.quintessence.network;

import dev.zendera.quintessence.core.Quintessence;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** The flight dash signal; it carries no data. */
public record FlightDashPayload() implements CustomPacketPayload {

	public static final Type<FlightDashPayload> TYPE = new Type<>(Quintessence.id("flight_dash"));
	public static final StreamCodec<RegistryFriendlyByteBuf, FlightDashPayload> CODEC =
			StreamCodec.unit(new FlightDashPayload());

	@Override public Type<FlightDashPayload> type() { return TYPE; }
}

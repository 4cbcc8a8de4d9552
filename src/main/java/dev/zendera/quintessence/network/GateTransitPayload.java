/*
 * Sends a gate transit's tint and cross flag as a four-byte int followed by a one-byte boolean,
 * composed from the record's two accessors.
 */
package dev.zendera.quintessence.network;

import dev.zendera.quintessence.core.Quintessence;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** A gate transit: a tint and a cross flag. */
public record GateTransitPayload(int color, boolean cross) implements CustomPacketPayload {

	public static final CustomPacketPayload.Type<GateTransitPayload> TYPE =
			new CustomPacketPayload.Type<>(Quintessence.id("gate_transit"));

	/**
	 * The order of the pairs is the wire order. Swapping them would change what each byte is read
	 * as.
	 */
	public static final StreamCodec<ByteBuf, GateTransitPayload> CODEC = StreamCodec.composite(
			ByteBufCodecs.INT, GateTransitPayload::color,
			ByteBufCodecs.BOOL, GateTransitPayload::cross,
			GateTransitPayload::new);

	@Override
	public CustomPacketPayload.Type<GateTransitPayload> type() { return TYPE; }
}

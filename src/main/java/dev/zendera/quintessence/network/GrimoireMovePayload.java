/*
 * Asks to move a grimoire entry between two slot indices, sent as two VarInts.
 */
package dev.zendera.quintessence.network;

import dev.zendera.quintessence.core.Quintessence;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** Move a grimoire entry from one slot to another. */
public record GrimoireMovePayload(int from, int to) implements CustomPacketPayload {

	public static final CustomPacketPayload.Type<GrimoireMovePayload> TYPE =
			new CustomPacketPayload.Type<>(Quintessence.id("grimoire_move"));

	/**
	 * Composite order is the wire order: from is written and read before to.
	 */
	public static final StreamCodec<ByteBuf, GrimoireMovePayload> CODEC = StreamCodec.composite(
			ByteBufCodecs.VAR_INT, GrimoireMovePayload::from,
			ByteBufCodecs.VAR_INT, GrimoireMovePayload::to,
			GrimoireMovePayload::new);

	@Override
	public CustomPacketPayload.Type<GrimoireMovePayload> type() { return TYPE; }
}

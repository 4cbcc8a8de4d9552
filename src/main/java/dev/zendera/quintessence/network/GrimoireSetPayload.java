/*
 * Asks to select a grimoire slot by index. The whole payload is one VarInt, mapped into the record
 * and back out through index().
 */
package dev.zendera.quintessence.network;

import dev.zendera.quintessence.core.Quintessence;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** Select a grimoire slot. */
public record GrimoireSetPayload(int index) implements CustomPacketPayload {

	public static final CustomPacketPayload.Type<GrimoireSetPayload> TYPE =
			new CustomPacketPayload.Type<>(Quintessence.id("grimoire_set"));

	public static final StreamCodec<ByteBuf, GrimoireSetPayload> CODEC =
			ByteBufCodecs.VAR_INT.map(GrimoireSetPayload::new, GrimoireSetPayload::index);

	@Override
	public CustomPacketPayload.Type<GrimoireSetPayload> type() { return TYPE; }
}

/*
 * Packs a gate core screen's state into a hand-written codec: the container id, the listed
 * entries, the chosen and reason strings, the mana figures, the flags, the access string, the cost
 * and the vault counts. The writer and the reader go field by field in the same order. The reader
 * relies on Java evaluating constructor arguments left to right to take the fields back in that
 * order, so a new field must be placed the same way in both lambdas.
 */
package dev.zendera.quintessence.network;

import dev.zendera.quintessence.core.Quintessence;

import io.netty.buffer.ByteBuf;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** What a gate core shows its screen. */
public record GateCoreInfoPayload(int containerId, List<Entry> entries, String chosen, String reason,
								   int mana, int cap, boolean enabled, String access, int cost,
								   boolean payFromPlayer, int vaults, int vaultKeys) implements CustomPacketPayload {

	public static final CustomPacketPayload.Type<GateCoreInfoPayload> TYPE =
			new CustomPacketPayload.Type<>(Quintessence.id("gate_core_info"));

	/** One listed entry: its id, color and count. */
	public record Entry(String id, int color, int count) {}

	public static final StreamCodec<ByteBuf, GateCoreInfoPayload> CODEC = StreamCodec.of(
			(buf, p) -> {
				buf.writeInt(p.containerId);
				// The entry count travels in one byte and is read back unsigned, so a list comes
				// back with its true size only when it holds 0 to 255 entries.
				buf.writeByte(p.entries.size());
				for (Entry e : p.entries) {
					ByteBufCodecs.STRING_UTF8.encode(buf, e.id);
					buf.writeInt(e.color);
					buf.writeInt(e.count);
				}
				ByteBufCodecs.STRING_UTF8.encode(buf, p.chosen);
				ByteBufCodecs.STRING_UTF8.encode(buf, p.reason);
				buf.writeInt(p.mana); buf.writeInt(p.cap); buf.writeBoolean(p.enabled);
				ByteBufCodecs.STRING_UTF8.encode(buf, p.access);
				buf.writeInt(p.cost); buf.writeBoolean(p.payFromPlayer);
				buf.writeInt(p.vaults); buf.writeInt(p.vaultKeys);
			},
			buf -> {
				int id = buf.readInt();
				int n = buf.readUnsignedByte();
				List<Entry> entries = new ArrayList<>(n);
				// Each entry's id, color and count are read in the order the writer wrote them,
				// because constructor arguments are evaluated left to right.
				for (int i = 0; i < n; i++) entries.add(new Entry(ByteBufCodecs.STRING_UTF8.decode(buf), buf.readInt(), buf.readInt()));
				return new GateCoreInfoPayload(id, entries, ByteBufCodecs.STRING_UTF8.decode(buf), ByteBufCodecs.STRING_UTF8.decode(buf),
						buf.readInt(), buf.readInt(), buf.readBoolean(), ByteBufCodecs.STRING_UTF8.decode(buf), buf.readInt(),
						buf.readBoolean(), buf.readInt(), buf.readInt());
			});

	@Override
	public CustomPacketPayload.Type<GateCoreInfoPayload> type() { return TYPE; }
}

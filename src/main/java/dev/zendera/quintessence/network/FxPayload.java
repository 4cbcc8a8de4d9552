package dev.zendera.quintessence.network;

import dev.zendera.quintessence.api.FxKind;
import dev.zendera.quintessence.core.Quintessence;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.VarInt;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** One self-contained cast animation: a kind, a span, a color, a scale, a style int each kind may read, and a source. */
public record FxPayload(int kind, double x, double y, double z, double ex, double ey, double ez, int rgb, float scale, int style, int source) implements CustomPacketPayload {

	public static final CustomPacketPayload.Type<FxPayload> TYPE = new CustomPacketPayload.Type<>(Quintessence.id("fx"));

	public static final StreamCodec<ByteBuf, FxPayload> CODEC = StreamCodec.of(
			(buf, p) -> {
				// Sent as one byte and read back unsigned, so kind ids must fit 0 to 255.
				buf.writeByte(p.kind);
				buf.writeDouble(p.x); buf.writeDouble(p.y); buf.writeDouble(p.z);
				if (isLine(p.kind)) {
					// span rides as a float delta from the origin
					buf.writeFloat((float) (p.ex - p.x));
					buf.writeFloat((float) (p.ey - p.y));
					buf.writeFloat((float) (p.ez - p.z));
				}
				buf.writeInt(p.rgb);
				buf.writeFloat(p.scale);
				buf.writeInt(p.style);
				// shifted by one so the -1 "no source" stays non-negative
				VarInt.write(buf, p.source + 1);
			},
			buf -> {
				int kind = buf.readUnsignedByte();
				// Point kinds send no end, so the end is set to the origin.
				double x = buf.readDouble(), y = buf.readDouble(), z = buf.readDouble(), ex = x, ey = y, ez = z;
				if (isLine(kind)) {
					ex = x + buf.readFloat();
					ey = y + buf.readFloat();
					ez = z + buf.readFloat();
				}
				// Java evaluates arguments left to right, so rgb, scale, style and source are read
				// in write order.
				return new FxPayload(kind, x, y, z, ex, ey, ez, buf.readInt(), buf.readFloat(), buf.readInt(), VarInt.read(buf) - 1);
			});

	public FxPayload(int kind, double x, double y, double z, double ex, double ey, double ez, int rgb, float scale, int style) {
		// Source -1 means no source.
		this(kind, x, y, z, ex, ey, ez, rgb, scale, style, -1);
	}

	/** Only kinds drawn from the origin to the end send the end; the rest reuse the origin. */
	private static boolean isLine(int kind) {
		// Both encode and decode call this. Adding a kind here changes the wire layout for both
		// sides at once.
		return kind == FxKind.BEAM.id() || kind == FxKind.BARREL.id()
				|| kind == FxKind.RIFT.id() || kind == FxKind.STREAK.id() || kind == FxKind.FIELD.id();
	}

	public FxKind fxKind() { return FxKind.byId(kind); }

	@Override
	public CustomPacketPayload.Type<FxPayload> type() { return TYPE; }
}

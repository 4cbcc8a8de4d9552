package dev.zendera.quintessence.network;

import dev.zendera.quintessence.api.FxKind;
import dev.zendera.quintessence.core.FxSource;
import dev.zendera.quintessence.core.QConfig;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Server helpers that build an FxPayload and send it to players near its origin.
 */
public final class Fx {

	private Fx() {}

	public static void play(ServerLevel level, FxKind kind, Vec3 pos, int rgb, float scale) {
		play(level, kind, pos, rgb, scale, 0);
	}

	/** {@code style} rides along for each kind to read as it likes. */
	public static void play(ServerLevel level, FxKind kind, Vec3 pos, int rgb, float scale, int style) {
		// The origin doubles as the end. FxPayload sends no end for point kinds anyway.
		send(level, new FxPayload(kind.id(), pos.x, pos.y, pos.z, pos.x, pos.y, pos.z, rgb, scale, style, FxSource.current()));
	}

	/** A one-shot sent to everyone within {@code range} instead of the configured fx range. */
	public static void playFar(ServerLevel level, FxKind kind, Vec3 pos, int rgb, float scale, double range) {
		// Uses the constructor without a source, so receivers see source -1.
		PacketDistributor.sendToPlayersNear(level, null, pos.x, pos.y, pos.z, range,
				new FxPayload(kind.id(), pos.x, pos.y, pos.z, pos.x, pos.y, pos.z, rgb, scale, 0));
	}

	public static void beam(ServerLevel level, Vec3 from, Vec3 to, int rgb, float scale) {
		beam(level, from, to, rgb, scale, 0);
	}

	public static void beam(ServerLevel level, Vec3 from, Vec3 to, int rgb, float scale, int style) {
		beam(level, from, to, rgb, scale, style, FxKind.BEAM);
	}

	/** The kind says how the beam draws itself. */
	public static void beam(ServerLevel level, Vec3 from, Vec3 to, int rgb, float scale, int style, FxKind kind) {
		send(level, new FxPayload(kind.id(), from.x, from.y, from.z, to.x, to.y, to.z, rgb, scale, style, FxSource.current()));
	}

	/** A field from {@code center} to {@code a}; {@code cfg} rides as the style. */
	public static void field(ServerLevel level, int cfg, Vec3 center, Vec3 a, int rgb, float radius) {
		send(level, new FxPayload(FxKind.FIELD.id(), center.x, center.y, center.z,
				a.x, a.y, a.z, rgb, radius, cfg, FxSource.current()));
	}

	/** A barrel along {@code dir}, its {@code count} travelling on the scale. */
	public static void barrel(ServerLevel level, Vec3 origin, Vec3 dir, int rgb, float count, int style) {
		// Dir is added as given, so its length sets the span. For example, origin (0, 64, 0) plus
		// dir (0, 0, 5) ends at (0, 64, 5).
		Vec3 end = origin.add(dir);
		send(level, new FxPayload(FxKind.BARREL.id(), origin.x, origin.y, origin.z,
				end.x, end.y, end.z, rgb, count, style, FxSource.current()));
	}

	private static void send(ServerLevel level, FxPayload payload) {
		// Read on every send, so a changed range applies from the next effect.
		double r = QConfig.get(QConfig.FX_RANGE);
		// The range is measured from the origin only, not the end. A null player excludes nobody.
		PacketDistributor.sendToPlayersNear(level, null, payload.x(), payload.y(), payload.z(), r, payload);
	}
}

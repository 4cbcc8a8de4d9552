/*
 * Draws health bars for nearby living entities in two passes that share the SHOWN list. onWorld
 * runs at the after-entities stage of level rendering. It filters entities by mode, range,
 * visibility and a block line-of-sight check, projects a point above each head to GUI coordinates
 * and stores up to MAX_BARS entries. onGui then draws a bar, an optional absorption strip and
 * optional numbers for each stored entry, so it shows only what the latest world pass left in the
 * list.
 */
package dev.zendera.quintessence.client.fx;

import dev.zendera.quintessence.compat.Mods;
import dev.zendera.quintessence.core.QClientConfig;
import dev.zendera.quintessence.magic.mobs.TargetDummy;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.Predicate;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

import org.joml.Matrix4f;
import org.joml.Vector4f;

/**
 * Health bars above visible living things. Positions are projected manually
 * with the camera's own matrices after the entity pass and drawn 2D on the
 * GUI; occlusion is a VISUAL block clip from the camera.
 */
public final class HealthBars {

	/**
	 * Counts stored bars, not entities seen; once the cap is reached the scan stops, so entities
	 * later in the render list get no bar.
	 */
	private static final int MAX_BARS = 24;
	/**
	 * x and y are GUI-scaled pixels and distance is camera to head point in blocks; max is above
	 * zero because wants rejects the rest.
	 */
	private record Shown(float x, float y, float distance, float health, float max, float absorb) {}
	private static final List<Shown> SHOWN = new ArrayList<>();
	/**
	 * Null until otherBars first runs; after that the answer stays fixed, so later edits to the
	 * configured mod list are not seen.
	 */
	private static Boolean otherBarMod;

	private HealthBars() {}

	/** Whether any of the configured other health bar mods is loaded; checked once. */
	static boolean otherBars() {
		if (otherBarMod == null)
			otherBarMod = anyLoaded(
					QClientConfig.get(QClientConfig.HEALTH_BARS_OTHER_MODS), Mods::loaded);
		return otherBarMod;
	}

	/** True when any configured id is loaded. */
	public static boolean anyLoaded(List<? extends String> ids,
			Predicate<String> loaded) {
		// Null and blank ids are skipped, and the others are trimmed and lower-cased with the root
		// locale, so " Jade " is tested as "jade"; an empty list gives false.
		for (var id : ids)
			if (id != null && !id.isBlank() && loaded.test(id.trim().toLowerCase(Locale.ROOT)))
				return true;
		return false;
	}

	/**
	 * True when our own bars should get out of the way while autohide is on:
	 * always under another health bar mod, and in looked-at mode while Jade is
	 * loaded.
	 */
	public static boolean steppedAside(QClientConfig.BarMode mode, boolean otherBars,
			boolean autohide, boolean jade) {
		if (!autohide) return false;
		// With autohide on and Jade loaded, ALWAYS and INJURED bars still show; only LOOKED_AT
		// yields.
		return otherBars || (jade && mode == QClientConfig.BarMode.LOOKED_AT);
	}

	/**
	 * Will this particular subject get a bar? Players are optional.
	 */
	public static boolean wants(QClientConfig.BarMode mode, boolean players, boolean isPlayer,
			float health, float max, boolean looked) {
		// Zero or negative health or max gives no bar in any mode, which also keeps onGui's
		// health/max division off zero.
		if (mode == QClientConfig.BarMode.OFF || max <= 0 || health <= 0) return false;
		if (isPlayer && !players) return false;
		return switch (mode) {
			case ALWAYS -> true;
			// The 0.01 margin treats 19.995 of 20 as full, so float noise alone does not show a
			// bar.
			case INJURED -> health < max - 0.01f;
			case LOOKED_AT -> looked;
			default -> false;
		};
	}

	/** Green → amber → red as health runs out. */
	public static int colour(float share) {
		float s = Mth.clamp(share, 0f, 1f);
		// Red and green each saturate at half health: share 1 gives r 0 and g 255, share 0.5 gives
		// both 255, and share 0 gives r 255 and g 0.
		int r = (int) (255 * Mth.clamp(2f * (1f - s), 0f, 1f));
		int g = (int) (255 * Mth.clamp(2f * s, 0f, 1f));
		return 0xFF000000 | (r << 16) | (g << 8) | 0x30;
	}

	@SubscribeEvent
	public static void onWorld(RenderLevelStageEvent event) {
		if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_ENTITIES) return;
		// Cleared before any early return, so turning bars off, hiding the GUI or stepping aside
		// empties what onGui draws instead of leaving old bars.
		SHOWN.clear();
		Minecraft mc = Minecraft.getInstance();
		var mode = QClientConfig.get(QClientConfig.HEALTH_BARS);
		if (mode == QClientConfig.BarMode.OFF || mc.level == null || mc.player == null
				|| mc.options.hideGui)
			return;
		if (steppedAside(mode, otherBars(),
				QClientConfig.get(QClientConfig.HEALTH_BARS_AUTOHIDE),
				Mods.loaded("jade")))
			return;

		Vec3 cam = event.getCamera().getPosition();
		int w = mc.getWindow().getGuiScaledWidth(), h = mc.getWindow().getGuiScaledHeight();
		double range = QClientConfig.get(QClientConfig.HEALTH_BAR_RANGE);
		double rangeSq = range * range;
		boolean players = QClientConfig.get(QClientConfig.HEALTH_BARS_PLAYERS);
		Entity looked = mc.crosshairPickEntity;

		// Projection times model-view, so a single transform takes a camera-relative point to clip
		// space.
		Matrix4f viewProjection = new Matrix4f(event.getProjectionMatrix())
				.mul(event.getModelViewMatrix());
		float partial = event.getPartialTick().getGameTimeDeltaPartialTick(false);

		int count = 0;
		for (Entity e : mc.level.entitiesForRendering()) {
			if (count >= MAX_BARS) break;
			if (!(e instanceof LivingEntity living)) continue;
			if (e == mc.player || e == mc.getCameraEntity()) continue;
			if (e instanceof ArmorStand || e instanceof TargetDummy) continue;
			if (living.isInvisible()) continue;
			if (!living.isAlive()) continue;
			if (living.distanceToSqr(cam) > rangeSq) continue;
			if (!wants(mode, players, e instanceof Player, living.getHealth(),
					living.getMaxHealth(), e == looked)) continue;

			Vec3 head = new Vec3(Mth.lerp(partial, living.xo, living.getX()),
					Mth.lerp(partial, living.yo, living.getY()) + living.getBbHeight() + 0.35,
					Mth.lerp(partial, living.zo, living.getZ()));
			// project by hand into clip space, relative to the camera
			Vector4f clip = viewProjection.transform(new Vector4f(
					(float) (head.x - cam.x), (float) (head.y - cam.y), (float) (head.z - cam.z), 1f));
			// A small or negative w means the point is behind or at the camera, where dividing
			// would flip or blow up the position.
			if (clip.w <= 0.05f) continue;
			float nx = clip.x / clip.w, ny = clip.y / clip.w;
			if (Math.abs(nx) > 1.1f || Math.abs(ny) > 1.1f) continue;

			var hit = mc.level.clip(new ClipContext(cam, head, ClipContext.Block.VISUAL,
					ClipContext.Fluid.NONE, mc.player));
			// Any visual block shape between camera and head point hides the bar; fluids do not.
			if (hit.getType() == HitResult.Type.BLOCK) continue;

			// Maps normalised coordinates to pixels with y flipped: nx 0 and ny 0 give the screen
			// centre, and ny 1 gives the top edge.
			SHOWN.add(new Shown((nx * 0.5f + 0.5f) * w, (1f - (ny * 0.5f + 0.5f)) * h,
					(float) cam.distanceTo(head), living.getHealth(), living.getMaxHealth(),
					living.getAbsorptionAmount()));
			count++;
		}
	}

	@SubscribeEvent
	public static void onGui(RenderGuiEvent.Post event) {
		if (SHOWN.isEmpty()) return;
		Minecraft mc = Minecraft.getInstance();
		GuiGraphics g = event.getGuiGraphics();
		Font font = mc.font;

		boolean numbers = QClientConfig.get(QClientConfig.HEALTH_BAR_NUMBERS);
		for (var s : SHOWN) {
			// Scale falls with distance and is clamped: 5 blocks gives 2, capped at 1.2; 20 gives
			// 0.5; 40 gives 0.25, raised to 0.45.
			float size = Mth.clamp(10f / Math.max(2f, s.distance), 0.45f, 1.2f);
			int bw = numbers ? 56 : 36, bh = numbers ? 10 : 5;
			float share = Mth.clamp(s.health / s.max, 0f, 1f);

			g.pose().pushPose();
			g.pose().translate(s.x, s.y, 190f);
			g.pose().scale(size, size, 1f);
			g.fill(-bw / 2 - 1, -bh - 1, bw / 2 + 1, 1, 0x70100818);
			g.fill(-bw / 2, -bh, bw / 2, 0, 0x802A1C3A);
			// Fill width follows share, for example 18 of 36 pixels at half health; the colour's
			// own alpha is replaced with 0xA0.
			g.fill(-bw / 2, -bh, -bw / 2 + Math.round(bw * share), 0, 0xA0000000 | (colour(share) & 0xFFFFFF));
			// Absorption is a one-pixel strip along the top edge, its width absorb/max capped at
			// the full bar.
			if (s.absorb > 0)
				g.fill(-bw / 2, -bh - 1, -bw / 2 + Math.round(bw * Mth.clamp(s.absorb / s.max, 0f, 1f)),
						-bh, 0xB0F0D060);
			if (numbers) {
				// For 13.6 of 20 health this reads "14/20  68%".
				String text = String.format(Locale.ROOT, "%d/%d  %d%%",
						Math.round(s.health), Math.round(s.max), Math.round(share * 100));
				// The text origin is lifted over the bar's middle and shrunk to 0.7, and the x
				// offset of half the text width centres it.
				g.pose().translate(0, -bh / 2f - 3, 0);
				g.pose().scale(0.7f, 0.7f, 1f);
				g.drawString(font, text, -font.width(text) / 2, 0, 0xFFFFFFFF, true);
			}
			g.pose().popPose();
		}
	}
}

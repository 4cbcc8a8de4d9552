/*
 * Each GUI frame, lists the local player's hexes that are active at the current game time. They
 * are drawn as rows 22 pixels apart from y 52 down, each with a 16×16 icon picked by hex kind, the
 * time left and the caster's name. Nothing is drawn without a player or level, with the GUI
 * hidden, or while a screen is open.
 */
package dev.zendera.quintessence.client.fx;

import dev.zendera.quintessence.core.Quintessence;
import dev.zendera.quintessence.magic.hex.Hex;
import dev.zendera.quintessence.magic.hex.Hexes;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.client.event.RenderGuiEvent;

/** The player's own active hexes: icon, time left and caster, stacked at the top-left. */
public final class HexHud {

	private HexHud() {}

	@SubscribeEvent
	public static void onGui(RenderGuiEvent.Post event) {
		Minecraft mc = Minecraft.getInstance();
		if (mc.player == null || mc.level == null || mc.options.hideGui
				|| mc.screen != null) return;
		long now = mc.level.getGameTime();
		List<Hex> hexes = Hexes.of(mc.player).active(now);
		if (hexes.isEmpty()) return;

		GuiGraphics g = event.getGuiGraphics();
		int y = 52;
		for (Hex h : hexes) {
			ResourceLocation icon = Quintessence.id(
					"textures/status/hex_" + h.kind().id() + ".png");
			g.blit(icon, 6, y, 0, 0, 16, 16, 16, 16);
			// Ticks left are divided by 20 with integer division, so 39 ticks shows 1s; past
			// expiry it clamps to 0s, and permanent hexes show a star.
			String left = h.permanent() ? "*" : Math.max(0, (h.until() - now) / 20) + "s";
			g.drawString(mc.font, left, 25, y + 1, 0xFFFFFFFF, true);
			g.drawString(mc.font,
					Component.literal(h.casterName()),
					25, y + 9, 0xFFAAA0B8, false);
			y += 22;
		}
	}
}

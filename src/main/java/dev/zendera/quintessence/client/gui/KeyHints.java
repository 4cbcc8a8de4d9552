/*
 * Draws a single row of three key bindings with their labels, centered near the top of the HUD, as
 * a GUI layer registered above the hotbar. The row appears only when all of these hold: a player
 * exists, the GUI is not hidden, no screen is open, and the player is not a spectator. Hints must
 * also be enabled, the remaining-casts count must be above zero, and the grimoire must hold a
 * spell in one of its first slots. Each call to casted lowers that count by one and saves it, so
 * the hints disappear after the configured number of casts.
 */
package dev.zendera.quintessence.client.gui;

import dev.zendera.quintessence.client.ClientSpells;
import dev.zendera.quintessence.client.QKeys;
import dev.zendera.quintessence.core.QClientConfig;
import dev.zendera.quintessence.core.Quintessence;
import dev.zendera.quintessence.registry.QAttachments;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;

/** Key hints drawn at the top of the screen until the configured number of
 *  casts has been made; counted down by {@link #casted}. */
public final class KeyHints {

  private KeyHints() {}

  public static void register(RegisterGuiLayersEvent event) {
    event.registerAbove(VanillaGuiLayers.HOTBAR, Quintessence.id("key_hints"), KeyHints::render);
  }

  /** Counts the remaining hint budget down after a cast. */
  public static void casted() {
    var left = QClientConfig.get(QClientConfig.KEY_HINTS_LEFT);
    // Stops at zero, so the stored count never goes negative and extra casts after the hints are
    // gone change nothing.
    if (left <= 0) {
      return;
    }
    QClientConfig.KEY_HINTS_LEFT.set(left - 1);
    // Saved right away, so the lowered count survives a restart.
    QClientConfig.KEY_HINTS_LEFT.save();
  }

  private static boolean wanted(Minecraft mc) {
    if (mc.player == null || mc.options.hideGui || mc.player.isSpectator() || mc.screen != null) {
      return false;
    }
    if (!QClientConfig.get(QClientConfig.KEY_HINTS) || QClientConfig.get(QClientConfig.KEY_HINTS_LEFT) <= 0) {
      return false;
    }
    // Only shown once some spell is in the grimoire.
    var grimoire = mc.player.getData(QAttachments.GRIMOIRE);
    // The bound is at least 1, so slot 0 is still checked when the client reports zero slots.
    for (int i = 0; i < Math.max(1, ClientSpells.slots()); i++) {
      if (grimoire.get(i).isPresent()) {
        return true;
      }
    }
    return false;
  }

  private static void render(GuiGraphics g, DeltaTracker delta) {
    Minecraft mc = Minecraft.getInstance();
    if (!wanted(mc)) {
      return;
    }
    Font font = mc.font;
    Component[] keys = {QKeys.CAST.getTranslatedKeyMessage(), QKeys.WHEEL.getTranslatedKeyMessage(),
        QKeys.CODEX.getTranslatedKeyMessage()};
    Component[] labels = {
        Component.translatable("quintessence.keyhint.cast"),
        Component.translatable("quintessence.keyhint.wheel"),
        Component.translatable("quintessence.keyhint.codex")};
    int gap = 10;
    int width = 0;
    int[] cap = new int[3];
    for (int i = 0; i < 3; i++) {
      // A key cap is the key text width plus 4 px of padding on each side, with a minimum of 14
      // px. For example, a 20 px key name gives a 28 px cap.
      cap[i] = Math.max(14, font.width(keys[i]) + 8);
      // Each entry adds its cap, 4 px of spacing, and its label width. The 10 px gap is added only
      // after the first two entries, so nothing trails the last one.
      width += cap[i] + 4 + font.width(labels[i]) + (i < 2 ? gap : 0);
    }
    int x = (g.guiWidth() - width) / 2;
    int y = 8;
    // The pulse factor swings between 0.7 and 1.0, with one full cycle about every 3.8 seconds.
    float pulse = 0.85f + 0.15f * (float) Math.sin(System.currentTimeMillis() / 600.0);
    // The pulse scales only the alpha byte, from about 123 to 176, while the dark background
    // colour stays fixed.
    int bg = ((int) (176 * pulse) << 24) | 0x140C20;
    g.fill(x - 6, y - 4, x + width + 6, y + 15, bg);
    g.renderOutline(x - 6, y - 4, width + 12, 19, 0xFF5B3F85);
    for (int i = 0; i < 3; i++) {
      g.fill(x, y - 1, x + cap[i], y + 11, 0xFF2A1C46);
      g.renderOutline(x, y - 1, cap[i], 12, 0xFFB98CFF);
      g.drawCenteredString(font, keys[i], x + cap[i] / 2, y + 1, 0xFFE3B341);
      x += cap[i] + 4;
      g.drawString(font, labels[i], x, y + 1, 0xFFEDE6F7, true);
      x += font.width(labels[i]) + gap;
    }
  }
}

/*
 * Draws a small top-left weather panel as a GUI layer, reading the synced payload, the client-side
 * intensities in `ClientWeather` and the HUD config toggle on every frame without keeping state of
 * its own. The first row is the active phenomenon's name over a bar whose filled width follows its
 * current intensity. Below it goes one line for the first planned phenomenon due within the next
 * 24000 ticks. Nothing is drawn outside the overworld, while the GUI or debug screen hides it, or
 * when the payload is missing or disabled.
 */
package dev.zendera.quintessence.client.weather;

import dev.zendera.quintessence.core.QClientConfig;
import dev.zendera.quintessence.core.Quintessence;
import dev.zendera.quintessence.magic.weather.ActivePhenomenon;
import dev.zendera.quintessence.magic.weather.Phenomenon;
import dev.zendera.quintessence.network.WeatherPayload;

import java.util.Optional;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;

/**
 * The eye-level indicator: the current phenomenon with a decline bar, and
 * the next planned one below it. The decline bar empties as the
 * phenomenon fades, so time-to-clear is legible at a glance.
 */
public final class WeatherHud {

    private WeatherHud() {
    }

    public static void register(RegisterGuiLayersEvent event) {
        // Registered below the boss overlay, so boss bars are drawn on top of this panel.
        event.registerBelow(VanillaGuiLayers.BOSS_OVERLAY, Quintessence.id("weather"), WeatherHud::render);
    }

    private static void render(GuiGraphics g, DeltaTracker delta) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.options.hideGui || mc.getDebugOverlay().showDebugScreen() || mc.level == null) return;
        if (!QClientConfig.get(QClientConfig.WEATHER_HUD)) return;

        WeatherPayload data = ClientWeather.data();
        if (data == null || !data.enabled() || !ClientWeather.inOverworld()) return;

        int x = 4, y = 4;

        Optional<ActivePhenomenon> optActive = data.active();
        if (optActive.isPresent()) {
            ActivePhenomenon active = optActive.get();
            float shown = ClientWeather.intensity(active.type());
            // A phenomenon that is still in the payload but has faded below 0.01 gets no panel, so
            // an empty bar is never shown.
            if (shown > 0.01f) {
                Component label = Component.translatable(active.type().translationKey());
                // Type colors are plain RGB, so the alpha byte is forced to fully opaque before
                // drawing.
                int color = 0xFF000000 | active.type().color();
                // The panel is at least 60 pixels wide, so the bar keeps a readable length under
                // short labels.
                int w = Math.max(60, mc.font.width(label));
                g.fill(x - 2, y - 2, x + w + 2, y + 13, 0x80000000);
                g.drawString(mc.font, label, x, y, color, true);
                // Decline bar — the phenomenon's current intensity.
                g.fill(x, y + 10, x + w, y + 11, 0x40FFFFFF);
                // The filled width is the panel width scaled by intensity; for example, w = 60 and
                // shown = 0.5 give a 30-pixel bar.
                g.fill(x, y + 10, x + Math.round(w * shown), y + 11, color);
                // The next line moves below the panel only when the panel was drawn; otherwise it
                // takes the top slot.
                y += 18;
            }
        }

        long now = mc.level.getGameTime();
        for (WeatherPayload.Planned p : data.planned()) {
            long in = p.start() - now;
            // Entries that have already started, or that start more than 24000 ticks ahead, are
            // skipped.
            if (in <= 0 || in > 24000) continue;
            // The index is clamped to the last phenomenon, so a larger index than the enum holds
            // picks that last entry.
            Phenomenon t = Phenomenon.values()[Math.min(p.type(), Phenomenon.values().length - 1)];
            // Ticks become whole hours at 1000 ticks each, with a minimum of 1; for example, 2500
            // gives 2 and 400 gives 1.
            long hours = Math.max(1, in / 1000);
            Component line = Component.translatable("quintessence.weather.next",
                    Component.translatable(t.translationKey()), hours);
            g.drawString(mc.font, line, x, y, 0xFF000000 | t.color(), true);
            // Only the first qualifying entry, in payload order, is shown.
            break;
        }
    }
}

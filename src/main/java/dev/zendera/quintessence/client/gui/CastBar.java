package dev.zendera.quintessence.client.gui;

import dev.zendera.quintessence.client.ClientSpells;
import dev.zendera.quintessence.core.QClientConfig;
import dev.zendera.quintessence.core.Quintessence;
import dev.zendera.quintessence.magic.spells.CastState;
import dev.zendera.quintessence.magic.spells.CompiledSpell;
import dev.zendera.quintessence.magic.spells.SpellDef;
import dev.zendera.quintessence.registry.QAttachments;

import java.util.Locale;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;

/**
 * The cast progress bar above the hotbar for channeled and charged spells.
 *
 * Charging fills the bar in the spell's colour and, once the spell is ready, pulses faster and gets an outline;
 * channeling runs down from full. A soft glow sits behind the bar.
 */
public final class CastBar {

    private static final int W = 110;
    private static final int H = 7;

    private CastBar() { }

    public static void register(RegisterGuiLayersEvent event) {
        event.registerAbove(VanillaGuiLayers.HOTBAR, Quintessence.id("cast_bar"), CastBar::render);
    }

    private static void render(GuiGraphics g, DeltaTracker delta) {
        Minecraft mc = Minecraft.getInstance();
        // Nothing is drawn while the GUI is hidden or the player is spectating.
        if (mc.player == null || mc.level == null || mc.options.hideGui || mc.player.isSpectator()) return;
        if (!QClientConfig.get(QClientConfig.CAST_BAR)) return;
        CastState cast = mc.player.getData(QAttachments.CAST);
        // Instant casts have no progress to show.
        if (!cast.active() || cast.type() == SpellDef.CastType.INSTANT) return;
        ClientSpells.SlotView v = ClientSpells.view(mc.player,
                cast.slot() >= 0 ? cast.slot() : ClientSpells.selected(mc.player));
        if (v.empty()) return;
        CompiledSpell s = v.spell().get();

        // Elapsed time is counted in whole game ticks from the cast's start tick.
        long held = mc.level.getGameTime() - cast.startTick();
        boolean charged = cast.type() == SpellDef.CastType.CHARGED;
        float f = charged ? CastBarModel.charge(held, s.chargeTicks()) : CastBarModel.channel(held, s.duration());
        boolean full = charged && CastBarModel.full(f);
        // The partial tick keeps the pulse smooth between game ticks.
        float time = mc.level.getGameTime() + delta.getGameTimeDeltaPartialTick(false);
        // The alpha byte is stripped, so callers can OR in full opacity.
        int rgb = cast.color() & 0xFFFFFF;
        int x = g.guiWidth() / 2 - W / 2;
        int y = g.guiHeight() - 62;   // above the hotbar
        float glow = CastBarModel.pulse(time, full);

        // Glow: a soft disc behind the bar's leading edge, drawn before the bar.
        Draw.disc(g, x + W * f, y + H / 2.0f, H * (full ? 2.2f : 1.7f) * glow, Draw.alpha(rgb, 40));

        // Frame: a dark outline around a recessed track.
        g.fill(x - 1, y - 1, x + W + 1, y + H + 1, 0xC0140C20);          // dark outline, 1px outside
        g.fill(x, y, x + W, y + H, 0xFF05030A);                           // recessed track
        // Example: f = 0.5 gives 55 of the 110 pixels.
        int w = Math.round(W * f);
        g.fill(x, y, x + w, y + H, 0xFF000000 | Draw.opaque(Mth.clamp(rgb, 0, 0xFFFFFF)));     // body in spell colour
        g.fill(x, y, x + w, y + 2, Draw.alpha(0xFFFFFF, 90));             // specular top
        // The left end is held at x, so the 2-pixel edge never starts left of the bar when w is
        // under 2.
        g.fill(Math.max(x, x + w - 2), y, x + w, y + H, Draw.alpha(0xFFFFFF, (int) (230 * glow)));   // leading edge

        // A bright outline when the charge tops out.
        if (full) g.renderOutline(x - 1, y - 1, W + 2, H + 2, 0xFF000000 | rgb);

        Component label = full
                ? Component.translatable("quintessence.castbar.ready").withColor(0xFFFFFF)
                : charged
                ? Component.literal(Math.round(f * 100) + "%").withColor(0xFFFFFF)
                : Component.literal(String.format(Locale.ROOT, "%.1fs", CastBarModel.secondsLeft(held, s.duration())))
                        .withColor(0xFFFFFF);
        g.drawCenteredString(mc.font, v.name(), g.guiWidth() / 2, y - 10, 0xFF000000 | rgb);
        g.drawCenteredString(mc.font, label, g.guiWidth() / 2, y + H + 2, 0xFFFFFFFF);
    }
}

/*
 * Registers a GUI layer above the vanilla hotbar that draws a spell slot just right of the hotbar
 * on each frame. When the selected slot holds a spell, the slot also shows the spell's colour
 * strip, its icon and its cooldown dial. While a cast is active, a bar above the slot fills as a
 * charged spell charges, and for other cast types it empties over the spell's duration.
 */
package dev.zendera.quintessence.client.gui;

import dev.zendera.quintessence.client.ClientSpells;
import dev.zendera.quintessence.core.Quintessence;
import dev.zendera.quintessence.magic.spells.CastState;
import dev.zendera.quintessence.magic.spells.CompiledSpell;
import dev.zendera.quintessence.magic.spells.SpellDef;
import dev.zendera.quintessence.registry.QAttachments;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.HumanoidArm;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;

/**
 * The selected-slot HUD next to the hotbar's right end: selected
 * spell, tint strip, cooldown dial, and the charge/hold bar while casting.
 */
public final class SpellHud {

    private static final ResourceLocation SLOT =
            Quintessence.id("spell_slot");

    private SpellHud() {
    }

    /**
     * Drawing only happens through this layer, so this must be called with the layer-registration
     * event.
     */
    public static void register(RegisterGuiLayersEvent event) {
        event.registerAbove(VanillaGuiLayers.HOTBAR,
                Quintessence.id("spell_hud"), SpellHud::render);
    }

    private static void render(GuiGraphics g, DeltaTracker delta) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || mc.options.hideGui
                || mc.player.isSpectator()) return;
        ClientSpells.SlotView view = ClientSpells.view(mc.player,
                ClientSpells.selected(mc.player));
        // shift past the offhand slot when it sits on the right of the hotbar
        int x = g.guiWidth() / 2 + 91 + 6;
        // Half the width plus 91 is the hotbar's right edge, and 6 more leaves a gap; a 400-wide
        // GUI puts the slot at 297, or at 326 when the offhand slot sits on that side.
        if (mc.player.getMainArm() == HumanoidArm.LEFT
                && !mc.player.getOffhandItem().isEmpty()) x += 29;
        int y = g.guiHeight() - 22;
        g.blitSprite(SLOT, x, y, 22, 22);
        if (!view.empty()) {
            // ORing in 0xFF000000 makes the 20-pixel strip fully opaque.
            g.fill(x + 1, y + 1, x + 21, y + 2, 0xFF000000 | view.color());
            g.renderItem(view.icon(), x + 3, y + 3);
            CooldownDial.draw(g, mc.font, x + 3, y + 3, 16,
                    ClientSpells.selected(mc.player), view, true);
        }
        CastState cast = mc.player.getData(QAttachments.CAST);
        if (cast.active() && !view.empty() && mc.level != null) {
            CompiledSpell s = view.spell().get();
            long held = mc.level.getGameTime() - cast.startTick();
            // Math.max(1, ...) avoids dividing by zero. A 40-tick charge held 10 ticks gives 0.25,
            // and a 100-tick duration held 25 ticks leaves 0.75.
            float fraction = cast.type() == SpellDef.CastType.CHARGED
                    ? Math.min(1f, held / (float) Math.max(1, s.chargeTicks()))
                    : 1f - Math.min(1f, held / (float) Math.max(1, s.duration()));
            g.fill(x, y - 4, x + 22, y - 1, 0xC0000000);
            // The fill is 20 pixels times the fraction, so 0.25 gives 5 pixels.
            g.fill(x + 1, y - 3, x + 1 + Math.round(20 * fraction), y - 2,
                    0xFF000000 | cast.color());
        }
    }
}

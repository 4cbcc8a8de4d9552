/*
 * Draws a compact row of spell-slot cells in a HUD layer registered above the hotbar. Each cell
 * has a background, an outline, the slot's item icon scaled to twelve pixels and a cooldown dial.
 * The row is skipped when the player is missing or spectating, the GUI is hidden, the config
 * switch is off, fewer than two slots hold spells, or the row would run past the right screen
 * edge.
 */
package dev.zendera.quintessence.client.gui;

import dev.zendera.quintessence.client.ClientSpells;
import dev.zendera.quintessence.core.QClientConfig;
import dev.zendera.quintessence.core.Quintessence;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.world.entity.HumanoidArm;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;

public final class SpellStrip {
    private static final int CELL = 15;
    private static final int ICON = 12;

    private SpellStrip() {}

    public static void register(RegisterGuiLayersEvent event) {
        event.registerAbove(VanillaGuiLayers.HOTBAR, Quintessence.id("spell_strip"), SpellStrip::render);
    }

    private static void render(GuiGraphics g, DeltaTracker delta) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || mc.options.hideGui || mc.player.isSpectator()) return;
        if (!QClientConfig.get(QClientConfig.SPELL_STRIP)) return;

        int slots = ClientSpells.slots();
        int filled = 0;
        for (int i = 0; i < slots; i++) if (!ClientSpells.view(mc.player, i).empty()) filled++;
        if (filled < 2) return;

        // The hotbar is 182 wide, so guiWidth/2 + 91 is its right edge, and 33 more pixels clear
        // it; at width 480 the strip starts at 364.
        int x0 = g.guiWidth() / 2 + 91 + 6 + 22 + 5;
        // A left main arm puts the offhand slot on the right, so the strip moves 29 further out.
        if (mc.player.getMainArm() == HumanoidArm.LEFT && !mc.player.getOffhandItem().isEmpty()) x0 += 29;
        // With 5 slots at 364, the row ends at 439, within 478, so it is drawn.
        if (x0 + slots * CELL > g.guiWidth() - 2) return;
        int y = g.guiHeight() - 20;

        int selected = ClientSpells.selected(mc.player);
        for (int i = 0; i < slots; i++) {
            ClientSpells.SlotView v = ClientSpells.view(mc.player, i);
            int x = x0 + i * CELL;
            boolean sel = i == selected;
            g.fill(x, y, x + CELL - 1, y + CELL - 1, 0xA0140C20);
            if (v.empty()) {
                g.renderOutline(x, y, CELL - 1, CELL - 1, 0x60403058);
                continue;
            }
            g.renderOutline(x, y, CELL - 1, CELL - 1,
                    sel ? 0xFFE3B341 : (v.cooldownLeft() > 0 ? 0x80504070 : 0xC0000000 | v.color()));
            g.pose().pushPose();
            g.pose().translate(x + 1, y + 1, 0);
            // Scaling the 16-pixel item render by 0.75 gives 12 pixels, which matches ICON inside
            // the 14-pixel cell.
            g.pose().scale(0.75f, 0.75f, 1f);
            g.renderItem(v.icon(), 0, 0);
            g.pose().popPose();
            CooldownDial.draw(g, mc.font, x + 1, y + 1, ICON, i, v, false);
        }
    }
}

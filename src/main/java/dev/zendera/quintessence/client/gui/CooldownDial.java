package dev.zendera.quintessence.client.gui;

import dev.zendera.quintessence.client.ClientSpells;
import dev.zendera.quintessence.core.QClientConfig;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;

/**
 * The cooldown dial drawn over a spell slot's icon: a dim wedge for the
 * cooldown still to pass, a hand line at its edge in the spell's colour,
 * and optionally the remaining seconds in the middle.
 *
 * <p>State is kept per slot: when the cooldown reaches zero the slot gets a
 * short fading outline flash, unless flashes are reduced.
 */
public final class CooldownDial {

    private static final long FLASH_MS = 420L;

    /**
     * LAST holds each slot's cooldown as of the last draw, so the step to zero can be seen.
     * READY_UNTIL holds when each slot's flash ends, in milliseconds.
     */
    private static final Map<Integer, Long> LAST = new HashMap<>();
    private static final Map<Integer, Long> READY_UNTIL = new HashMap<>();

    private CooldownDial() {
    }

    /** Draw the dial over a button whose top-left is {@code (x,y)}. */
    public static void draw(GuiGraphics g, Font font, int x, int y, int size,
                            int slot, ClientSpells.SlotView v, boolean seconds) {
        long now = System.currentTimeMillis();
        // The default is 0, so a slot first seen with no cooldown does not flash.
        long before = LAST.getOrDefault(slot, 0L);
        long left = v.cooldownLeft();
        LAST.put(slot, left);
        // The cooldown has just run out: start the flash.
        if (left <= 0L && before > 0L && !v.empty()
                && !QClientConfig.get(QClientConfig.REDUCE_FLASHES)) {
            READY_UNTIL.put(slot, now + FLASH_MS);
        }
        float c = size / 2f;

        if (left > 0L) {
            // The wedge's radius is 0.78 of the size, more than the 0.71 needed to reach the
            // corners, so it covers the whole square and the scissor trims it to the button.
            g.enableScissor(x, y, x + size, y + size);
            float f = v.cooldownFraction();
            // The still-to-pass wedge.
            float[][] pie = Sweep.pie(x + c, y + c, size * 0.78f, f, 32);
            if (pie.length > 0) {
                Draw.polygon(g, pie, 0xC4100818);
            }
            // The hand at the wedge's edge, in the spell's colour.
            double a = -Math.PI / 2 + 2 * Math.PI * (1f - f);
            Draw.line(g, x + c, y + c,
                    (float) (x + c + Math.cos(a) * size * 0.78f),
                    (float) (y + c + Math.sin(a) * size * 0.78f),
                    1f, 0xCC000000 | v.color());
            g.disableScissor();

            // The seconds left, centred and shadowed, scaled down on smaller buttons.
            if (seconds && left >= 20L) {
                // The cooldown is in ticks at 20 per second, rounded up: 30 ticks shows 2. Under
                // 20 ticks no number is shown.
                String text = String.valueOf((int) Math.ceil(left / 20.0));
                float s = size >= 20 ? 0.9f : size >= 16 ? 0.75f : 0.6f;
                g.pose().pushPose();
                // Drawn at z 300, over the icon, and raised by half of a 7-pixel glyph at the
                // current scale.
                g.pose().translate(x + c, y + c - 3.5f * s, 300f);
                g.pose().scale(s, s, 1f);
                g.drawString(font, text, -font.width(text) / 2, 0, 0xFFFFFFFF, true);
                g.pose().popPose();
            }
        }

        // Ready again: two fading outlines around the button in the spell's colour.
        long until = READY_UNTIL.getOrDefault(slot, 0L);
        if (now < until) {
            // k falls from 1 to 0 over FLASH_MS. With 210 ms left, k is 0.5, the inner outline has
            // alpha 127 and the outer one 63.
            float k = (until - now) / (float) FLASH_MS;
            int alpha = (int) (255f * k);
            g.renderOutline(x - 1, y - 1, size + 2, size + 2, (alpha << 24) | (v.color() & 0xffffff));
            g.renderOutline(x - 2, y - 2, size + 4, size + 4, ((alpha / 2) << 24) | (v.color() & 0xffffff));
        }
    }
}

/*
 * Draws full-screen overlays on the HUD and briefly widens the field of view. Each GUI render
 * reads the player's mana, blood debt and cast pose, and draws a tint and a vignette from those
 * current values. One-off flashes only store a colour and an end time in shared static fields, and
 * later frames fade them out. Gate pulses arrive through gatePulse, which starts a pulse flash and
 * also stamps the start time that the FOV handler reads each frame until the kick expires.
 */
package dev.zendera.quintessence.client.fx;

import dev.zendera.quintessence.client.ClientSpells;
import dev.zendera.quintessence.core.QClientConfig;
import dev.zendera.quintessence.magic.BloodDebt;
import dev.zendera.quintessence.magic.ManaPool;
import dev.zendera.quintessence.magic.spells.CastPose;
import dev.zendera.quintessence.magic.spells.CompiledSpell;
import dev.zendera.quintessence.magic.spells.SpellDef;
import dev.zendera.quintessence.registry.QAttachments;

import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.client.event.ViewportEvent;
import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * Client-side screen overlays: a mana-low tint, a blood-debt vignette, pulse and fringe flashes,
 * and a brief FOV kick on gate pulses.
 * <p>
 * Flashes and the FOV kick obey the "Reduce flashes" setting; flashes also obey a rate limit.
 */
public final class ScreenEffects {

    /** Flash rate limit. */
    private static final long MIN_GAP_MS = 500;

    /**
     * Start tick of the last cast pose seen, or -1 before any pose has been seen.
     */
    private static long lastPoseStart = -1;
    /**
     * Wall-clock end times in milliseconds; an effect draws while the current time is below its
     * end and fades as it nears it.
     */
    private static long fringeUntil, pulseUntil;
    private static int fringeColor, pulseColor;
    /**
     * Time of the last accepted flash; since it starts at zero, the first flash passes the gap
     * check.
     */
    private static long lastFlash;

    private ScreenEffects() {}

    /**
     * Gate moment: a pulse in the given colour plus a brief FOV kick, unless "Reduce flashes" is on.
     */
    public static void gatePulse(int rgb) {
        flash(rgb, 420, false);
        // The FOV kick starts even when the rate limit has dropped the pulse flash, because only
        // "Reduce flashes" gates it here.
        if (!QClientConfig.get(QClientConfig.REDUCE_FLASHES)) fovStart = System.currentTimeMillis();
    }

    /**
     * Start time of the running FOV kick, or -1 when no kick is running.
     */
    private static long fovStart = -1;

    /**
     * FOV kick after a gate pulse, lasting 700 ms.
     */
    @SubscribeEvent
    public static void onFov(ViewportEvent.ComputeFov event) {
        if (fovStart < 0) return;
        long elapsed = System.currentTimeMillis() - fovStart;
        if (elapsed >= FovKick.MS) {
            // Resetting to -1 stops later frames from working out elapsed time for a finished
            // kick.
            fovStart = -1;
            return;
        }
        event.setFOV(event.getFOV() + FovKick.bonus(elapsed, FovKick.PEAK));
    }

    private static void flash(int rgb, long ms, boolean fringe) {
        long now = System.currentTimeMillis();
        if (QClientConfig.get(QClientConfig.REDUCE_FLASHES)) return;
        // Pulses and fringes share this gap, so a pulse 300 ms after a fringe is dropped rather
        // than queued.
        if (now - lastFlash < MIN_GAP_MS) return;
        lastFlash = now;
        if (fringe) {
            fringeColor = rgb;
            fringeUntil = now + ms;
        } else {
            pulseColor = rgb;
            pulseUntil = now + ms;
        }
    }

    @SubscribeEvent
    public static void onGui(RenderGuiEvent.Pre event) {
        Minecraft mc = Minecraft.getInstance();
        Player player = mc.player;
        if (player == null || mc.level == null || !QClientConfig.get(QClientConfig.SCREEN_EFFECTS)) {
            return;
        }
        GuiGraphics gui = event.getGuiGraphics();
        int w = gui.guiWidth(), h = gui.guiHeight();

        // Mana-low tint while the pool is under a quarter.
        ManaPool mana = player.getData(QAttachments.MANA);
        // A pool with no capacity counts as full, which avoids dividing by zero and shows no tint.
        float manaFrac = mana.max() <= 0 ? 1f : mana.mana() / mana.max();
        if (manaFrac < 0.25f && !player.isCreative()) {
            // Alpha grows linearly as mana falls: at an eighth of max it is (0.25 - 0.125) / 0.25
            // * 52 = 26, and at empty it is 52.
            gui.fill(0, 0, w, h, draw(0x5F6878, (int) ((0.25f - manaFrac) / 0.25f * 52)));
        }

        // Blood-debt crimson vignette.
        float debt = player.getData(QAttachments.BLOOD_DEBT).debt() / Math.max(1f, BloodDebt.max());
        // The divisor is at least 1, so a zero max cannot divide by zero; strength reaches full
        // once debt is about 71% of max (0.714 * 1.4 ≈ 1).
        if (debt > 0.02f) vignette(gui, w, h, 0x8A0A0A, Mth.clamp(debt * 1.4f, 0f, 1f));

        long now = System.currentTimeMillis();
        // Legendary fringe: fires once per fresh, active, non-charge cast pose of a legendary spell.
        if (player.hasData(QAttachments.CAST_POSE)) {
            CastPose pose = player.getData(QAttachments.CAST_POSE);
            if (pose.start() != lastPoseStart) {
                // Storing the start before checking the conditions means each pose is judged once.
                // A pose that is not yet active, or whose flash the rate limit drops, is not
                // retried on later frames.
                lastPoseStart = pose.start();
                Optional<CompiledSpell> spell =
                        ClientSpells.view(player, ClientSpells.selected(player)).spell();
                if (pose.pose() != CastPose.Kind.CHARGE && pose.active(mc.level.getGameTime()) && spell.isPresent()
                        && spell.get().def().rarity() == SpellDef.Rarity.LEGENDARY) {
                    flash(0x7AD8FF, 360, true);
                }
            }
        }

        // Fringe strength runs from 1 down to 0 over its 360 ms, and the pulse below starts at 0.8
        // and fades over 420 ms; both divisors match the durations passed to flash.
        if (now < fringeUntil) fringe(gui, w, h, fringeColor, (fringeUntil - now) / 360f);
        if (now < pulseUntil) vignette(gui, w, h, pulseColor, (pulseUntil - now) / 420f * 0.8f);
    }

    private static int draw(int rgb, int alpha) {
        // For example, draw(0x5F6878, 26) gives 0x1A5F6878; alpha outside 0..255 is clamped and
        // any bits above the RGB are dropped.
        return Mth.clamp(alpha, 0, 255) << 24 | (rgb & 0xFFFFFF);
    }

    /** Soft inward frame: gradient rings from the screen edges. */
    private static void vignette(GuiGraphics g, int w, int h, int rgb, float strength) {
        // Band depth grows with strength: on a screen whose smaller side is 240 pixels it is 240 *
        // 0.28 = 67 pixels at strength 1 and about 28 at strength 0.
        int band = (int) (Math.min(w, h) * (0.12 + 0.16 * strength));
        int steps = 8;
        for (int i = 0; i < steps; i++) {
            float fall = 1f - (float) i / steps;
            // Alpha falls off quadratically inward: at strength 1 the outer ring gets 150 and the
            // innermost ring (fall 1/8) gets 2.
            int a = (int) (strength * 150 * fall * fall);
            int in = band * i / steps, out = band * (i + 1) / steps;
            g.fill(0, in, w, out, draw(rgb, a));
            g.fill(0, h - out, w, h - in, draw(rgb, a));
            // Side strips span only from out to h - out, so they do not redraw the corners that
            // this ring's top and bottom strips already cover.
            g.fill(in, out, out, h - out, draw(rgb, a));
            g.fill(w - out, out, w - in, h - out, draw(rgb, a));
        }
    }

    /** Left/right RGB-split-like bars anchored outward. */
    private static void fringe(GuiGraphics g, int w, int h, int rgb, float strength) {
        int band = (int) (w * 0.05);
        // The right bars use the complementary colour; for example, 0x7AD8FF becomes 0x852700.
        int other = (rgb ^ 0xFFFFFF);
        for (int i = 0; i < 6; i++) {
            float fall = 1f - i / 6f;
            // Alpha drops linearly from the edge: at strength 1 it is 110 for the outer slice and
            // about 18 for the innermost.
            int a = (int) (strength * 110 * fall);
            g.fill(i * band / 6, 0, (i + 1) * band / 6, h, draw(rgb, a));
            g.fill(w - (i + 1) * band / 6, 0, w - i * band / 6, h, draw(other, a));
        }
    }
}

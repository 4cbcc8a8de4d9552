package dev.zendera.quintessence.client.gate;

import dev.zendera.quintessence.client.fx.ScreenEffects;
import dev.zendera.quintessence.core.QClientConfig;
import dev.zendera.quintessence.network.GateTransitPayload;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.ReceivingLevelScreen;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * Цветная завеса при переходе через врата между измерениями.
 *
 * Пока идёт переход, экран загрузки мира {@link ReceivingLevelScreen} не рисуется, вместо него
 * показывается завеса цвета врат. Когда новый мир загружен, завеса плавно растворяется.
 * Переход внутри одного мира обходится коротким пульсом по краю экрана.
 */
public final class GateTransit {

    /** Предельное время ожидания загрузки нового мира. */
    private static final long WINDOW_MS = 6000;
    /** Длительность растворения завесы. */
    private static final long FADE_MS = 550;
    private static final long FADE_SLOW_MS = 1_200;

    /**
     * -1 in startedMs means no transit is running. -1 in closedMs means the fade has not started.
     */
    private static long startedMs = -1;
    private static long closedMs = -1;
    private static int color = 0x3FA9FF;
    /** Рисовалась ли завеса с начала перехода. */
    private static boolean sawScreen;

    private GateTransit() {
    }

    public static void begin(GateTransitPayload payload) {
        if (!payload.cross()) {
            // Переход в пределах одного мира: только пульс по краю экрана.
            ScreenEffects.gatePulse(payload.color());
            return;
        }
        // Restarts the timeout and cancels any fade in progress.
        startedMs = System.currentTimeMillis();
        closedMs = -1;
        sawScreen = false;
        color = payload.color();
    }

    private static boolean active() {
        return startedMs >= 0
                && System.currentTimeMillis() - startedMs < WINDOW_MS + (closedMs >= 0 ? fade() : 0);
    }

    // Пока переход активен, экран загрузки мира не рисуется, поверх него кладётся завеса.
    @SubscribeEvent
    public static void onScreenPre(ScreenEvent.Render.Pre e) {
        if (active() && e.getScreen() instanceof ReceivingLevelScreen) {
            // Stops the loading screen from drawing. onScreenPost then paints the veil at full
            // opacity.
            e.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onScreenPost(ScreenEvent.Render.Post e) {
        if (active() && e.getScreen() instanceof ReceivingLevelScreen) {
            veil(e.getGuiGraphics(), 1f);
        }
    }

    @SubscribeEvent
    public static void onGui(RenderGuiEvent.Post e) {
        if (startedMs < 0) {
            return;
        }
        Minecraft mc = Minecraft.getInstance();
        if (mc.screen instanceof ReceivingLevelScreen) {
            return;     // завесу рисует onScreenPost
        }
        long now = System.currentTimeMillis();
        if (closedMs < 0) {
            // Gives up if the new level did not show within the window.
            if (now - startedMs > WINDOW_MS) {
                startedMs = -1;     // время ожидания истекло
                return;
            }
            // Растворяться начинаем, только когда мир загружен и завеса уже показывалась.
            if (mc.level == null || !sawScreen) {
                return;
            }
            closedMs = now;
        }
        // Linear fade. For example, 275 ms into a 550 ms fade gives alpha 0.5.
        float alpha = 1f - (float) (now - closedMs) / fade();
        if (alpha <= 0) {
            // Resets all state so the next begin starts clean.
            startedMs = -1;
            closedMs = -1;
            sawScreen = false;
            return;
        }
        veil(e.getGuiGraphics(), alpha);
    }

    private static long fade() {
        return QClientConfig.get(QClientConfig.REDUCE_FLASHES) ? FADE_SLOW_MS : FADE_MS;
    }

    private static void veil(GuiGraphics g, float alpha) {
        // Marks that the veil was shown, which allows onGui to start the fade.
        sawScreen = true;
        Minecraft mc = Minecraft.getInstance();
        int w = mc.getWindow().getGuiScaledWidth();
        int h = mc.getWindow().getGuiScaledHeight();
        // Lightens each channel by 60, capped at 255. 0x3FA9FF becomes 123, 229, 255.
        int r = Math.min(255, ((color >> 16) & 0xFF) + 60);
        int gr = Math.min(255, ((color >> 8) & 0xFF) + 60);
        int b = Math.min(255, (color & 0xFF) + 60);
        if (QClientConfig.get(QClientConfig.REDUCE_FLASHES)) {
            // With reduced flashes the colour drops to two thirds, for example 123 to 82.
            r = r * 2 / 3;
            gr = gr * 2 / 3;
            b = b * 2 / 3;
        }
        int a = (int) (255 * Math.max(0f, Math.min(1f, alpha)));
        int top = (a << 24) | (r << 16) | (gr << 8) | b;
        // The bottom edge uses 3/5 of each channel, for example 123 to 73, giving a darker
        // gradient.
        int bottom = (a << 24) | ((r * 3 / 5) << 16) | ((gr * 3 / 5) << 8) | (b * 3 / 5);
        g.fillGradient(0, 0, w, h, top, bottom);
    }
}

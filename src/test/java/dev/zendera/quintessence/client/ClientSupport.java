package dev.zendera.quintessence.client;

import java.util.List;

import dev.zendera.quintessence.Host;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.client.ClientHooks;
import net.neoforged.neoforge.client.event.ViewportEvent;
import net.neoforged.neoforge.common.NeoForge;

/** Client actions the client tests share: the language's text, a drawn frame, the field of view, a key tap, a widget click. */
public final class ClientSupport {
    private ClientSupport() {}

    /** The text of a translation key in the loaded language. */
    public static String tr(String key, Object... args) {
        return Component.translatable(key, args).getString();
    }

    /** Draws one frame with the mouse at the corner and returns the text it drew. */
    public static List<String> frame() {
        return ClientHooks.renderFrame(0, 0, 0f).drawnStrings();
    }

    /** The field of view the mod's handlers make of a base of 70. */
    public static double fov() {
        Minecraft mc = Minecraft.getInstance();
        return NeoForge.EVENT_BUS.post(new ViewportEvent.ComputeFov(mc.gameRenderer, mc.gameRenderer.getMainCamera(),
                0, 70, true)).getFOV();
    }

    /** Presses and releases a key, the client ticking after each. */
    public static void tap(int key) {
        Minecraft mc = Minecraft.getInstance();
        ClientHooks.keyPressed(key, 0, 0);
        mc.tick();
        ClientHooks.keyReleased(key, 0, 0);
        mc.tick();
    }

    /** Clicks a widget at its centre and lets the server take one tick. */
    public static void click(AbstractWidget w) {
        ClientHooks.mouseClicked(w.getX() + w.getWidth() / 2.0, w.getY() + w.getHeight() / 2.0, 0);
        ClientHooks.mouseReleased(w.getX() + w.getWidth() / 2.0, w.getY() + w.getHeight() / 2.0, 0);
        Host.tick(1);
    }
}

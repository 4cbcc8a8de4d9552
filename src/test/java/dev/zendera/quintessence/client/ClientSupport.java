package dev.zendera.quintessence.client;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.client.ClientHooks;
import net.neoforged.neoforge.client.event.ViewportEvent;
import net.neoforged.neoforge.common.NeoForge;

/** Client actions the client tests share: the language's text, a drawn frame, the field of view, a key tap. */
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
}

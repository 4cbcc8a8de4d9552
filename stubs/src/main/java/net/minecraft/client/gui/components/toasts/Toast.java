// Stand-in for Minecraft's Toast: plain, written from this mod's calls.
package net.minecraft.client.gui.components.toasts;

import net.minecraft.client.gui.GuiGraphics;

public interface Toast {
    Object NO_TOKEN = new Object();

    Visibility render(GuiGraphics g, ToastComponent toasts, long timeSinceVisible);

    default Object getToken() { return NO_TOKEN; }
    default int width() { return 160; }
    default int height() { return 32; }

    enum Visibility { SHOW, HIDE }
}

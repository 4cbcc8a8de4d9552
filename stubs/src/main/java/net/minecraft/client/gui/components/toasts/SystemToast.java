// Stand-in for Minecraft's SystemToast: plain, written from this mod's calls.
package net.minecraft.client.gui.components.toasts;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public class SystemToast implements Toast {
    private final SystemToastId id;
    private Component title;
    private Component message;

    public SystemToast(SystemToastId id, Component title, Component message) {
        this.id = id;
        this.title = title;
        this.message = message;
    }

    public Component title() { return title; }
    public Component message() { return message; }

    @Override
    public Visibility render(GuiGraphics g, ToastComponent toasts, long time) {
        // Only the two strings are drawn here, whereas the game also draws a background and wraps
        // the message over several lines.
        var font = toasts.getMinecraft().font;
        g.drawString(font, title, 18, 7, 0xFFFFFF00, false);
        if (message != null) g.drawString(font, message, 18, 18, 0xFFFFFFFF, false);
        // The time is compared with displayTime as it is, whereas the game scales it by the
        // player's notification display time setting.
        return time >= id.displayTime ? Visibility.HIDE : Visibility.SHOW;
    }

    @Override public Object getToken() { return id; }

    public static void add(ToastComponent toasts, SystemToastId id, Component title, Component message) {
        toasts.addToast(new SystemToast(id, title, message));
    }

    public static class SystemToastId {
        public static final SystemToastId PERIODIC_NOTIFICATION = new SystemToastId();
        final long displayTime;

        public SystemToastId(long displayTime) { this.displayTime = displayTime; }
        public SystemToastId() { this(5000L); }
    }
}

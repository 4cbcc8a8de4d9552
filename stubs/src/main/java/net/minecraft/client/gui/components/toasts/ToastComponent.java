// Stand-in for Minecraft's ToastComponent: plain, written from this mod's calls.
package net.minecraft.client.gui.components.toasts;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;

/** Holds the toasts shown; {@link #render} draws each and drops those that say HIDE. */
public class ToastComponent {
    private final Minecraft minecraft;
    private final List<Toast> toasts = new ArrayList<>();
    private final List<Long> shownAt = new ArrayList<>();

    public ToastComponent(Minecraft minecraft) { this.minecraft = minecraft; }

    public Minecraft getMinecraft() { return minecraft; }

    public void addToast(Toast toast) {
        toasts.add(toast);
        shownAt.add(System.currentTimeMillis());
    }

    @SuppressWarnings("unchecked")

    /** The toasts showing now, oldest first. */
    public List<Toast> toasts() { return List.copyOf(toasts); }

    public void render(GuiGraphics g) {
        long now = System.currentTimeMillis();
        for (int i = 0; i < toasts.size(); i++) {
            if (toasts.get(i).render(g, this, now - shownAt.get(i)) == Toast.Visibility.HIDE) {
                toasts.remove(i);
                shownAt.remove(i--);
            }
        }
    }

    public void clear() { toasts.clear(); shownAt.clear(); }
}

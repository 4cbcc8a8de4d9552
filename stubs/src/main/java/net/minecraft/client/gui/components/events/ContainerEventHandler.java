// Stand-in for Minecraft's ContainerEventHandler: plain, written from this mod's calls.
package net.minecraft.client.gui.components.events;

import java.util.List;
import java.util.Optional;

/** Hands input on to its children: the clicked child takes focus, keys go to the focused one. */
public interface ContainerEventHandler extends GuiEventListener {
    List<? extends GuiEventListener> children();
    boolean isDragging();
    void setDragging(boolean dragging);
    GuiEventListener getFocused();
    void setFocused(GuiEventListener focused);

    default Optional<GuiEventListener> getChildAt(double mx, double my) {
        for (GuiEventListener l : children()) if (l.isMouseOver(mx, my)) return Optional.of(l);
        return Optional.empty();
    }

    @Override
    default boolean mouseClicked(double mx, double my, int button) {
        // Walks a copy of children(), so a child's click handler may add or remove children
        // without breaking the loop; Minecraft iterates children() directly.
        for (GuiEventListener l : List.copyOf(children())) {
            if (l.mouseClicked(mx, my, button)) {
                setFocused(l);
                if (button == 0) setDragging(true);
                return true;
            }
        }
        return false;
    }

    @Override
    default boolean mouseReleased(double mx, double my, int button) {
        if (button == 0 && isDragging()) {
            setDragging(false);
            if (getFocused() != null) return getFocused().mouseReleased(mx, my, button);
        }
        return getChildAt(mx, my).filter(l -> l.mouseReleased(mx, my, button)).isPresent();
    }

    @Override
    default boolean mouseDragged(double mx, double my, int button, double dx, double dy) {
        return getFocused() != null && isDragging() && button == 0 && getFocused().mouseDragged(mx, my, button, dx, dy);
    }

    @Override
    default boolean mouseScrolled(double mx, double my, double sx, double sy) {
        return getChildAt(mx, my).filter(l -> l.mouseScrolled(mx, my, sx, sy)).isPresent();
    }

    @Override
    default boolean keyPressed(int key, int scan, int mods) { return getFocused() != null && getFocused().keyPressed(key, scan, mods); }

    @Override
    default boolean keyReleased(int key, int scan, int mods) { return getFocused() != null && getFocused().keyReleased(key, scan, mods); }

    @Override
    default boolean charTyped(char c, int mods) { return getFocused() != null && getFocused().charTyped(c, mods); }

    @Override default void setFocused(boolean focused) {}
    @Override default boolean isFocused() { return getFocused() != null; }
}

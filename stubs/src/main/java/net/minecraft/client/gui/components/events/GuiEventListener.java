// Stand-in for Minecraft's GuiEventListener: plain, written from this mod's calls.
package net.minecraft.client.gui.components.events;

public interface GuiEventListener {
    default boolean mouseClicked(double mx, double my, int button) { return false; }
    default boolean mouseReleased(double mx, double my, int button) { return false; }
    default boolean mouseDragged(double mx, double my, int button, double dx, double dy) { return false; }
    default boolean mouseScrolled(double mx, double my, double sx, double sy) { return false; }
    default boolean keyPressed(int key, int scan, int mods) { return false; }
    default boolean keyReleased(int key, int scan, int mods) { return false; }
    default boolean charTyped(char c, int mods) { return false; }
    default boolean isMouseOver(double mx, double my) { return false; }
    void setFocused(boolean focused);
    boolean isFocused();
}

// Stand-in for Minecraft's DebugScreenOverlay: plain, written from this mod's calls.
package net.minecraft.client.gui.components;

public class DebugScreenOverlay {
    public boolean showDebugScreen() { return false; }
}

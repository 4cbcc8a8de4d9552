// Stand-in for Iron's Spellbooks' ManaBarOverlay: plain, written from this mod's calls.
package io.redspace.ironsspellbooks.gui.overlays;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.LayeredDraw;

/** Draws nothing; counts its draws so a test can see whether the bar was drawn. */
public class ManaBarOverlay implements LayeredDraw.Layer {
    public static final ManaBarOverlay instance = new ManaBarOverlay();

    public enum Anchor { Hunger, XP, Center, TopLeft, TopRight, BottomLeft, BottomRight }

    public int renders;

    @Override
    public void render(GuiGraphics guiGraphics, DeltaTracker deltaTracker) {
        renders++;
    }
}

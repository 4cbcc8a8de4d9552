// Stand-in for Minecraft's LayeredDraw: plain, written from this mod's calls.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.DeltaTracker;

public class LayeredDraw {
    private final List<Layer> layers = new ArrayList<>();

    public LayeredDraw add(Layer layer) { layers.add(layer); return this; }

    /**
     * No depth step between layers here, unlike Minecraft.
     */
    public void render(GuiGraphics g, DeltaTracker t) { for (Layer l : layers) l.render(g, t); }

    @FunctionalInterface
    public interface Layer {
        void render(GuiGraphics g, DeltaTracker t);
    }
}

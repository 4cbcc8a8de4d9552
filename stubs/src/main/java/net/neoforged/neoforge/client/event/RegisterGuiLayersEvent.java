// Stand-in for NeoForge's RegisterGuiLayersEvent: plain, written from this mod's calls.
package net.neoforged.neoforge.client.event;

import java.util.List;
import net.minecraft.client.gui.LayeredDraw;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

/** Adds named layers to the client's ordered GUI layer list. */
public class RegisterGuiLayersEvent extends Event implements IModBusEvent {
    /** One named layer. */
    public record Entry(ResourceLocation name, LayeredDraw.Layer layer) {}

    private final List<Entry> layers;

    public RegisterGuiLayersEvent(List<Entry> layers) { this.layers = layers; }

    private int indexOf(ResourceLocation name) {
        for (int i = 0; i < layers.size(); i++) if (layers.get(i).name().equals(name)) return i;
        throw new IllegalArgumentException("No GUI layer " + name);
    }

    private void check(ResourceLocation id) {
        for (Entry e : layers) if (e.name().equals(id)) throw new IllegalArgumentException("GUI layer " + id + " already registered");
    }

    /**
     * This stub has no registerBelowAll, which NeoForge's event offers.
     */
    public void registerAboveAll(ResourceLocation id, LayeredDraw.Layer layer) { check(id); layers.add(new Entry(id, layer)); }
    public void registerBelow(ResourceLocation other, ResourceLocation id, LayeredDraw.Layer layer) {
        check(id);
        layers.add(indexOf(other), new Entry(id, layer));
    }
    public void registerAbove(ResourceLocation other, ResourceLocation id, LayeredDraw.Layer layer) {
        check(id);
        layers.add(indexOf(other) + 1, new Entry(id, layer));
    }
}

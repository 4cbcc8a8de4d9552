// Stand-in for Minecraft's Gui: plain, written from this mod's calls.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.ChatComponent;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.client.event.RenderGuiLayerEvent;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;
import net.neoforged.neoforge.common.NeoForge;

/** The in-game HUD: an ordered list of named layers, drawn by {@link #render} with the GUI events around them. */
public class Gui {
    private final Minecraft minecraft;
    private final ChatComponent chat;
    private final List<RegisterGuiLayersEvent.Entry> layers = new ArrayList<>();
    private Component overlayMessage;
    private int overlayMessageTime;

    public Gui(Minecraft minecraft) {
        this.minecraft = minecraft;
        this.chat = new ChatComponent(minecraft);
        // Every vanilla layer except the action-bar message draws nothing here, unlike Minecraft,
        // whose layers draw the hotbar, health, chat and the rest.
        for (var name : VanillaGuiLayers.ORDER) layers.add(new RegisterGuiLayersEvent.Entry(name, (g, t) -> {}));
        layers.set(index(VanillaGuiLayers.OVERLAY_MESSAGE), new RegisterGuiLayersEvent.Entry(VanillaGuiLayers.OVERLAY_MESSAGE,
                (g, t) -> { if (overlayMessage != null) g.drawCenteredString(minecraft.font, overlayMessage, g.guiWidth() / 2, g.guiHeight() - 68, -1); }));
    }

    private int index(net.minecraft.resources.ResourceLocation name) {
        for (int i = 0; i < layers.size(); i++) if (layers.get(i).name().equals(name)) return i;
        return -1;
    }

    /** The layer list the RegisterGuiLayersEvent edits. */
    public List<RegisterGuiLayersEvent.Entry> layers() { return layers; }

    public ChatComponent getChat() { return chat; }

    /**
     * The animate flag is ignored here; Minecraft uses it to cycle the message's colour.
     */
    public void setOverlayMessage(Component message, boolean animate) {
        overlayMessage = message;
        overlayMessageTime = 60;
    }

    public Component overlayMessage() { return overlayMessage; }

    public void tick() { if (overlayMessageTime > 0 && --overlayMessageTime == 0) overlayMessage = null; }

    /** One HUD frame: RenderGuiEvent.Pre, each layer between RenderGuiLayerEvent.Pre/Post, RenderGuiEvent.Post. */
    public void render(GuiGraphics g, DeltaTracker t) {
        if (NeoForge.EVENT_BUS.post(new RenderGuiEvent.Pre(g, t)).isCanceled()) return;
        for (var e : List.copyOf(layers)) {
            if (NeoForge.EVENT_BUS.post(new RenderGuiLayerEvent.Pre(g, t, e.name(), e.layer())).isCanceled()) continue;
            e.layer().render(g, t);
            NeoForge.EVENT_BUS.post(new RenderGuiLayerEvent.Post(g, t, e.name(), e.layer()));
        }
        NeoForge.EVENT_BUS.post(new RenderGuiEvent.Post(g, t));
    }
}

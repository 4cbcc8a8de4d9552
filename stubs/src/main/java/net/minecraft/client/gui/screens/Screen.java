// Stand-in for Minecraft's Screen: plain, written from this mod's calls.
package net.minecraft.client.gui.screens;

import com.mojang.blaze3d.platform.InputConstants;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.components.events.AbstractContainerEventHandler;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.narration.NarratableEntry;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.common.NeoForge;

public abstract class Screen extends AbstractContainerEventHandler implements Renderable {
    protected final Component title;
    private final List<GuiEventListener> children = new ArrayList<>();
    public final List<Renderable> renderables = new ArrayList<>();
    protected Minecraft minecraft;
    protected Font font;
    public int width;
    public int height;
    private boolean initialized;

    protected Screen(Component title) { this.title = title; }

    public Component getTitle() { return title; }

    @Override public List<? extends GuiEventListener> children() { return children; }

    /** Sets the client and size, builds the widgets and posts ScreenEvent.Init around it. */
    public final void init(Minecraft minecraft, int width, int height) {
        this.minecraft = minecraft;
        this.font = minecraft.font;
        this.width = width;
        this.height = height;
        if (!initialized) initWithEvents();
        else rebuildWidgets();
        initialized = true;
    }

    /** init(), then ScreenEvent.Init.Post. */
    private void initWithEvents() {
        init();
        // Only Init.Post is posted here, whereas NeoForge also posts a cancelable
        // ScreenEvent.Init.Pre before init(), so Pre listeners never run with this stub.
        NeoForge.EVENT_BUS.post(new ScreenEvent.Init.Post(this, children, this::addEventWidget, this::removeWidget));
    }

    protected void init() {}

    public void added() {}

    protected void rebuildWidgets() {
        clearWidgets();
        setFocused((GuiEventListener) null);
        initWithEvents();
    }

    private void addEventWidget(GuiEventListener l) {
        if (l instanceof Renderable r) renderables.add(r);
        children.add(l);
    }

    protected <T extends GuiEventListener & Renderable & NarratableEntry> T addRenderableWidget(T widget) {
        renderables.add(widget);
        return addWidget(widget);
    }

    protected <T extends GuiEventListener & NarratableEntry> T addWidget(T widget) {
        children.add(widget);
        return widget;
    }

    protected void removeWidget(GuiEventListener l) {
        if (l instanceof Renderable r) renderables.remove(r);
        children.remove(l);
        if (getFocused() == l) setFocused((GuiEventListener) null);
    }

    protected void clearWidgets() {
        renderables.clear();
        children.clear();
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        renderBackground(g, mouseX, mouseY, partialTick);
        for (Renderable r : List.copyOf(renderables)) r.render(g, mouseX, mouseY, partialTick);
    }

    /** What the game does each frame: ScreenEvent.Render.Pre, render, ScreenEvent.Render.Post. */
    public void renderWithTooltip(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        if (NeoForge.EVENT_BUS.post(new ScreenEvent.Render.Pre(this, g, mouseX, mouseY, partialTick)).isCanceled()) return;
        render(g, mouseX, mouseY, partialTick);
        NeoForge.EVENT_BUS.post(new ScreenEvent.Render.Post(this, g, mouseX, mouseY, partialTick));
    }

    public void renderBackground(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // With no level this stub draws nothing, whereas the game draws its panorama and menu
        // background.
        if (minecraft != null && minecraft.level != null) renderTransparentBackground(g);
    }

    public void renderTransparentBackground(GuiGraphics g) { g.fillGradient(0, 0, width, height, 0xC0101010, 0xD0101010); }

    public void tick() {}

    public void removed() {}

    public boolean isPauseScreen() { return true; }

    public boolean shouldCloseOnEsc() { return true; }

    public void onClose() { minecraft.setScreen(null); }

    @Override
    public boolean keyPressed(int key, int scan, int mods) {
        // Escape is the only key handled here, whereas the game also moves focus on Tab and the
        // arrow keys before passing the key to the focused child.
        if (key == 256 && shouldCloseOnEsc()) {
            onClose();
            return true;
        }
        return super.keyPressed(key, scan, mods);
    }

    private static boolean held(int left, int right) {
        return InputConstants.isKeyDown(0L, left) || InputConstants.isKeyDown(0L, right);
    }

    public static boolean hasShiftDown() { return held(340, 344); }
}

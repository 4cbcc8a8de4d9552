package dev.zendera.quintessence.client.gui.codex;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

/**
 * One codex tab: the page shown when its entry in the rail is selected. The host screen gives the
 * active tab its content rect ({@link #setUp}) and forwards input and ticks only to the active tab.
 */
public abstract class CodexTab {
    /**
     * Null until setUp(). Tab objects live as long as their CodexScreen, so other fields persist
     * across tab switches.
     */
    protected CodexScreen screen;
    protected Minecraft mc;
    protected Font font;
    protected int x, y, w, h;

    /** Stable id; also used in the tab's translation keys. */
    public abstract String id();

    /** The tab's icon in the rail. */
    public abstract ItemStack icon();

    public Component title() { return Component.translatable("quintessence.codex.tab." + id()); }

    /**
     * Runs on every host init (first open, resize, tab switch), so init() may run many times and
     * always sees the current rect.
     */
    void setUp(CodexScreen screen, int x, int y, int w, int h) {
        this.screen = screen;
        this.mc = Minecraft.getInstance();
        this.font = mc.font;
        this.x = x;
        this.y = y;
        this.w = w;
        this.h = h;
        init();
    }

    /** Build widgets here. Called whenever the host screen initialises this tab. */
    protected void init() {}

    /** Draws the page. */
    public abstract void render(GuiGraphics g, int mouseX, int mouseY, float partialTick);

    /** Called for clicks the host and its widgets did not handle. */
    public boolean mouseClicked(double mx, double my, int button) { return false; }

    /** True while the tab is taking text input; the codex key then doesn't close the book. */
    public boolean typing() { return false; }

    /** Gets typed characters unless a text box has focus. */
    public boolean charTyped(char c, int mods) { return false; }

    /** Tab-specific shortcuts; checked before the host's own keys. */
    public boolean keyPressed(int key, int scan, int mods) { return false; }

    /**
     * Returning false lets the host pass the event on to Screen's own handling.
     */
    public boolean mouseReleased(double mx, double my, int button) { return false; }

    public boolean mouseDragged(double mx, double my, int button, double dx, double dy) { return false; }

    public boolean mouseScrolled(double mx, double my, double sx, double sy) { return false; }

    /** Called every client tick while the tab is shown. */
    public void tick() {}

    /**
     * Null when no player is loaded.
     */
    protected LocalPlayer player() { return mc.player; }

    /**
     * Dereferences mc.level, so it needs a loaded level.
     */
    protected RegistryAccess access() { return mc.level.registryAccess(); }

    /** Queue a tooltip for the host to draw last. */
    protected void tooltip(List<Component> lines) { screen.tooltip(lines); }

    protected void tooltip(Component line) { screen.tooltip(List.of(line)); }
}

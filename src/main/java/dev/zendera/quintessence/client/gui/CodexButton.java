/*
 * Adds a button to the inventory screen that opens the codex, and lets the player move that button
 * in an edit mode. Each inventory init builds the button, and every frame re-places it from either
 * the saved config offset or the in-progress editX/editY, so edits show at once. startEditing
 * copies the saved offset into editX/editY and opens the inventory. While the shared editing flag
 * is set, the mouse, key and render handlers take over input and draw the edit overlay.
 * finish(true) writes the offset to the config and saves it, while finish(false) drops it.
 */
package dev.zendera.quintessence.client.gui;

import dev.zendera.quintessence.client.QKeys;
import dev.zendera.quintessence.client.gui.codex.CodexScreen;
import dev.zendera.quintessence.core.QClientConfig;
import dev.zendera.quintessence.core.Quintessence;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractButton;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.client.event.ScreenEvent;
import org.lwjgl.glfw.GLFW;

/**
 * The codex button on the inventory screen. Its position is remembered in the
 * client config as an offset from the inventory frame, and can be changed on
 * the inventory screen itself: the button is dragged or moved with the arrow
 * keys, snaps unless Shift is held, and stays clamped on screen.
 */
public final class CodexButton extends AbstractButton {

    private static final ResourceLocation SPRITE =
            Quintessence.id("codex_button");
    private static final ResourceLocation SPRITE_HIGHLIGHTED =
            Quintessence.id("codex_button_highlighted");
    private static final int W = 20;
    private static final int H = 18;

    /**
     * The widget from the latest inventory init, shared by every handler; it stays null until an
     * inventory has been built, which the render and mouse handlers check.
     */
    private static CodexButton button;
    private static boolean editing;
    private static boolean dragging;
    /**
     * The offset being edited, relative to the inventory frame's left and top edges rather than to
     * the screen.
     */
    private static int editX;
    private static int editY;
    private static int oldX;
    private static int oldY;
    /**
     * Where inside the button the drag started, so that point stays under the cursor; a press at
     * 5,4 inside keeps the button's corner 5 left of and 4 above the cursor.
     */
    private static int grabX;
    private static int grabY;

    private CodexButton() {
        super(0, 0, W, H, Component.translatable("quintessence.codex.button"));
        // The tooltip is built once per button, and a new button is made on each inventory init,
        // so a rebound key appears the next time the inventory is built.
        setTooltip(Tooltip.create(tooltipText()));
    }

    /** The button's tooltip, with the codex key appended when it is bound. */
    private static Component tooltipText() {
        Component text = Component.translatable("quintessence.codex.button.tooltip");
        if (QKeys.CODEX.isUnbound()) {
            return text;
        }
        return Component.empty().append(text)
                .append(Component.literal(" (").append(QKeys.CODEX.getTranslatedKeyMessage()).append(")"));
    }

    /** Put the button into edit mode, on the inventory screen. */
    public static void startEditing() {
        Minecraft mc = Minecraft.getInstance();
        // Without a player there is no inventory to open, so edit mode is not entered at all.
        if (mc.player == null) {
            return;
        }
        oldX = editX = QClientConfig.get(QClientConfig.CODEX_BUTTON_X);
        oldY = editY = QClientConfig.get(QClientConfig.CODEX_BUTTON_Y);
        editing = true;
        dragging = false;
        // Opening the inventory fires the init handler, which creates the button and places it at
        // editX/editY.
        mc.setScreen(new InventoryScreen(mc.player));
    }

    public static boolean editing() {
        return editing;
    }

    private static void finish(boolean keep) {
        if (keep) {
            QClientConfig.CODEX_BUTTON_X.set(editX);
            QClientConfig.CODEX_BUTTON_Y.set(editY);
            QClientConfig.CODEX_BUTTON_X.save();
            QClientConfig.CODEX_BUTTON_Y.save();
        }
        // Both flags are cleared, so a drag cannot carry over into the next edit session.
        editing = false;
        dragging = false;
    }

    // -------- bus: placing the button on the inventory --------

    @SubscribeEvent
    public static void onInit(ScreenEvent.Init.Post event) {
        if (!(event.getScreen() instanceof InventoryScreen screen)) {
            return;
        }
        // Each init replaces the static reference, so it always points at the widget on the newest
        // inventory screen.
        button = new CodexButton();
        place(screen);
        event.addListener(button);
    }

    @SubscribeEvent
    public static void onRender(ScreenEvent.Render.Pre event) {
        if (button == null || !(event.getScreen() instanceof InventoryScreen screen)) {
            return;
        }
        // Placing on every frame keeps the button in step with drags, key moves and any change in
        // the frame's position.
        place(screen);
    }

    private static void place(InventoryScreen s) {
        int ox = editing ? editX : QClientConfig.get(QClientConfig.CODEX_BUTTON_X);
        int oy = editing ? editY : QClientConfig.get(QClientConfig.CODEX_BUTTON_Y);
        // The offset is turned into absolute screen coordinates, with x at index 0 and y at index
        // 1.
        int[] at = ButtonPlace.onScreen(s.getGuiLeft(), s.getGuiTop(), ox, oy, s.width, s.height);
        button.setPosition(at[0], at[1]);
    }

    // -------- edit mode --------

    /** The Done button at the top of the screen, as x, y, width and height. */
    private static int[] doneButton(InventoryScreen s) {
        Component label = Component.translatable("quintessence.codex.button.done");
        int bw = Minecraft.getInstance().font.width(label) + 16;
        // The width is the label plus 8 pixels each side; for a 30-pixel label on a 320-wide
        // screen this gives x 137, y 23, width 46 and height 14, inside the 40-pixel help bar.
        return new int[] {s.width / 2 - bw / 2, 23, bw, 14};
    }

    @SubscribeEvent
    public static void onRenderPost(ScreenEvent.Render.Post event) {
        if (!editing || !(event.getScreen() instanceof InventoryScreen s) || button == null) {
            return;
        }
        GuiGraphics g = event.getGuiGraphics();
        Font font = Minecraft.getInstance().font;

        // Draw above the inventory's own contents.
        g.pose().pushPose();
        // The z lift draws the overlay in front of the slots and items the inventory has already
        // rendered.
        g.pose().translate(0f, 0f, 400f);

        // The help bar with the Done button.
        g.fill(0, 0, s.width, 40, 0xC0100820);
        g.drawCenteredString(font,
                Component.translatable("quintessence.codex.button.edit_help"),
                s.width / 2, 3, Draw.GOLD);
        g.drawCenteredString(font,
                Component.translatable("quintessence.codex.button.edit_help2"),
                s.width / 2, 12, 0xFFB0A4C6);

        int[] d = doneButton(s);
        boolean hover = Draw.in(event.getMouseX(), event.getMouseY(), d[0], d[1], d[2], d[3]);
        Draw.panel(g, d[0], d[1], d[2], d[3], hover ? Draw.PANEL_HI : Draw.PANEL, Draw.GOLD);
        g.drawCenteredString(font, Component.translatable("quintessence.codex.button.done"),
                d[0] + d[2] / 2, d[1] + 3, 0xFFEDE6F7);

        // Where it will go.
        int bx = button.getX() - 2;
        int by = button.getY() - 2;
        int bw = W + 4;
        int bh = H + 4;
        // A dashed outline around the button, its dashes moving with the game time.
        long t = Minecraft.getInstance().level == null ? 0L
                : Minecraft.getInstance().level.getGameTime();
        // Each 4-pixel step draws a 2-pixel dash, and the colour flips with the dash index plus
        // t/4, so the pattern shifts by one dash every 4 game ticks; at t 0 the dash at i 0 is
        // gold and the one at i 4 is dark, and at t 4 they swap.
        for (int i = 0; i < bw; i += 4) {
            int c = (((i / 4) + t / 4L) & 1L) == 0L ? Draw.GOLD : 0xFF6A4A10;
            g.fill(bx + i, by, Math.min(bx + bw, bx + i + 2), by + 1, c);
            g.fill(bx + i, by + bh - 1, Math.min(bx + bw, bx + i + 2), by + bh, c);
        }
        for (int i = 0; i < bh; i += 4) {
            int c = (((i / 4) + t / 4L) & 1L) == 0L ? Draw.GOLD : 0xFF6A4A10;
            g.fill(bx, by + i, bx + 1, Math.min(by + bh, by + i + 2), c);
            g.fill(bx + bw - 1, by + i, bx + bw, Math.min(by + bh, by + i + 2), c);
        }
        String pos = "X " + editX + "  Y " + editY;
        // The label sits right of the outline but is pulled left so it fits on screen, and its y
        // of at least 42 keeps it below the 40-pixel help bar.
        int px = Math.min(s.width - font.width(pos) - 2, bx + bw + 3);
        int py = Math.max(42, by + 4);
        g.fill(px - 2, py - 2, px + font.width(pos) + 2, py + 9, 0xC0100820);
        g.drawString(font, pos, px, py, 0xFFEDE6F7, false);
        g.pose().popPose();
    }

    @SubscribeEvent
    public static void onMousePressed(ScreenEvent.MouseButtonPressed.Pre event) {
        if (!editing || !(event.getScreen() instanceof InventoryScreen s) || button == null) {
            return;
        }
        // Every press is cancelled, so inventory slots cannot be clicked while editing.
        event.setCanceled(true);
        double mx = event.getMouseX();
        double my = event.getMouseY();

        // The Done button leaves edit mode, keeping what was chosen.
        int[] d = doneButton(s);
        // Done is tested before the button, so a click where the two overlap finishes editing
        // instead of starting a drag.
        if (Draw.in(mx, my, d[0], d[1], d[2], d[3])) {
            finish(true);
            return;
        }
        if (event.getButton() == 0 && Draw.in(mx, my, button.getX(), button.getY(), W, H)) {
            dragging = true;
            grabX = (int) mx - button.getX();
            grabY = (int) my - button.getY();
        }
    }

    @SubscribeEvent
    public static void onMouseDragged(ScreenEvent.MouseDragged.Pre event) {
        if (!editing || !(event.getScreen() instanceof InventoryScreen s)) {
            return;
        }
        // Drags are cancelled even when the button is not being dragged, so the inventory never
        // sees them while editing.
        event.setCanceled(true);
        if (!dragging) {
            return;
        }
        // The cursor minus the grab point gives the button's corner, and subtracting the frame
        // origin gives the offset; a cursor at 200 with grabX 5 and guiLeft 150 gives ox 45.
        int ox = (int) event.getMouseX() - grabX - s.getGuiLeft();
        int oy = (int) event.getMouseY() - grabY - s.getGuiTop();
        // Snap unless Shift is held.
        if (!Screen.hasShiftDown()) {
            ox = ButtonPlace.snapX(ox);
            oy = ButtonPlace.snapY(oy);
        }
        // Clamping comes after snapping, so a snapped value can never land off screen.
        int[] c = ButtonPlace.clampOffset(s.getGuiLeft(), s.getGuiTop(), ox, oy, s.width, s.height);
        editX = c[0];
        editY = c[1];
    }

    @SubscribeEvent
    public static void onMouseReleased(ScreenEvent.MouseButtonReleased.Pre event) {
        if (!editing || !(event.getScreen() instanceof InventoryScreen)) {
            return;
        }
        event.setCanceled(true);
        // Releasing ends the drag; editX/editY keep the last position the drag produced.
        dragging = false;
    }

    @SubscribeEvent
    public static void onKey(ScreenEvent.KeyPressed.Pre event) {
        if (!editing || !(event.getScreen() instanceof InventoryScreen s)) {
            return;
        }
        // Cancelling stops Esc and the inventory key from closing the screen; Esc only leaves edit
        // mode.
        event.setCanceled(true);
        // Every key is eaten while editing. Esc leaves edit mode without
        // saving, Enter saves the position.
        int step = Screen.hasShiftDown() ? 10 : 1;
        switch (event.getKeyCode()) {
            case GLFW.GLFW_KEY_ESCAPE -> finish(false);
            case GLFW.GLFW_KEY_ENTER, GLFW.GLFW_KEY_KP_ENTER -> finish(true);
            // Fine placing from the keyboard - Shift steps in tens.
            case GLFW.GLFW_KEY_LEFT -> editX -= step;
            case GLFW.GLFW_KEY_RIGHT -> editX += step;
            case GLFW.GLFW_KEY_UP -> editY -= step;
            case GLFW.GLFW_KEY_DOWN -> editY += step;
            default -> {
            }
        }
        // Clamping runs after every key, so Shift+Left from x 3 gives -7 and then the clamped
        // value.
        int[] c = ButtonPlace.clampOffset(s.getGuiLeft(), s.getGuiTop(), editX, editY, s.width, s.height);
        editX = c[0];
        editY = c[1];
    }

    @SubscribeEvent
    public static void onClosing(ScreenEvent.Closing event) {
        // Closing the inventory while editing drops the unsaved position.
        if (editing && event.getScreen() instanceof InventoryScreen) {
            finish(false);
        }
    }

    // -------- the button's own job --------

    @Override
    public void onPress() {
        // While editing, a press never opens the codex.
        if (editing) {
            return;
        }
        Minecraft mc = Minecraft.getInstance();
        // The current screen is handed to the codex screen.
        mc.setScreen(new CodexScreen(mc.screen));
    }

    @Override
    protected void renderWidget(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // No highlight while editing.
        g.blitSprite(isHoveredOrFocused() && !editing ? SPRITE_HIGHLIGHTED : SPRITE,
                getX(), getY(), W, H);
    }

    @Override
    protected void updateWidgetNarration(NarrationElementOutput output) {
        defaultButtonNarrationText(output);
    }
}

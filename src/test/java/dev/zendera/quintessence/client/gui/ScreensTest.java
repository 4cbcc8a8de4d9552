/*
 * Opens the mod's screens the way the game would, by server packets, direct setScreen calls, and
 * key or mouse hooks. Each test checks what the screen shows and what the server records after a
 * click. Widgets are found by the translation key of their message through the shared key helper,
 * and clicks come from ClientSupport.click. The AfterEach hook clears the screen so each test
 * starts from the plain game view. Config values moved during a test are saved and put back in
 * finally.
 */
package dev.zendera.quintessence.client.gui;

import static dev.zendera.quintessence.client.ClientSupport.click;
import static dev.zendera.quintessence.magic.ThrallAndCastSupport.key;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.zendera.quintessence.Host;
import dev.zendera.quintessence.client.gui.codex.CodexScreen;
import dev.zendera.quintessence.core.QClientConfig;
import dev.zendera.quintessence.network.PathOfferPayload;
import dev.zendera.quintessence.registry.QAttachments;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractButton;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.client.ClientHooks;
import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

/** Screens opened by the server, keys and the inventory: roads, welcome, duel, wheel, inventory buttons. */
class ScreensTest {
    /**
     * Created once for the class; the screens under test act for this player.
     */
    private static ServerPlayer server;
    private static final Minecraft MC = Minecraft.getInstance();

    @BeforeAll
    static void join() {
        server = Host.player("Screens");
    }

    @AfterEach
    void close() {
        // Closing the screen after each test stops one test's screen from receiving the next
        // test's input.
        MC.setScreen(null);
    }

    /** The screen's widgets whose message uses the key. */
    private static List<AbstractWidget> widgets(Screen s, String key) {
        // Keeps only AbstractWidget children whose message key equals the given key. When none
        // match the list is empty, so callers that take get(0) fail with an index error.
        return s.children().stream().filter(w -> w instanceof AbstractWidget a && key.equals(key(a.getMessage())))
                .map(w -> (AbstractWidget) w).toList();
    }

    /** Clicks the middle of a widget as the mouse would, and lets the server handle what it sent. */
    @Test
    void roadOfferOpensCardsAndChoosingPicksThePath() {
        // The first offer lists three roads and no current road, so the screen shows one choose
        // button per road.
        PacketDistributor.sendToPlayer(server, new PathOfferPayload(true, List.of("natural", "blood", "technical"), "", 0, false));
        PathChoiceScreen s = assertInstanceOf(PathChoiceScreen.class, MC.screen);
        assertEquals(3, widgets(s, "quintessence.roads.choose").size());
        // A second offer refreshes the open screen in place, the current road disabled.
        PacketDistributor.sendToPlayer(server, new PathOfferPayload(true, List.of("technical", "blood"), "blood", 0, false));
        // The same screen object stays open, updated in place rather than replaced.
        assertEquals(s, MC.screen);
        assertFalse(widgets(s, "quintessence.roads.current").get(0).active);
        // Choosing the first road of the second offer closes the screen and sets the player's path
        // on the server to technical.
        click(widgets(s, "quintessence.roads.choose").get(0));
        assertNull(MC.screen);
        assertEquals("technical", server.getData(QAttachments.PATHS.get()).path().id());
    }

    @Test
    void welcomeGuideButtonOpensTheCodexGuide() {
        MC.setScreen(new WelcomeScreen());
        // The guide button is the first widget keyed to the welcome guide; clicking it replaces
        // the welcome screen with the codex.
        click(widgets(MC.screen, "quintessence.welcome.guide").get(0));
        CodexScreen codex = assertInstanceOf(CodexScreen.class, MC.screen);
        // The guide page is recognised by its translated title among the strings drawn after the
        // click.
        assertTrue(ClientHooks.renderFrame(0, 0, 0).drawnStrings().stream().anyMatch(
                t -> t.equals(Component.translatable("guide.quintessence.start.title").getString())));
    }

    @Test
    void duelScreenAsksForInfoAndShowsTheRecord() {
        MC.setScreen(new DuelScreen());
        // One tick lets the screen's request for duel info reach the server and its answer return
        // before drawing.
        Host.tick(1);
        List<String> text = ClientHooks.renderFrame(0, 0, 0).drawnStrings();
        assertTrue(text.contains(Component.translatable("quintessence.duel.top").getString()), text::toString);
        // Only the first three characters of the record line are compared, so the numbers the
        // server fills in do not affect the match.
        assertTrue(text.stream().anyMatch(t -> t.startsWith(Component.translatable("quintessence.duel.record", 0, 0, 0, 0)
                .getString().substring(0, 3))), text::toString);
    }

    @Test
    void wheelScrollThenClickSelectsTheSlot() {
        Host.run(server, "quintessence inscribe 0 quintessence:bolt");
        Host.run(server, "quintessence inscribe 1 quintessence:burst");
        Host.tick(1);
        // The selected slot before the wheel opens; the server value must differ from it
        // afterwards.
        int before = server.getData(QAttachments.GRIMOIRE.get()).selected();
        MC.setScreen(new SpellWheelScreen());
        // Scrolling once moves the wheel's highlight off the current slot. The click confirms that
        // slot, closes the wheel and, after a tick, changes the selected slot on the server.
        ClientHooks.mouseScrolled(0, 0, 0, -1);
        ClientHooks.mouseClicked(0, 0, 0);
        Host.tick(1);
        assertNull(MC.screen);
        assertNotEquals(before, server.getData(QAttachments.GRIMOIRE.get()).selected());
    }

    @Test
    void inventoryGetsTheCodexButtonAndQuickToggles() {
        MC.setScreen(new InventoryScreen(MC.player));
        AbstractButton codex = MC.screen.children().stream().filter(w -> w instanceof CodexButton)
                .map(w -> (AbstractButton) w).findFirst().orElseThrow();
        AbstractButton ally = MC.screen.children().stream().filter(w -> w instanceof InventoryButtons.AllyToggle)
                .map(w -> (AbstractButton) w).findFirst().orElseThrow();
        // The current ally-protection state, so the click is checked as a flip.
        boolean on = server.getData(QAttachments.SETTINGS.get()).allyProtection();
        click(ally);
        assertEquals(!on, server.getData(QAttachments.SETTINGS.get()).allyProtection());
        click(codex);
        assertInstanceOf(CodexScreen.class, MC.screen);
    }

    @Test
    void codexButtonMovesByArrowsSavesOnEnterAndEscDiscards() {
        // Saves the button position so the finally block can undo the moves made here.
        int x0 = QClientConfig.get(QClientConfig.CODEX_BUTTON_X), y0 = QClientConfig.get(QClientConfig.CODEX_BUTTON_Y);
        try {
            CodexButton.startEditing();
            assertInstanceOf(InventoryScreen.class, MC.screen);
            // Each arrow press moves the button one step, and a step taken with Shift held is
            // larger. Left, then up, then a shifted left gives x0 - 11 and y0 - 1, so a shifted
            // step is 10.
            ClientHooks.keyPressed(GLFW.GLFW_KEY_LEFT, 0, 0);
            ClientHooks.keyPressed(GLFW.GLFW_KEY_UP, 0, 0);
            ClientHooks.keyPressed(GLFW.GLFW_KEY_LEFT_SHIFT, 0, 0);
            ClientHooks.keyPressed(GLFW.GLFW_KEY_LEFT, 0, 0);
            ClientHooks.keyReleased(GLFW.GLFW_KEY_LEFT_SHIFT, 0, 0);
            // Enter saves the new position and leaves the inventory screen open.
            ClientHooks.keyPressed(GLFW.GLFW_KEY_ENTER, 0, 0);
            assertInstanceOf(InventoryScreen.class, MC.screen);
            assertEquals(x0 - 11, QClientConfig.get(QClientConfig.CODEX_BUTTON_X));
            assertEquals(y0 - 1, QClientConfig.get(QClientConfig.CODEX_BUTTON_Y));

            CodexButton.startEditing();
            // Down would move y by one, but Escape discards it, so y stays at the saved y0 - 1 and
            // editing ends.
            ClientHooks.keyPressed(GLFW.GLFW_KEY_DOWN, 0, 0);
            ClientHooks.keyPressed(GLFW.GLFW_KEY_ESCAPE, 0, 0);
            assertEquals(y0 - 1, QClientConfig.get(QClientConfig.CODEX_BUTTON_Y));
            assertFalse(CodexButton.editing());
        } finally {
            QClientConfig.CODEX_BUTTON_X.set(x0);
            QClientConfig.CODEX_BUTTON_Y.set(y0);
        }
    }
}

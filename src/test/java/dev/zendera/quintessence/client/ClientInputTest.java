/*
 * Drives the client as a player would, through key taps, mouse buttons, client commands and server
 * hint packets. It checks the effect on the server player or the client's screens, chat, toasts
 * and overlay. Each test that changes a client config, a screen or grimoire data puts it back in a
 * finally block or in the after-each hook, because the client and server player are shared with
 * later tests.
 */
package dev.zendera.quintessence.client;

import static dev.zendera.quintessence.client.ClientSupport.tap;
import static dev.zendera.quintessence.magic.ThrallAndCastSupport.key;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.zendera.quintessence.Host;
import dev.zendera.quintessence.client.gui.SpellWheelScreen;
import dev.zendera.quintessence.client.gui.WelcomeScreen;
import dev.zendera.quintessence.client.gui.codex.CodexScreen;
import dev.zendera.quintessence.core.QClientConfig;
import dev.zendera.quintessence.magic.MagicSupport;
import dev.zendera.quintessence.network.HintPayload;
import dev.zendera.quintessence.registry.QAttachments;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.client.ClientCommandHandler;
import net.neoforged.neoforge.client.ClientHooks;
import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

/** The client's keys, client command, hints, notice routing and ranking cache. */
class ClientInputTest {
    /**
     * The server-side copy of the player the client plays as; tests read its received messages and
     * data to see what reached the server.
     */
    private static ServerPlayer server;
    private static final Minecraft MC = Minecraft.getInstance();

    @BeforeAll
    static void join() {
        server = Host.player("Input");
    }

    /**
     * Closing any screen after each test keeps a leftover codex or wheel from swallowing the next
     * test's keys.
     */
    @AfterEach
    void close() {
        MC.setScreen(null);
    }

    @Test
    void castKeySendsTheCastToTheServer() {
        // The player has no mana, so the cast the key starts on the server fails for want of it.
        int before = server.receivedMessages().size();
        tap(GLFW.GLFW_KEY_V);
        // One server tick lets the server handle the cast packet the key sent.
        Host.tick(1);
        assertTrue(server.receivedMessages().subList(before, server.receivedMessages().size()).stream()
                .anyMatch(c -> keys(c).contains("quintessence.fail.no_mana")), MagicSupport.keys(server, before)::toString);
    }

    /**
     * Collects translation keys depth-first from the contents, their component arguments and the
     * siblings. For example, literal "x: " with a translatable sibling yields just the sibling's
     * key.
     */
    private static List<String> keys(Component c) {
        List<String> out = new java.util.ArrayList<>();
        if (c.getContents() instanceof TranslatableContents t) {
            out.add(t.getKey());
            for (Object a : t.getArgs()) if (a instanceof Component ac) out.addAll(keys(ac));
        }
        c.getSiblings().forEach(s -> out.addAll(keys(s)));
        return out;
    }

    @Test
    void codexKeyOpensTheCodexAndHeldWheelKeyOpensTheWheelWhoseReleasePicks() {
        tap(GLFW.GLFW_KEY_K);
        assertInstanceOf(CodexScreen.class, MC.screen);
        MC.setScreen(null);

        int selected = server.getData(QAttachments.GRIMOIRE).selected();
        // Middle button held: through the first three client ticks no screen opens, and the wheel
        // appears on the fourth.
        ClientHooks.mouseClicked(0, 0, GLFW.GLFW_MOUSE_BUTTON_MIDDLE);
        try {
            for (int i = 0; i < 3; i++) MC.tick();
            assertNull(MC.screen);
            MC.tick();
            assertInstanceOf(SpellWheelScreen.class, MC.screen);
            // The wheel's tick asks GLFW for the button, which is up, so it picks the hovered slot.
            ClientHooks.mouseScrolled(0, 0, 0, -1);
            MC.tick();
            // The server tick applies the selection the wheel's close sent.
            Host.tick(1);
            assertNull(MC.screen);
            assertEquals(selected + 1, server.getData(QAttachments.GRIMOIRE).selected());
        } finally {
            MC.setScreen(null);
            // Releasing the button and ticking keeps a held button from reopening the wheel later;
            // the old selection is put back on the server and synced to the client.
            ClientHooks.mouseReleased(0, 0, GLFW.GLFW_MOUSE_BUTTON_MIDDLE);
            MC.tick();
            server.getData(QAttachments.GRIMOIRE).select(selected);
            server.syncData(QAttachments.GRIMOIRE);
        }
    }

    @Test
    void qguideOpensTheGuideAndNeedsATopic() {
        assertTrue(ClientCommandHandler.runCommand("qguide elements"));
        // The command queues its screen change, so the client's tasks must run before the screen
        // is checked.
        MC.runTasks();
        assertInstanceOf(CodexScreen.class, MC.screen);
        MC.setScreen(null);
        // Without a topic nothing opens; the screen stays null.
        ClientCommandHandler.runCommand("qguide");
        MC.runTasks();
        assertNull(MC.screen);
    }

    @Test
    void hintsOpenWelcomeOrToastWithAGuideLinkUnlessMuted() {
        PacketDistributor.sendToPlayer(server, new HintPayload("welcome"));
        MC.runTasks();
        assertInstanceOf(WelcomeScreen.class, MC.screen);
        MC.setScreen(null);

        int chat = MC.gui.getChat().messages().size();
        int toasts = MC.getToasts().toasts().size();
        PacketDistributor.sendToPlayer(server, new HintPayload("codex_key"));
        MC.runTasks();
        // A non-welcome hint adds one toast and one chat line whose click runs the guide command
        // for its topic.
        assertEquals(toasts + 1, MC.getToasts().toasts().size());
        Component line = MC.gui.getChat().messages().get(MC.gui.getChat().messages().size() - 1);
        assertEquals("quintessence.tip.open_guide", key(line));
        assertEquals(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/qguide controls"), line.getStyle().getClickEvent());

        QClientConfig.HINTS.set(false);
        try {
            PacketDistributor.sendToPlayer(server, new HintPayload("welcome"));
            PacketDistributor.sendToPlayer(server, new HintPayload("codex_key"));
            MC.runTasks();
            assertNull(MC.screen);
            // With hints muted neither hint opens a screen or adds chat, so the count stays at the
            // one line the earlier hint added.
            assertEquals(chat + 1, MC.gui.getChat().messages().size());
        } finally {
            QClientConfig.HINTS.set(true);
        }
    }

    @Test
    void actionBarNoticesAreCopiedToChatPerNoticeMode() {
        var chat = MC.gui.getChat().messages();
        var mode = QClientConfig.get(QClientConfig.NOTICES);
        try {
            QClientConfig.NOTICES.set(QClientConfig.NoticeMode.ACTION_BAR);
            // n is the chat size before any notice; each later check counts from it.
            int n = chat.size();
            server.displayClientMessage(Component.translatable("quintessence.test.a"), true);
            assertEquals(n, chat.size());
            assertEquals("quintessence.test.a", key(MC.gui.overlayMessage()));

            QClientConfig.NOTICES.set(QClientConfig.NoticeMode.CHAT);
            server.displayClientMessage(Component.literal("x: ").append(Component.translatable("quintessence.test.b")), true);
            // In chat mode the mod's action-bar notice is copied to chat, found by the key in its
            // sibling, and the overlay keeps the previous notice.
            assertEquals(n + 1, chat.size());
            assertEquals("quintessence.test.a", key(MC.gui.overlayMessage()));
            // Others' messages and chat-line notices are left alone.
            server.displayClientMessage(Component.translatable("chat.other"), true);
            server.displayClientMessage(Component.translatable("quintessence.test.c"), false);
            // The game's own key goes to the overlay uncopied, and a chat-line notice adds its
            // single line, giving n + 2.
            assertEquals(n + 2, chat.size());
            assertEquals("chat.other", key(MC.gui.overlayMessage()));
        } finally {
            QClientConfig.NOTICES.set(mode);
        }
    }

    @Test
    void rankingIsAskedOnceAndCached() {
        // The first call only asks the server; after a server tick the answer is cached on the
        // client.
        ClientProgress.ranking(3);
        Host.tick(1);
        var first = ClientProgress.ranking(3);
        assertNotNull(first);
        Host.tick(1);
        // The same instance a tick later shows the cache was used and the server was not asked
        // again.
        assertSame(first, ClientProgress.ranking(3));
        assertFalse(first.rows().isEmpty());
    }
}

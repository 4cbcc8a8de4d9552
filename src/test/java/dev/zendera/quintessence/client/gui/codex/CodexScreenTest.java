/*
 * Tests drive the codex screen in a running client and read the strings drawn in a frame. One
 * player joins for the whole class, and the screen is cleared after every test. Each test opens
 * the screen by tab id through CodexScreen.open and then checks the captured frame. The first test
 * covers the group headings, every tab's rail label, the narrow icon-only rail, the fallback for
 * an unknown id and closing with the K key. The second test rolls weekly challenges on the server
 * and counts the progress bars drawn for them.
 */
package dev.zendera.quintessence.client.gui.codex;

import static dev.zendera.quintessence.client.ClientSupport.frame;
import static dev.zendera.quintessence.client.ClientSupport.tr;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.zendera.quintessence.Host;
import dev.zendera.quintessence.magic.progress.Challenges;
import dev.zendera.quintessence.magic.progress.Progression;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.language.I18n;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.client.ClientHooks;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

/** The codex book: its tab rail, the codex key, and the weekly challenges page. */
class CodexScreenTest {
    /**
     * Server-side player shared by both tests; the challenges test rolls its weekly goals.
     */
    private static ServerPlayer server;

    @BeforeAll
    static void join() {
        server = Host.player("Codex");
    }

    @AfterEach
    void close() {
        // Clearing the screen after each test keeps a screen opened by one test from being what
        // the next test reads or closes.
        Minecraft.getInstance().setScreen(null);
    }

    /**
     * Every id here must open a tab with the same id and have its rail label in the wide frame.
     */
    private static final List<String> TABS = List.of("grimoire", "spells", "builds", "library", "souls", "tamed",
            "forms", "path", "perks", "challenges", "trophies", "shop", "nemeses", "ranking", "stats", "settings", "guide");

    /** The rail's label for a tab: its short name if the language has one, else its title. */
    private static String railLabel(CodexTab t) {
        String key = "quintessence.codex.tab." + t.id() + ".short";
        // The I18n.exists check makes a missing short key fall back to the title instead of
        // drawing the raw key.
        return I18n.exists(key) ? tr(key) : t.title().getString();
    }

    /** Whether drawn text is the label, whole or cut with an ellipsis. */
    private static boolean shows(String drawn, String label) {
        // && binds tighter than ||, so a cut label matches by prefix: label "Challenges" drawn as
        // "Chall..." drops the last three characters to "Chall", which the label starts with.
        return drawn.equals(label) || drawn.endsWith("...") && label.startsWith(drawn.substring(0, drawn.length() - 3));
    }

    @Test
    void codexShowsGroupedRailAndTheCodexKeyClosesIt() {
        CodexScreen.open(null, "spells");
        CodexScreen s = assertInstanceOf(CodexScreen.class, Minecraft.getInstance().screen);
        assertEquals("spells", s.tab().id());
        // Captured once at the default size with spells open, then reused for every tab's label
        // check, because the rail lists all tabs whatever tab is selected.
        List<String> text = frame();
        for (String g : List.of("magic", "growth", "world", "me"))
            assertTrue(text.contains(tr("quintessence.codex.group." + g)), g);
        for (String id : TABS) {
            CodexScreen.open(null, id);
            CodexTab t = ((CodexScreen) Minecraft.getInstance().screen).tab();
            assertEquals(id, t.id());
            assertTrue(text.stream().anyMatch(d -> shows(d, railLabel(t))), id);
        }
        // The label is computed from a fresh TrophiesTab before the book is narrowed, so the
        // narrow frame can be checked against its wide text.
        String trophies = railLabel(new TrophiesTab());
        CodexScreen.open(null, "spells");
        s = (CodexScreen) Minecraft.getInstance().screen;

        // A narrow book shows an icon-only rail; the tab is remembered across opens.
        s.init(Minecraft.getInstance(), 480, 300);
        List<String> narrow = frame();
        assertTrue(narrow.stream().noneMatch(d -> shows(d, trophies)), narrow::toString);
        // An unknown id opens no new tab; the last opened tab, spells, is kept.
        CodexScreen.open(null, "no_such_tab");
        assertEquals("spells", ((CodexScreen) Minecraft.getInstance().screen).tab().id());

        // Both the press and the release of K are sent before the screen is expected to be gone.
        ClientHooks.keyPressed(GLFW.GLFW_KEY_K, 0, 0);
        ClientHooks.keyReleased(GLFW.GLFW_KEY_K, 0, 0);
        assertNull(Minecraft.getInstance().screen);
    }

    @Test
    void challengesTabShowsThisWeeksGoals() {
        // The roll runs on the server; 20 ticks give the client's Progression time to receive the
        // weekly goals.
        Challenges.roll(server);
        Host.tick(20);
        List<?> goals = Progression.of(Minecraft.getInstance().player).weekly().goals();
        // Without goals the count below would pass trivially with zero bars.
        assertTrue(!goals.isEmpty());
        CodexScreen.open(null, "challenges");
        List<String> text = frame();
        // One progress bar per goal, none done yet.
        assertEquals(goals.size(), text.stream().filter(t -> t.matches("0 / \\d+")).count(), text::toString);
    }
}

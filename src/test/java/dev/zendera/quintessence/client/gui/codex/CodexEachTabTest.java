/*
 * Opens every codex tab in turn for a fresh player and records the set of strings each one draws.
 * It then checks that every tab draws at least one string that no other tab draws.
 */
package dev.zendera.quintessence.client.gui.codex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import dev.zendera.quintessence.Host;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.neoforged.neoforge.client.ClientHooks;
import org.junit.jupiter.api.Test;

/** Every codex tab, opened in turn, draws a page of its own. */
class CodexEachTabTest {
    /**
     * Each id must select a tab whose id matches, which the loop asserts before recording that
     * tab's strings.
     */
    private static final List<String> TABS = List.of("grimoire", "spells", "builds", "library", "souls", "tamed",
            "forms", "path", "perks", "challenges", "trophies", "shop", "nemeses", "ranking", "stats", "settings", "guide");

    @Test
    void eachTabDrawsTextNoOtherTabDraws() {
        Host.player("EachTab");
        Map<String, Set<String>> drawn = new HashMap<>();
        try {
            for (String id : TABS) {
                CodexScreen.open(null, id);
                assertEquals(id, ((CodexScreen) Minecraft.getInstance().screen).tab().id());
                drawn.put(id, new HashSet<>(ClientHooks.renderFrame(0, 0, 0f).drawnStrings()));
            }
        } finally {
            // Closing the screen in finally keeps a failed open from leaving the codex up for
            // later tests.
            Minecraft.getInstance().setScreen(null);
        }
        for (String id : TABS) {
            // Subtracting every other tab's strings leaves those unique to this tab; an empty
            // remainder means this tab's page matches text drawn elsewhere.
            Set<String> own = new HashSet<>(drawn.get(id));
            for (String other : TABS) if (!other.equals(id)) own.removeAll(drawn.get(other));
            assertFalse(own.isEmpty(), id);
        }
    }
}

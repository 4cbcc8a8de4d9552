/*
 * Checks that, for a player with no path yet, the codex's "Next step" label names choosing a path.
 * Clicking that label must switch the open codex from the spells tab to the path tab.
 */
package dev.zendera.quintessence.client.gui.codex;

import static org.junit.jupiter.api.Assertions.assertEquals;

import dev.zendera.quintessence.Host;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.client.ClientHooks;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The codex's "Next step" button jumps to the tab of the player's next step. */
class CodexNextStepTest {
    private static final Minecraft MC = Minecraft.getInstance();

    @AfterEach
    void close() {
        MC.setScreen(null);
    }

    /**
     * Renders a fresh frame, finds the first drawn text equal to the label's translated string and
     * clicks two pixels inside its top-left corner. When the text is absent it fails and lists
     * every drawn string.
     */
    private static void clickText(Component label) {
        GuiGraphics g = ClientHooks.renderFrame(0, 0, 0);
        GuiGraphics.Text t = g.drawnText().stream().filter(d -> d.text().equals(label.getString())).findFirst()
                .orElseThrow(() -> new AssertionError(label.getString() + " not in " + g.drawnStrings()));
        ClientHooks.mouseClicked(t.x() + 2, t.y() + 2, 0);
        ClientHooks.mouseReleased(t.x() + 2, t.y() + 2, 0);
    }

    /**
     * The id of the tab the open codex shows; casting fails if the open screen is not a codex.
     */
    private static String tab() {
        return ((CodexScreen) MC.screen).tab().id();
    }

    @Test
    void nextStepLeadsANewPlayerToThePathTab() {
        Host.player("ZE_nextstep"); // no path yet
        CodexScreen.open(null, "spells");
        clickText(Component.translatable("quintessence.next.label", Component.translatable("quintessence.next.choose_path")));
        assertEquals("path", tab());
    }
}

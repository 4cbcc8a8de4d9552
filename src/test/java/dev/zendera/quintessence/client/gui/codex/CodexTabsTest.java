/*
 * Tests drive codex pages with the mouse, then read the result from the client config, the server
 * player's attachments or a newly drawn frame. clickLabel renders a frame and finds the first
 * drawn text equal to a label. It clicks 2 px inside that text and ticks once, so anything the
 * click sends reaches the server before the assertions. Static selectors on SettingsTab and
 * GuideTab pick a category, page or topic and are called before CodexScreen.open. One player joins
 * for the whole class, and the screen is cleared after each test.
 */
package dev.zendera.quintessence.client.gui.codex;

import static dev.zendera.quintessence.client.ClientSupport.tr;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.zendera.quintessence.Host;
import dev.zendera.quintessence.core.QClientConfig;
import dev.zendera.quintessence.registry.QAttachments;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.client.ClientHooks;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Codex pages driven by the mouse: settings rows and the guide. */
class CodexTabsTest {
    private static ServerPlayer server;
    private static final Minecraft MC = Minecraft.getInstance();

    @BeforeAll
    static void join() {
        server = Host.player("Tabs");
    }

    @AfterEach
    void close() {
        MC.setScreen(null);
    }

    /** Clicks the drawn label of a row, as the player would. */
    private static void clickLabel(String label) {
        GuiGraphics g = ClientHooks.renderFrame(0, 0, 0);
        // The first match wins; on no match the error lists every drawn string to show what was on
        // screen.
        GuiGraphics.Text t = g.drawnText().stream().filter(d -> d.text().equals(label)).findFirst()
                .orElseThrow(() -> new AssertionError(label + " not in " + g.drawnStrings()));
        // The 2 px offset puts the press and release inside the label's box rather than on its
        // edge.
        ClientHooks.mouseClicked(t.x() + 2, t.y() + 2, 0);
        ClientHooks.mouseReleased(t.x() + 2, t.y() + 2, 0);
        Host.tick(1);
    }

    @Test
    void settingsRowsFlipClientPreferencesAndServerSwitches() {
        // The starting value is kept so the flip can be checked either way and restored in
        // finally.
        boolean numbers = QClientConfig.get(QClientConfig.MANA_NUMBERS);
        try {
            SettingsTab.showCategory("hud");
            CodexScreen.open(null, "settings");
            clickLabel(tr("quintessence.setting.mana_numbers"));
            assertEquals(!numbers, QClientConfig.get(QClientConfig.MANA_NUMBERS));
            // After a restart the saved choice is read back from the config file.
            QClientConfig.MANA_NUMBERS.set(numbers);
            // The in-memory value was just set back to the old one, so reading the flipped value
            // after a reload proves the click wrote it to the config file.
            Host.reloadConfig(QClientConfig.SPEC);
            assertEquals(!numbers, QClientConfig.get(QClientConfig.MANA_NUMBERS));
        } finally {
            // Both the in-memory value and the file are restored, so later tests and runs start
            // from the original preference.
            QClientConfig.MANA_NUMBERS.set(numbers);
            QClientConfig.MANA_NUMBERS.save();
        }
        // Ally protection lives in the server player's settings attachment; the click's tick
        // carries the flip to it.
        boolean ally = server.getData(QAttachments.SETTINGS.get()).allyProtection();
        SettingsTab.showCategory("gameplay");
        CodexScreen.open(null, "settings");
        clickLabel(tr("quintessence.setting.ally_protection"));
        assertEquals(!ally, server.getData(QAttachments.SETTINGS.get()).allyProtection());
    }

    @Test
    void guideShowsTheAskedTopic() {
        // The topic is chosen before the screen opens, and the guide tab shows it on its first
        // frame.
        GuideTab.show("controls", "");
        CodexScreen.open(null, "guide");
        List<String> text = ClientHooks.renderFrame(0, 0, 0).drawnStrings();
        assertTrue(text.contains(tr("guide.quintessence.controls.title")), text::toString);
    }

    @Test
    void magnetPageSendsValidEntriesToTheBlacklist() {
        // Page 3 of settings holds the magnet blacklist; the test sets page 0 again at its end.
        SettingsTab.showPage(3);
        CodexScreen.open(null, "settings");
        var screen = MC.screen;
        // The text box and the add button are found by the translation key of their message, not
        // by position, so layout changes do not break the lookup.
        var entry = screen.children().stream().filter(w -> w instanceof net.minecraft.client.gui.components.EditBox e
                && e.getMessage().getContents() instanceof net.minecraft.network.chat.contents.TranslatableContents t
                && t.getKey().equals("quintessence.magnet.hint")).map(
                w -> (net.minecraft.client.gui.components.EditBox) w).findFirst().orElseThrow();
        var add = screen.children().stream().filter(w -> w instanceof net.minecraft.client.gui.components.Button b
                && b.getMessage().getContents() instanceof net.minecraft.network.chat.contents.TranslatableContents t
                && t.getKey().equals("quintessence.magnet.add_black")).map(w -> (net.minecraft.client.gui.components.Button) w)
                .findFirst().orElseThrow();
        // An id that does not parse is not added: after the press and a tick the server blacklist
        // is still empty.
        entry.setValue("not a valid id!");
        add.onPress();
        Host.tick(1);
        assertTrue(server.getData(QAttachments.PERMANENT.get()).black().isEmpty());
        entry.setValue("minecraft:cobblestone");
        add.onPress();
        Host.tick(1);
        // The valid id becomes the only blacklist entry, and the next frame draws it.
        assertEquals(List.of("minecraft:cobblestone"), server.getData(QAttachments.PERMANENT.get()).black());
        assertTrue(ClientHooks.renderFrame(0, 0, 0).drawnStrings().stream().anyMatch(t -> t.contains("cobblestone")));
        SettingsTab.showPage(0);
    }

    @Test
    void rankingTabAsksTheServerAndListsThePlayer() {
        CodexScreen.open(null, "ranking");
        // One frame and a tick come before the frame that is read; only that later frame is
        // expected to show the board.
        ClientHooks.renderFrame(0, 0, 0);
        Host.tick(1);
        List<String> text = ClientHooks.renderFrame(0, 0, 0).drawnStrings();
        // The board arrived: the first place is listed, and the player's own standing is named.
        assertTrue(text.contains("1."), text::toString);
        // The expected line is built from the client's stored board 0, so the check holds whatever
        // place and value the player has.
        var board = dev.zendera.quintessence.client.ClientProgress.ranking(0);
        assertTrue(text.contains(Component.translatable("quintessence.codex.my_place", board.myPlace(), board.myValue()).getString()),
                text::toString);
    }

    @Test
    void clickingASoulKindSelectsItOnTheServer() {
        CodexScreen.open(null, "souls");
        GuiGraphics g = ClientHooks.renderFrame(0, 0, 0);
        // Each kind's row shows its soul cost as "have / need".
        GuiGraphics.Text row = g.drawnText().stream().filter(t -> t.text().matches("\\d+ / \\d+")).findFirst()
                .orElseThrow(() -> new AssertionError(g.drawnStrings().toString()));
        // The click lands 20 px left of the cost text on the same row.
        ClientHooks.mouseClicked(row.x() - 20, row.y() + 2, 0);
        Host.tick(1);
        assertTrue(server.getData(QAttachments.SOULS.get()).selected().isPresent());
    }

    @Test
    void guideTopicPageReadsAsEnglishText() {
        GuideTab.show("controls", "");
        CodexScreen.open(null, "guide");
        List<String> text = ClientHooks.renderFrame(0, 0, 0).drawnStrings();
        String page = String.join(" ", text);
        // The exact English strings require English to be the active language.
        assertTrue(text.contains("Controls") && text.contains("Keys"), text::toString);
        assertTrue(page.contains("Cast with the cast key"), page);
        // No raw translation key may appear, from either key prefix.
        assertTrue(text.stream().noneMatch(t -> t.contains("guide.quintessence.") || t.contains("quintessence.guide.")), text::toString);
    }
}

/*
 * Drives the settings tab's cheat, pocket and Iron's Spellbooks pages for one player who joins
 * once before all tests. clickText clicks the last drawn copy of a label, and clickRun finds the
 * "run" text drawn on the same row as a label and clicks that. The cheat tests check game state
 * after each click, and the pocket test checks what a player without a pocket sees and what the
 * server answers to the door button. Values a test changes on the shared player or level are put
 * back in finally blocks so later tests start from the same world.
 */
package dev.zendera.quintessence.client.gui.codex;

import static dev.zendera.quintessence.client.ClientSupport.tr;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.zendera.quintessence.Host;
import dev.zendera.quintessence.core.QClientConfig;
import dev.zendera.quintessence.magic.PlayerSettings;
import dev.zendera.quintessence.magic.progress.Progression;
import dev.zendera.quintessence.registry.QAttachments;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.GameType;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.ClientHooks;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The settings tab's other pages: operator cheats, the pocket and Iron's Spellbooks. */
class SettingsPagesTest {
    /**
     * Joined once for the whole class; every test here reads and changes this one player.
     */
    private static ServerPlayer server;
    private static final Minecraft MC = Minecraft.getInstance();

    @BeforeAll
    static void join() {
        server = Host.player("SetPages");
        // One tick after joining so the player is in place before the first test.
        Host.tick(1);
    }

    @AfterEach
    void close() {
        // Runs after each test; closing the screen and going back to page 0 keeps one test's page
        // from showing up in the next.
        MC.setScreen(null);
        SettingsTab.showPage(0);
    }

    /** Clicks the drawn text as the player would; {@code dx} moves right of its start. */
    private static void clickText(String label, int dx) {
        GuiGraphics g = ClientHooks.renderFrame(0, 0, 0);
        // reduce keeps the last match, so when the same text is drawn more than once the copy
        // drawn latest is clicked; with no match, every drawn string is listed in the failure.
        GuiGraphics.Text t = g.drawnText().stream().filter(d -> d.text().equals(label)).reduce((a, b) -> b)
                .orElseThrow(() -> new AssertionError(label + " not in " + g.drawnStrings()));
        // dx pixels right of and 2 below the text's start, followed by a release and one tick for
        // the server.
        ClientHooks.mouseClicked(t.x() + dx, t.y() + 2, 0);
        ClientHooks.mouseReleased(t.x() + dx, t.y() + 2, 0);
        Host.tick(1);
    }

    /** Clicks the "run" button drawn on the row of this label. */
    private static void clickRun(String label) {
        GuiGraphics g = ClientHooks.renderFrame(0, 0, 0);
        GuiGraphics.Text row = g.drawnText().stream().filter(d -> d.text().equals(label)).findFirst()
                .orElseThrow(() -> new AssertionError(label + " not in " + g.drawnStrings()));
        // The run text is matched only on exactly the same y as the label's row; with none there,
        // the failure lists everything drawn.
        GuiGraphics.Text run = g.drawnText().stream().filter(d -> d.y() == row.y() && d.text().equals(tr("quintessence.cheat.run")))
                .findFirst().orElseThrow(() -> new AssertionError(g.drawnText().toString()));
        ClientHooks.mouseClicked(run.x() + 2, run.y() + 2, 0);
        ClientHooks.mouseReleased(run.x() + 2, run.y() + 2, 0);
        Host.tick(1);
    }

    @Test
    void cheatRowsRunTheirCommandsForAnOperator() {
        ServerLevel level = server.serverLevel();
        // Time, game mode and position are saved so the finally block can put them back for later
        // tests.
        long time = level.getDayTime();
        GameType mode = server.gameMode.getGameModeForPlayer();
        Vec3 at = server.position();
        try {
            SettingsTab.showPage(1);
            CodexScreen.open(null, "settings");
            int ap = Progression.of(server).ap();
            clickText(tr("quintessence.cheat.cat.magic"), 2);
            clickRun(tr("quintessence.cheat.ap"));
            // The AP row adds exactly 500 to the player's AP.
            assertEquals(ap + 500, Progression.of(server).ap());
            // The vanilla commands: game mode, instant health, time, weather and a typed teleport.
            server.setHealth(4);
            clickText(tr("quintessence.cheat.cat.player"), 2);
            clickRun(tr("quintessence.cheat.creative"));
            clickRun(tr("quintessence.cheat.heal"));
            assertEquals(GameType.CREATIVE, server.gameMode.getGameModeForPlayer());
            assertEquals(server.getMaxHealth(), server.getHealth());
            // Rain is started for 6000 ticks so the clear row has weather to end.
            level.setWeatherParameters(0, 6000, true, false);
            clickText(tr("quintessence.cheat.cat.world"), 2);
            clickRun(tr("quintessence.cheat.night"));
            clickRun(tr("quintessence.cheat.clear"));
            // Dividing by 1000 keeps the whole thousands, so 13 means the night row set the day
            // time within 13000 to 13999.
            assertEquals(13, level.getDayTime() / 1000);
            assertFalse(level.isRaining());
            clickText(tr("quintessence.cheat.cat.travel"), 2);
            // Clicking the hint text focuses the coordinates field; in "~ 70 12", x stays where it
            // is, y becomes 70 and z becomes 12.
            clickText(tr("quintessence.cheat.coords_hint"), 2);
            for (char c : "~ 70 12".toCharArray()) ClientHooks.charTyped(c, 0);
            ClientHooks.keyPressed(257, 0, 0);
            Host.tick(1);
            // A z of 12 lands at 12.5, the middle of the block, while x keeps its old value.
            assertEquals(new Vec3(at.x, 70, 12.5), server.position());
        } finally {
            // In finally, so a failed check still gives back the mode, time and position saved
            // above.
            server.setGameMode(mode);
            level.setDayTime(time);
            server.teleportTo(at.x, at.y, at.z);
        }
    }

    @Test
    void aPageSwitchClosesTheCoordinateField() {
        Vec3 at = server.position();
        try {
            SettingsTab.showPage(1);
            CodexScreen.open(null, "settings");
            clickText(tr("quintessence.cheat.cat.travel"), 2);
            clickText(tr("quintessence.cheat.coords"), 2);
            for (char c : "~ 70 12".toCharArray()) ClientHooks.charTyped(c, 0);
            // Clicking the settings tab label switches page, which is meant to close the field
            // that holds the typed coordinates.
            clickText(tr("quintessence.codex.tab.settings"), 2);
            ClientHooks.keyPressed(257, 0, 0);
            Host.tick(1);
            assertEquals(at, server.position());
        } finally {
            server.teleportTo(at.x, at.y, at.z);
        }
    }

    @Test
    void pocketPageShowsTheServersInfoAndTheDoorAsksThePocket() {
        SettingsTab.showPage(2);
        CodexScreen.open(null, "settings");
        Host.tick(1);
        // The expected text takes the server's pocket share as a rounded percent: a share of 0.25
        // gives 0.25 * 100.0 = 25, so "25%"; only the first 12 characters are compared.
        String noPocket = Component.translatable("quintessence.pocket.ui.no_pocket",
                Math.round(dev.zendera.quintessence.magic.pocket.Pockets.share(server.registryAccess()) * 100.0) + "%").getString();
        var text = ClientHooks.renderFrame(0, 0, 0).drawnStrings();
        // The drawn strings are joined with spaces before searching, so the check does not depend
        // on how the drawing splits the text into strings.
        assertTrue(String.join(" ", text).contains(noPocket.substring(0, 12)), text::toString);
        var door = MC.screen.children().stream().filter(w -> w instanceof net.minecraft.client.gui.components.Button b
                && b.getMessage().getString().startsWith(tr("quintessence.pocket.ui.door")))
                .map(w -> (net.minecraft.client.gui.components.Button) w).findFirst().orElseThrow();
        ClientHooks.mouseClicked(door.getX() + 4, door.getY() + 4, 0);
        ClientHooks.mouseReleased(door.getX() + 4, door.getY() + 4, 0);
        Host.tick(1);
        // Without a pocket the server refuses and the switch stays off.
        var overlay = MC.gui.overlayMessage();
        // The overlay must be a translatable component with the no_door key; any other kind of
        // content fails with a cast error.
        assertEquals("quintessence.pocket.no_door",
                ((net.minecraft.network.chat.contents.TranslatableContents) overlay.getContents()).getKey());
        assertTrue(!server.getData(QAttachments.SETTINGS.get()).get(PlayerSettings.Setting.POCKET_DOOR));
    }

    @Test
    void ironsPageFlipsTheServerUnifySwitchAndTheBarPreference() {
        // Both starting values are saved, one from the client config and one from the server-side
        // player setting.
        boolean hide = QClientConfig.get(QClientConfig.IRONS_HIDE_BAR_WHEN_MERGED);
        boolean unified = server.getData(QAttachments.SETTINGS.get()).get(PlayerSettings.Setting.IRONS_UNIFIED);
        try {
            // Page 4 holds both switches: the unify switch lives on the server player and the bar
            // switch in the client config.
            SettingsTab.showPage(4);
            CodexScreen.open(null, "settings");
            clickText(tr("quintessence.setting.irons_unified"), 2);
            clickText(tr("quintessence.setting.irons_hide_bar"), 2);
            assertEquals(!unified, server.getData(QAttachments.SETTINGS.get()).get(PlayerSettings.Setting.IRONS_UNIFIED));
            assertEquals(!hide, QClientConfig.get(QClientConfig.IRONS_HIDE_BAR_WHEN_MERGED));
        } finally {
            QClientConfig.IRONS_HIDE_BAR_WHEN_MERGED.set(hide);
        }
    }
}

/*
 * Drives the codex settings screen the way a player would, pressing buttons found by their
 * translated labels and clicking drawn text, then checks the server-side state that changed. The
 * pocket test fills and empties the owner's allow and deny lists through the name box, flips three
 * flags, steps the wall style and kicks a visitor. The magnet test buys the magnet card and then
 * switches it off and on from its page. Each test picks a page with SettingsTab.showPage before
 * opening the codex, and close puts the screen and page back after each test.
 */
package dev.zendera.quintessence.client.gui.codex;

import static dev.zendera.quintessence.client.ClientSupport.tr;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.zendera.quintessence.Host;
import dev.zendera.quintessence.magic.ClassCleanup;
import dev.zendera.quintessence.magic.permanent.Magnet;
import dev.zendera.quintessence.magic.pocket.Pocket;
import dev.zendera.quintessence.magic.pocket.Pockets;
import dev.zendera.quintessence.network.ProgressActionPayload;
import dev.zendera.quintessence.registry.QAttachments;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.client.ClientHooks;
import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;

/** The settings tab's pocket page (lists, flags, walls, kick) and the magnet page's switch. */
class PocketMagnetPagesTest {
    private static final Minecraft MC = Minecraft.getInstance();
    /**
     * Registered as a JUnit extension and built with "ZE_", the same prefix both test players'
     * names begin with here.
     */
    @RegisterExtension
    static final ClassCleanup VISIT = new ClassCleanup("ZE_");

    /**
     * Runs after each test: closing the screen and going back to page 0 keeps a page chosen here
     * from carrying into the next test that opens the codex.
     */
    @AfterEach
    void close() {
        MC.setScreen(null);
        SettingsTab.showPage(0);
    }

    /** Clicks the button whose label starts with the translation of {@code key}, near its left end. */
    private static void press(String key) {
        ClientHooks.renderFrame(0, 0, 0); // labels are written while drawing
        // Takes the first child Button whose label begins with the translated text, so a label
        // with more text after the translation still matches; if none matches, the test fails with
        // the key as its message.
        Button b = MC.screen.children().stream().filter(w -> w instanceof Button x
                        && x.getMessage().getString().startsWith(tr(key)))
                .map(w -> (Button) w).findFirst().orElseThrow(() -> new AssertionError(key));
        // The point 4 pixels right and 4 down from the button's corner stays inside the button
        // whatever its width.
        int x = b.getX() + 4;
        ClientHooks.mouseClicked(x, b.getY() + 4, 0);
        ClientHooks.mouseReleased(x, b.getY() + 4, 0);
        // Both a press and a release are sent, then one tick passes, so the server-side state can
        // be read straight after a press.
        Host.tick(1);
    }

    /**
     * The name is set directly on the first EditBox found, with no typing or focus, ready for an
     * add button.
     */
    private static void type(String name) {
        MC.screen.children().stream().filter(w -> w instanceof EditBox).map(w -> (EditBox) w)
                .findFirst().orElseThrow().setValue(name);
    }

    @Test
    void pocketPageListsFlagsWallsAndKick() {
        // The pocket dimension's level is created on the running server before any pocket is made
        // in it.
        Host.server().createLevel(ResourceKey.create(Registries.DIMENSION, Pockets.DIMENSION));
        ServerPlayer guest = Host.player("ZE_pocketguest");
        ServerPlayer owner = Host.player("ZE_pocketowner"); // joined last: the client is the owner's
        // Pockets.ensure gives an Optional; orElseThrow fails the test here if no pocket could be
        // made for the owner.
        Pocket pocket = Pockets.ensure(Host.server(), owner.getUUID()).orElseThrow();
        // The page is chosen before the screen opens, so the codex shows the pocket page at once.
        SettingsTab.showPage(2);
        CodexScreen.open(null, "settings");
        Host.tick(1);

        type(guest.getGameProfile().getName());
        press("quintessence.pocket.ui.add_allow");
        assertTrue(pocket.allows(guest.getUUID()));
        // The "x" at the end of the whitelist row removes the name.
        GuiGraphics g = ClientHooks.renderFrame(0, 0, 0);
        GuiGraphics.Text x = g.drawnText().stream().filter(t -> t.text().equals("x")).findFirst().orElseThrow();
        // The click lands 1 pixel right of and 2 below where the "x" was drawn, so it hits the
        // glyph; only a press is sent here.
        ClientHooks.mouseClicked(x.x() + 1, x.y() + 2, 0);
        Host.tick(1);
        assertFalse(pocket.allows(guest.getUUID()));
        type(guest.getGameProfile().getName());
        press("quintessence.pocket.ui.add_deny");
        assertTrue(pocket.denies(guest.getUUID()));

        // The starting values are saved so each check compares against its negation, whatever the
        // defaults are.
        boolean everyone = pocket.everyone(), team = pocket.team(), outside = pocket.seeOutside();
        int wall = pocket.wall().ordinal();
        press("quintessence.pocket.ui.everyone");
        press("quintessence.pocket.ui.team");
        press("quintessence.pocket.ui.outside");
        press("quintessence.pocket.ui.walls");
        assertEquals(!everyone, pocket.everyone());
        assertEquals(!team, pocket.team());
        assertEquals(!outside, pocket.seeOutside());
        // The walls button steps to the next of seven wall values and wraps: an ordinal of 6 would
        // become (6 + 1) % 7 = 0.
        assertEquals((wall + 1) % 7, pocket.wall().ordinal());

        // The page left the guest on the deny list, so the owner allows them again by command; the
        // guest then visits, leaving someone inside for the kick button to remove.
        Host.run(owner, "pocket allow " + guest.getGameProfile().getName());
        Host.run(guest, "quintessence pocket visit " + owner.getGameProfile().getName());
        assertTrue(Pockets.inside(Host.server(), owner.getUUID()).contains(guest));
        press("quintessence.pocket.ui.kick");
        assertFalse(Pockets.inside(Host.server(), owner.getUUID()).contains(guest));
    }

    @Test
    void magnetPageSwitchesTheMagnetOffAndOn() {
        ServerPlayer p = Host.player("ZE_magnet");
        // Grants 500 AP, then buys the magnet card with the same payload the client would send;
        // twenty ticks pass before the page opens so the purchase is in place.
        Host.run(p, "quintessence ap @s give 500");
        PacketDistributor.sendToServer(new ProgressActionPayload(ProgressActionPayload.BUY_CARD, Magnet.ID, 0));
        Host.tick(20);
        SettingsTab.showPage(3);
        CodexScreen.open(null, "settings");
        // On its label: no search box lies over this page.
        press("quintessence.permanent.arcane_magnet");
        // The first press puts Magnet.ID into the player's disabled set, and the second press
        // below takes it out again.
        assertTrue(p.getData(QAttachments.PERMANENT.get()).disabled().contains(Magnet.ID));
        Host.tick(1);
        press("quintessence.permanent.arcane_magnet");
        assertFalse(p.getData(QAttachments.PERMANENT.get()).disabled().contains(Magnet.ID));
    }
}

/*
 * Tests the codex pocket page's door button for a player whose pocket has a door. Casting the
 * pocket spell sets the door, and the client's copy of the POCKET_DOOR setting then reads true.
 * Two clicks switch the setting off and back on, and the test checks the server value after each
 * click, the order of the two door messages and that switching on cost mana.
 */
package dev.zendera.quintessence.client.gui.codex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.zendera.quintessence.Host;
import dev.zendera.quintessence.magic.MagicSupport;
import dev.zendera.quintessence.magic.PlayerSettings;
import dev.zendera.quintessence.magic.pocket.Pockets;
import dev.zendera.quintessence.registry.QAttachments;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.Button;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.client.ClientHooks;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The codex pocket page's door switch for a player who owns a pocket with a door. */
class PocketPageDoorTest {
    private static final Minecraft MC = Minecraft.getInstance();

    /**
     * Runs after each test so no screen or chosen page is left for the next one.
     */
    @AfterEach
    void close() {
        MC.setScreen(null);
        SettingsTab.showPage(0);
    }

    /**
     * Finds the first button whose label starts with the translated door text, presses and
     * releases 4 pixels inside its corner, then ticks once so the server has acted before the
     * caller checks.
     */
    private static void clickDoor() {
        ClientHooks.renderFrame(0, 0, 0); // the label is written while drawing
        String label = Component.translatable("quintessence.pocket.ui.door").getString();
        Button door = MC.screen.children().stream().filter(w -> w instanceof Button b
                        && b.getMessage().getString().startsWith(label))
                .map(w -> (Button) w).findFirst().orElseThrow();
        ClientHooks.mouseClicked(door.getX() + 4, door.getY() + 4, 0);
        ClientHooks.mouseReleased(door.getX() + 4, door.getY() + 4, 0);
        Host.tick(1);
    }

    @Test
    void doorButtonSwitchesTheOwnedPocketsDoorOffAndOn() {
        Host.server().createLevel(ResourceKey.create(Registries.DIMENSION, Pockets.DIMENSION));
        ServerPlayer p = Host.player("PocketPage");
        // A floor is laid, and the player is placed beside it facing it and looking 35 degrees
        // down, so the pocket cast below has a surface to aim at.
        MagicSupport.floor(p.serverLevel(), 68_300, 64, 68_000, 6);
        p.teleportTo(68_300.5, 64, 67_997.5);
        p.setYRot(0);
        p.setXRot(35);
        MagicSupport.caster(p, "quintessence:pocket");
        // The cast's messages must include door_set, which shows the pocket now has a door before
        // the page is opened.
        assertTrue(MagicSupport.cast(p).contains("quintessence.pocket.door_set"));
        Host.tick(1);
        // Read from the client's player, so it checks that the setting reached the client within
        // one tick.
        assertTrue(MC.player.getData(QAttachments.SETTINGS.get()).get(PlayerSettings.Setting.POCKET_DOOR));

        SettingsTab.showPage(2);
        CodexScreen.open(null, "settings");
        Host.tick(1);
        // The message count before the clicks, so only messages sent because of the two clicks are
        // compared below.
        int from = p.receivedMessages().size();
        clickDoor();
        assertFalse(p.getData(QAttachments.SETTINGS.get()).get(PlayerSettings.Setting.POCKET_DOOR));
        // Mana is read after switching off and before switching on, so the drop checked at the end
        // comes from switching on.
        float mana = MagicSupport.mana(p);
        clickDoor();
        assertTrue(p.getData(QAttachments.SETTINGS.get()).get(PlayerSettings.Setting.POCKET_DOOR));
        assertEquals(List.of("quintessence.pocket.door_off", "quintessence.pocket.door_on"), MagicSupport.keys(p, from)
                .stream().filter(k -> k.startsWith("quintessence.pocket.door")).toList());
        // Switching the door on is paid in mana.
        assertTrue(MagicSupport.mana(p) < mana);
    }
}

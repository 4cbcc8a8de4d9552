/*
 * Tests four client features against the live server: the duel screen's challenge, accept and
 * forfeit buttons; the inventory's pocket and duel buttons; the potential orb's tooltip and
 * floating point gain; and the spell wheel's right-click self-cast. Buttons are found either by
 * their label's translation key or by widget class, and pressed with the client click helper. The
 * server-side state is then checked. The class cleanup extension is built with the prefix ZE_,
 * which every player name here starts with.
 */
package dev.zendera.quintessence.client.gui;

import static dev.zendera.quintessence.client.ClientSupport.click;
import static dev.zendera.quintessence.magic.ThrallAndCastSupport.key;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.zendera.quintessence.Host;
import dev.zendera.quintessence.magic.MagicSupport;
import dev.zendera.quintessence.magic.ClassCleanup;
import dev.zendera.quintessence.magic.world.Duels;
import dev.zendera.quintessence.registry.QAttachments;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.player.RemotePlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.client.ClientHooks;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;

/** The duel screen's buttons, the inventory's duel and pocket buttons, the potential orb and the wheel's self-cast. */
class DuelOrbWheelTest {
    private static final Minecraft MC = Minecraft.getInstance();
    @RegisterExtension
    static final ClassCleanup VISIT = new ClassCleanup("ZE_");

    /**
     * Runs after each test so no screen carries over into the next one.
     */
    @AfterEach
    void close() {
        MC.setScreen(null);
    }

    /**
     * All children of the open screen whose label's translation key equals key, in screen order.
     */
    private static List<AbstractWidget> widgets(String key) {
        return MC.screen.children().stream().filter(w -> w instanceof AbstractWidget a && key.equals(key(a.getMessage())))
                .map(w -> (AbstractWidget) w).toList();
    }

    /**
     * First child of the open screen of the given class; throws if there is none.
     */
    private static <T> T button(Class<T> type) {
        return MC.screen.children().stream().filter(type::isInstance).map(type::cast).findFirst().orElseThrow();
    }

    @Test
    void duelScreenChallengesANearbyPlayerAcceptsAndForfeits() {
        ServerPlayer rival = Host.player("ZE_rival");
        rival.teleportTo(357_002.5, 64, 57_000.5);
        ServerPlayer me = Host.player("ZE_duelist"); // joined last: the client is this player's
        me.teleportTo(357_000.5, 64, 57_000.5);
        // The rival, as the client's world shows a player it tracks, next to the client's player.
        RemotePlayer seen = new RemotePlayer(MC.level, rival.getGameProfile());
        seen.moveTo(MC.player.getX() + 2, MC.player.getY(), MC.player.getZ(), 0, 0);
        MC.level.addEntity(seen);
        try {
            MC.setScreen(new DuelScreen());
            // Message count before the click, so the new message is read at exactly that index.
            int told = rival.receivedMessages().size();
            click(widgets("quintessence.duel.challenge").get(0));
            // Challenging must close the screen and send the rival an invite message.
            assertNull(MC.screen);
            assertEquals("quintessence.duel.invited", MagicSupport.key(rival.receivedMessages().get(told)));

            // An invite between the two is made on the server, so the reopened screen offers an
            // accept button.
            Duels.invite(rival, me);
            MC.setScreen(new DuelScreen());
            click(widgets("quintessence.duel.accept_button").get(0));
            assertTrue(Duels.inDuel(me.getUUID()));
            click(widgets("quintessence.duel.forfeit").get(0));
            assertFalse(Duels.inDuel(me.getUUID()));
        } finally {
            seen.discard();
        }
    }

    @Test
    void inventoryDuelButtonOpensTheDuelScreenAndPocketButtonAsksForTheDoor() {
        ServerPlayer p = Host.player("ZE_invbuttons");
        MC.setScreen(new InventoryScreen(MC.player));
        click(button(InventoryButtons.PocketToggle.class));
        // Without a pocket the server refuses the door, which shows the switch reached it.
        assertEquals("quintessence.pocket.no_door", key(MC.gui.overlayMessage()));
        // After the refusal, the pocket door setting must still be off.
        assertFalse(p.getData(QAttachments.SETTINGS.get()).get(dev.zendera.quintessence.magic.PlayerSettings.Setting.POCKET_DOOR));
        click(button(InventoryButtons.DuelButton.class));
        assertInstanceOf(DuelScreen.class, MC.screen);
    }

    @Test
    void potentialOrbShowsItsTooltipOverTheInventoryAndFloatsGainedPoints() {
        ServerPlayer p = Host.player("ZE_orb");
        Host.run(p, "quintessence path set @s natural");
        Host.tick(1);
        MC.tick(); // the orb's baseline
        MC.setScreen(new InventoryScreen(MC.player));
        var s = MC.screen;
        List<String> away = ClientHooks.renderFrame(0, 0, 0).drawnStrings();
        // The second frame puts the mouse 4 pixels inside the orb's top-left corner, so only that
        // frame should draw the stage tooltip.
        List<String> over = ClientHooks.renderFrame(PotentialOrb.left(s.width) + 4, PotentialOrb.top(s.height) + 4, 0).drawnStrings();
        // Expected tooltip: stage 0 of the natural path.
        String stage = Component.translatable("quintessence.orb.stage", 0,
                Component.translatable("quintessence.stage.natural.0")).getString();
        assertFalse(away.contains(stage));
        assertTrue(over.contains(stage), over::toString);
        MC.setScreen(null);

        // Points are read from the client's own copy of the path data, which the server and client
        // ticks below must update.
        int before = MC.player.getData(QAttachments.PATHS.get()).points(dev.zendera.quintessence.magic.path.ManaPath.NATURAL);
        Host.run(p, "quintessence path points @s 7");
        Host.tick(1);
        MC.tick();
        int gain = MC.player.getData(QAttachments.PATHS.get()).points(dev.zendera.quintessence.magic.path.ManaPath.NATURAL) - before;
        assertTrue(gain > 0);
        // The floating text is a plus sign, the gain and PP; for example, a gain of 7 draws "+7
        // PP".
        assertTrue(ClientHooks.renderFrame(0, 0, 0).drawnStrings().contains("+" + gain + " PP"));
    }

    @Test
    void wheelRightClickSelectsTheSlotAndCastsItOnSelf() {
        ServerPlayer p = Host.player("ZE_wheel");
        // The player casts with bolt, and then mend is unlocked and inscribed into slot 1.
        MagicSupport.caster(p, "quintessence:bolt");
        Host.run(p, "quintessence unlock @s spell quintessence:mend");
        Host.run(p, "quintessence inscribe 1 quintessence:mend");
        Host.tick(1);
        int before = p.getData(QAttachments.GRIMOIRE.get()).selected();
        float mana = MagicSupport.mana(p);
        MC.setScreen(new SpellWheelScreen());
        // One scroll step followed by a right click (button 1). The checks below need the
        // selection to change and mana to drop.
        ClientHooks.mouseScrolled(0, 0, 0, -1);
        ClientHooks.mouseClicked(0, 0, 1);
        // One server tick lets the cast resolve before the selection and mana are read.
        Host.tick(1);
        assertNull(MC.screen);
        assertFalse(before == p.getData(QAttachments.GRIMOIRE.get()).selected());
        assertTrue(MagicSupport.mana(p) < mana, "no cast was paid for");
    }
}

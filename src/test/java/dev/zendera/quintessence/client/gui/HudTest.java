/*
 * Drives the client HUD through one shared test player and checks what each layer draws. It reads
 * the rendered text through frame() and counts drawn items through ClientHooks.renderFrame.
 * Server-side state is changed by commands, packets or setData, and ticks let it reach the client
 * player before drawing. Most tests flip one QClientConfig switch and assert that the layer
 * appears or vanishes. They restore the switch in a finally block so later tests in the same
 * client see the usual value.
 */
package dev.zendera.quintessence.client.gui;

import static dev.zendera.quintessence.client.ClientSupport.frame;
import static dev.zendera.quintessence.client.ClientSupport.tr;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.zendera.quintessence.Host;
import dev.zendera.quintessence.core.QClientConfig;
import dev.zendera.quintessence.core.Quintessence;
import dev.zendera.quintessence.network.DiscoveryPayload;
import dev.zendera.quintessence.network.VigilPayload;
import dev.zendera.quintessence.registry.QAttachments;

import dev.zendera.quintessence.magic.spells.CastState;
import dev.zendera.quintessence.magic.spells.SpellDef;

import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.client.ClientHooks;
import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** HUD layers and overlays drawn over the game. */
class HudTest {
    /**
     * Created once for the class; packets and attachment writes target this player, and MC.player
     * is its client-side counterpart.
     */
    private static ServerPlayer server;
    private static final Minecraft MC = Minecraft.getInstance();

    @BeforeAll
    static void join() {
        server = Host.player("Hud");
        // Closes any open screen so the HUD layers are drawn rather than hidden behind a GUI.
        MC.setScreen(null);
    }

    @Test
    void manaRowShowsTheSyncedPoolAsNumbersWhenAsked() {
        // Twenty ticks let the mana attachment sync from server to client before the pool is read.
        Host.tick(20);
        var pool = MC.player.getData(QAttachments.MANA.get());
        // Both values are truncated to whole numbers, so a pool of 37.6 out of 100 is expected as
        // "37/100"; the drawn text must match this format exactly.
        String numbers = (int) pool.mana() + "/" + (int) pool.max();
        assertTrue(pool.max() > 0);
        // The numbers must not show while MANA_NUMBERS is off, the state the finally block returns
        // it to.
        assertFalse(frame().contains(numbers));
        QClientConfig.MANA_NUMBERS.set(true);
        try {
            assertTrue(frame().contains(numbers), frame()::toString);
        } finally {
            QClientConfig.MANA_NUMBERS.set(false);
        }
    }

    @Test
    void keyHintsShowUntilTheCastsAreUsedUp() {
        // Saves the remaining hint count so the player's own value is restored afterwards.
        int left = QClientConfig.get(QClientConfig.KEY_HINTS_LEFT);
        try {
            QClientConfig.KEY_HINTS_LEFT.set(1);
            assertTrue(frame().contains(tr("quintessence.keyhint.codex")), frame()::toString);
            // One cast spends the single remaining hint, so the counter drops from 1 to 0 and the
            // codex hint stops drawing.
            KeyHints.casted();
            assertEquals(0, QClientConfig.get(QClientConfig.KEY_HINTS_LEFT));
            assertFalse(frame().contains(tr("quintessence.keyhint.codex")));
            // A further cast at zero must leave the counter at zero rather than take it below.
            KeyHints.casted();
            assertEquals(0, QClientConfig.get(QClientConfig.KEY_HINTS_LEFT));
        } finally {
            QClientConfig.KEY_HINTS_LEFT.set(left);
        }
    }

    @Test
    void reactionFeedCountsRepeatsAndObeysItsSwitch() {
        // Two identical entries collapse into one line with a repeat count, drawn as "Steam x2".
        ReactionFeed.add(Component.literal("Steam"), 0xFFFFFF);
        ReactionFeed.add(Component.literal("Steam"), 0xFFFFFF);
        assertTrue(frame().contains("Steam x2"));
        QClientConfig.REACTION_FEED.set(false);
        try {
            ReactionFeed.add(Component.literal("Frost"), 0xFFFFFF);
            // With the feed off, neither the earlier entry nor the newly added one is drawn.
            assertFalse(frame().stream().anyMatch(s -> s.startsWith("Steam") || s.startsWith("Frost")));
        } finally {
            QClientConfig.REACTION_FEED.set(true);
        }
        // Turning the feed back on does not bring Frost back, so entries added while it was off
        // are dropped rather than held.
        assertFalse(frame().stream().anyMatch(s -> s.startsWith("Frost")));
    }

    @Test
    void vigilBarFollowsItsPackets() {
        // A value of 0.4 turns the bar on, and a negative value such as -1 turns it off again.
        PacketDistributor.sendToPlayer(server, new VigilPayload(0.4f));
        assertTrue(VigilBar.active());
        PacketDistributor.sendToPlayer(server, new VigilPayload(-1f));
        assertFalse(VigilBar.active());
    }

    @Test
    void discoveryMakesAToastUnlessToastsAreOff() {
        // Clearing the toast queue first means the single toast counted below comes from this
        // discovery alone.
        MC.getToasts().clear();
        PacketDistributor.sendToPlayer(server, new DiscoveryPayload(DiscoveryPayload.SPELL, Quintessence.id("fire_bolt")));
        assertEquals(1, MC.getToasts().toasts().size());
        assertTrue(frame().contains(tr("quintessence.toast.spell")), frame()::toString);
        // The hint names the key the codex mapping is bound to.
        assertTrue(frame().contains(tr("quintessence.toast.open", "K")), frame()::toString);
        // With toasts off, a second discovery must leave the queue at one toast.
        QClientConfig.DISCOVERY_TOASTS.set(false);
        try {
            PacketDistributor.sendToPlayer(server, new DiscoveryPayload(DiscoveryPayload.RUNE, Quintessence.id("empower")));
            assertEquals(1, MC.getToasts().toasts().size());
        } finally {
            QClientConfig.DISCOVERY_TOASTS.set(true);
        }
    }

    @Test
    void spellStripShowsEverySlotOnceTwoAreFilled() {
        // Two inscribed slots meet the strip's threshold; one tick syncs the grimoire to the
        // client before drawing.
        Host.run(server, "quintessence inscribe 0 quintessence:bolt");
        Host.run(server, "quintessence inscribe 1 quintessence:burst");
        Host.tick(1);
        // Counts item draws with the strip shown; turning the strip off must remove at least one
        // item for each of the two filled slots.
        int withStrip = ClientHooks.renderFrame(0, 0, 0f).drawnItems().size();
        QClientConfig.SPELL_STRIP.set(false);
        try {
            assertTrue(withStrip - ClientHooks.renderFrame(0, 0, 0f).drawnItems().size() >= 2);
        } finally {
            QClientConfig.SPELL_STRIP.set(true);
        }
    }

    @Test
    void castBarShowsChargeThenReady() {
        Host.run(server, "quintessence inscribe 0 quintessence:bolt");
        // The cast start is taken from server game time so the charge is measured from this tick.
        long now = server.level().getGameTime();
        try {
            // A charged cast that starts this tick draws its progress as 0%.
            server.setData(QAttachments.CAST.get(), new CastState(Optional.of(Quintessence.id("bolt")), 0, now,
                    0xFF8800, SpellDef.CastType.CHARGED, 1f));
            assertTrue(frame().contains("0%"), frame()::toString);
            // Moving the start 2000 ticks back puts the charge far past full, so the bar shows the
            // ready label instead of a percentage.
            server.setData(QAttachments.CAST.get(), new CastState(Optional.of(Quintessence.id("bolt")), 0, now - 2000,
                    0xFF8800, SpellDef.CastType.CHARGED, 1f));
            assertTrue(frame().contains(tr("quintessence.castbar.ready")), frame()::toString);
            QClientConfig.CAST_BAR.set(false);
            assertFalse(frame().contains(tr("quintessence.castbar.ready")));
        } finally {
            QClientConfig.CAST_BAR.set(true);
            // Returns the cast state to idle so later tests start with no active cast.
            server.setData(QAttachments.CAST.get(), CastState.IDLE);
        }
    }

    @Test
    void centredLevelReplacesTheVanillaNumberWhenSet() {
        // Both the config switch and the player's real level are saved and restored in finally.
        boolean centre = QClientConfig.get(QClientConfig.CENTER_LEVEL);
        int level = MC.player.experienceLevel;
        try {
            // The level as the game syncs it to the client.
            MC.player.experienceLevel = 37;
            QClientConfig.CENTER_LEVEL.set(true);
            assertTrue(frame().contains("37"));
            QClientConfig.CENTER_LEVEL.set(false);
            // With the switch off, "37" must not be among the drawn strings, so only the centred
            // layer draws the level as text.
            assertFalse(frame().contains("37"));
        } finally {
            QClientConfig.CENTER_LEVEL.set(centre);
            MC.player.experienceLevel = level;
        }
    }
}

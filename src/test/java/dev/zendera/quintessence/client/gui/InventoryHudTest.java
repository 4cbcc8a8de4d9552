/*
 * Checks the HUD's selected-spell slot and the extra widgets the inventory screen gains, using one
 * shared test player. Server data is changed directly or through commands and packets, and ticks
 * carry it to the client. Clicks go through ClientHooks at widget coordinates, so the screen
 * handles them as real mouse input. Widgets are found by class simple name or by their translated
 * message, and the AfterEach hook leaves no screen open between tests.
 */
package dev.zendera.quintessence.client.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.zendera.quintessence.Host;
import dev.zendera.quintessence.client.ClientSpells;
import dev.zendera.quintessence.core.Quintessence;
import dev.zendera.quintessence.magic.PlayerSettings;
import dev.zendera.quintessence.magic.permanent.PermanentSpells;
import dev.zendera.quintessence.magic.spells.Cooldowns;
import dev.zendera.quintessence.registry.QAttachments;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.client.ClientHooks;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The selected-spell slot on the HUD, and the inventory's permanent-spell strip and quick toggles. */
class InventoryHudTest {
    /**
     * Created once for the class; its client counterpart is MC.player.
     */
    private static ServerPlayer server;
    private static final Minecraft MC = Minecraft.getInstance();

    @BeforeAll
    static void join() {
        server = Host.player("InvHud");
        Host.tick(1);
    }

    @AfterEach
    void close() {
        MC.setScreen(null);
    }

    /**
     * Presses and releases the left button at an offset from the widget's top-left corner. It then
     * ticks once so any packet the click sent is handled by the server before the caller reads
     * server data.
     */
    private static void click(AbstractWidget w, int dx, int dy) {
        ClientHooks.mouseClicked(w.getX() + dx, w.getY() + dy, 0);
        ClientHooks.mouseReleased(w.getX() + dx, w.getY() + dy, 0);
        Host.tick(1);
    }

    /**
     * Takes the first child of the open screen whose class has this simple name, and fails with
     * that name when there is none.
     */
    private static AbstractWidget button(String simpleName) {
        return MC.screen.children().stream().filter(w -> w.getClass().getSimpleName().equals(simpleName))
                .map(w -> (AbstractWidget) w).findFirst().orElseThrow(() -> new AssertionError(simpleName));
    }

    @Test
    void spellSlotShowsTheSelectedSpellAndItsCooldownSeconds() {
        Host.run(server, "quintessence inscribe 0 quintessence:bolt");
        var grimoire = server.getData(QAttachments.GRIMOIRE.get());
        // The selection is changed on the fetched grimoire and written back with setData so the
        // change syncs to the client.
        grimoire.select(0);
        server.setData(QAttachments.GRIMOIRE.get(), grimoire);
        Host.tick(1);
        // The expected icon comes from the client's own view of slot 0, read after the tick.
        ItemStack icon = ClientSpells.view(MC.player, 0).icon();
        assertTrue(ClientHooks.renderFrame(0, 0, 0).drawnItems().stream()
                .anyMatch(s -> ItemStack.isSameItemSameComponents(s, icon)));
        Cooldowns cd = new Cooldowns();
        // A 200-tick cooldown shows as whole seconds: 200 / 20 = 10, hence the "10" expected among
        // the drawn strings.
        cd.start(Quintessence.id("bolt"), server.level().getGameTime(), 200);
        server.setData(QAttachments.COOLDOWNS.get(), cd);
        try {
            assertTrue(ClientHooks.renderFrame(0, 0, 0).drawnStrings().contains("10"));
            // With the GUI hidden, the cooldown text must not be drawn either.
            MC.options.hideGui = true;
            assertFalse(ClientHooks.renderFrame(0, 0, 0).drawnStrings().contains("10"));
        } finally {
            MC.options.hideGui = false;
            // An empty Cooldowns replaces the bolt cooldown so it does not carry into other tests.
            server.setData(QAttachments.COOLDOWNS.get(), new Cooldowns());
        }
    }

    @Test
    void permanentStripCornerSwitchesTheSpellOffAndOn() {
        // Buy the Arcane Magnet card, as the perk tree does.
        Host.run(server, "quintessence ap @s give 500");
        net.neoforged.neoforge.network.PacketDistributor.sendToServer(
                new dev.zendera.quintessence.network.ProgressActionPayload(dev.zendera.quintessence.network.ProgressActionPayload.BUY_CARD, PermanentSpells.ARCANE_MAGNET, 0));
        // Twenty ticks let the server apply the purchase and sync the permanent spells back to the
        // client.
        Host.tick(20);
        var shown = PermanentSpells.shown(MC.player);
        assertFalse(shown.isEmpty());
        MC.setScreen(new InventoryScreen(MC.player));
        // One render after opening lays out the permanent-spell strip, so its icons exist among
        // the screen's children.
        ClientHooks.renderFrame(0, 0, 0);
        // The icon is matched by its message, the translated name built from the path of the first
        // shown permanent spell.
        AbstractWidget icon = MC.screen.children().stream().filter(w -> w instanceof AbstractWidget a
                && a.getMessage().getString().equals(net.minecraft.network.chat.Component.translatable(
                        "quintessence.permanent." + shown.get(0).path()).getString()))
                .map(w -> (AbstractWidget) w).findFirst().orElseThrow();
        var id = shown.get(0).id();
        // A click two pixels inside the icon's top-right corner hits the toggle; the first click
        // adds the spell to the server's disabled set and the second removes it.
        click(icon, icon.getWidth() - 2, 2);
        assertTrue(server.getData(QAttachments.PERMANENT.get()).disabled().contains(id));
        click(icon, icon.getWidth() - 2, 2);
        assertFalse(server.getData(QAttachments.PERMANENT.get()).disabled().contains(id));
    }

    @Test
    void quickTogglesFlipThePactAndCycleTheFamiliar() {
        MC.setScreen(new InventoryScreen(MC.player));
        var s = server.getData(QAttachments.SETTINGS.get());
        // The test starts from whatever pact state the player has and asserts a flip, not a fixed
        // value.
        boolean pact = s.get(PlayerSettings.Setting.BLOOD_PACT);
        click(button("PactToggle"), 4, 4);
        s = server.getData(QAttachments.SETTINGS.get());
        assertEquals(!pact, s.get(PlayerSettings.Setting.BLOOD_PACT));

        // on -> Dante -> Maciej -> Michael -> Furras -> off -> on. Each press sends five settings, so
        // presses come at a player's pace, within the server's intent rate.
        var order = new PlayerSettings.Setting[] {PlayerSettings.Setting.DANTE, PlayerSettings.Setting.MACIEJ,
                PlayerSettings.Setting.MICHAEL, PlayerSettings.Setting.FURRAS};
        AbstractWidget familiar = button("FamiliarToggle");
        Runnable press = () -> {
            try {
                // Runnable cannot throw a checked exception, so an interrupt is rethrown as an
                // AssertionError and fails the test.
                Thread.sleep(300);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            click(familiar, 4, 4);
        };
        // Each press moves to the next of the four named familiars: FAMILIAR stays on and only the
        // picked one of the four is set.
        for (var pick : order) {
            press.run();
            s = server.getData(QAttachments.SETTINGS.get());
            assertTrue(s.get(PlayerSettings.Setting.FAMILIAR));
            for (var o : order) assertEquals(o == pick, s.get(o), pick + " " + o);
        }
        // After the last named familiar, one press turns the familiar off and the next turns it on
        // with none of the four chosen.
        press.run();
        assertFalse(server.getData(QAttachments.SETTINGS.get()).get(PlayerSettings.Setting.FAMILIAR));
        press.run();
        s = server.getData(QAttachments.SETTINGS.get());
        assertTrue(s.get(PlayerSettings.Setting.FAMILIAR));
        for (var o : order) assertFalse(s.get(o));
    }
}

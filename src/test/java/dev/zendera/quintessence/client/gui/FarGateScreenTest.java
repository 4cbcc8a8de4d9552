/*
 * Opens the Far Gate charge screen by starting a Far Gate for a player. The test fills the three
 * coordinate boxes with Y left blank, checks the drawn cost line, saves a place named Camp, and
 * then cancels. The blank Y is saved as 71, the height the player stands at. Cancelling must close
 * the screen. A later onClose must not add a second cancelled message, and no screen may reappear
 * over the next client ticks.
 */
package dev.zendera.quintessence.client.gui;

import static dev.zendera.quintessence.client.ClientSupport.click;
import static dev.zendera.quintessence.magic.ThrallAndCastSupport.key;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.zendera.quintessence.Host;
import dev.zendera.quintessence.client.ClientSupport;
import dev.zendera.quintessence.core.Quintessence;
import dev.zendera.quintessence.magic.ThrallAndCastSupport;
import dev.zendera.quintessence.magic.gate.FarGate;
import dev.zendera.quintessence.magic.gate.FarPlaces;
import dev.zendera.quintessence.registry.QAttachments;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.client.ClientHooks;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

/** The Far Gate charge screen: the cost line, saving a place with a blank Y, then cancelling once. */
class FarGateScreenTest {
    private static final Minecraft MC = Minecraft.getInstance();

    /**
     * First child of the open screen whose label's translation key equals key; throws if there is
     * none.
     */
    private static AbstractWidget widget(String key) {
        return MC.screen.children().stream().filter(w -> w instanceof AbstractWidget a && key.equals(key(a.getMessage())))
                .map(w -> (AbstractWidget) w).findFirst().orElseThrow();
    }

    @Test
    void blankYSavesAtGroundAndClosingCancelsOnce() {
        ServerPlayer p = Host.player("FarGate");
        p.moveTo(7600.5, 71, 7600.5, 0, 0);
        MC.setScreen(null);
        // The wheel key, held as the screen opens and let go over it, is not left down.
        ClientHooks.mouseClicked(0, 0, GLFW.GLFW_MOUSE_BUTTON_MIDDLE);
        FarGate.begin(p, 0, Quintessence.id("far_gate"));
        FarGateScreen s = assertInstanceOf(FarGateScreen.class, MC.screen);
        ClientHooks.mouseReleased(0, 0, GLFW.GLFW_MOUSE_BUTTON_MIDDLE);
        // The coordinate boxes are the edit boxes with an empty message key, taken in screen order
        // as X, Y and Z.
        List<EditBox> coords = s.children().stream().filter(w -> w instanceof EditBox e && key(e.getMessage()).isEmpty())
                .map(w -> (EditBox) w).toList();
        coords.get(0).setValue("7650");
        coords.get(1).setValue("");
        coords.get(2).setValue("7610");
        // From the caster's block 7600, 7600 to 7650.5, 7610.5: 51.6 blocks.
        List<String> drawn = ClientSupport.frame();
        // The line shows the 51.6-block distance rounded to 52.
        assertTrue(drawn.contains("Cost 23 mana (you have 0, 52 blocks away)"), drawn.toString());
        ((EditBox) widget("quintessence.fargate.ui.name")).setValue("Camp");
        click(widget("quintessence.fargate.ui.save"));
        FarPlaces.Place camp = p.getData(QAttachments.FAR_PLACES.get()).places().get(0);
        assertEquals(7650, camp.pos().getX());
        assertEquals(71, camp.pos().getY());

        // Message count before cancelling, so only messages sent afterwards are compared.
        int told = p.receivedMessages().size();
        click(widget("quintessence.fargate.ui.cancel"));
        assertNull(MC.screen);
        // A second close after the cancel button, so the check below can show it does not cancel
        // again.
        s.onClose();
        Host.tick(1);
        List<String> keys = p.receivedMessages().subList(told, p.receivedMessages().size()).stream().map(ThrallAndCastSupport::key).toList();
        assertEquals(List.of("quintessence.fargate.cancelled"), keys);
        // Five client ticks must pass with no screen coming back.
        for (int i = 0; i < 5; i++) {
            MC.tick();
            assertNull(MC.screen);
        }
    }
}

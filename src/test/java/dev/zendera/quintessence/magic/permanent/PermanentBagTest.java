/*
 * Makes a player know and cast the dimensional bag, which turns the permanent spell on. Payloads
 * sent from the client then reopen the bag's chest menu and switch the spell off, and each step is
 * checked on the server player.
 */
package dev.zendera.quintessence.magic.permanent;

import static org.junit.jupiter.api.Assertions.*;

import dev.zendera.quintessence.Host;
import dev.zendera.quintessence.magic.MagicSupport;
import dev.zendera.quintessence.network.PermanentOpenPayload;
import dev.zendera.quintessence.network.PermanentPayload;

import net.minecraft.world.inventory.ChestMenu;
import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.Test;

/** The bag as a permanent spell: known and cast, it opens from the strip and is switched off by payload. */
class PermanentBagTest {
    @Test
    void bagOpensFromTheStripAndSwitchesOff() {
        var p = Host.player("TPermanentBag");
        MagicSupport.caster(p, "quintessence:dimensional_bag");
        // Casting turns the bag on; its menu is closed next so the open payload's menu can be told
        // apart.
        MagicSupport.cast(p);
        assertTrue(PermanentSpells.active(p, PermanentSpells.DIMENSIONAL_BAG));
        p.closeContainer();
        // The open payload, as sent from the strip, must give a chest menu.
        PacketDistributor.sendToServer(new PermanentOpenPayload(PermanentSpells.DIMENSIONAL_BAG));
        assertInstanceOf(ChestMenu.class, p.containerMenu);
        p.closeContainer();
        // A false flag for the same spell switches it off.
        PacketDistributor.sendToServer(new PermanentPayload(PermanentSpells.DIMENSIONAL_BAG, false));
        assertFalse(PermanentSpells.active(p, PermanentSpells.DIMENSIONAL_BAG));
    }
}

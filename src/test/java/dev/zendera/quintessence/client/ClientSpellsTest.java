/*
 * Checks the client-side slot views the wheel and HUD use. An inscribed slot must carry its spell
 * and a spell or proc name, and the first empty slot must carry the empty-wheel name. A name
 * lookup for an id with no translation falls back to the id's path.
 */
package dev.zendera.quintessence.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.zendera.quintessence.Host;
import dev.zendera.quintessence.core.Quintessence;
import dev.zendera.quintessence.registry.QAttachments;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.Test;

/** The client's view of the grimoire slots, as the wheel and HUD draw them. */
class ClientSpellsTest {

    /**
     * Throws a ClassCastException if the name is not a translatable component, which fails the
     * test.
     */
    private static String key(net.minecraft.network.chat.Component c) {
        return ((TranslatableContents) c.getContents()).getKey();
    }

    @Test
    void slotViewsNameEmptyAndInscribedSlots() {
        ServerPlayer p = Host.player("Spells");
        Host.run(p, "quintessence inscribe 2 quintessence:bolt");
        // One server tick lets the grimoire change sync to the client's player.
        Host.tick(1);
        var me = Minecraft.getInstance().player;
        ClientSpells.SlotView bolt = ClientSpells.view(me, 2);
        assertFalse(bolt.empty());
        assertEquals(Quintessence.id("bolt"), bolt.spell().get().id());
        assertTrue(key(bolt.name()).equals("spell.quintessence.bolt") || key(bolt.name()).startsWith("quintessence.proc."),
                key(bolt.name()));
        var grimoire = me.getData(QAttachments.GRIMOIRE.get());
        int empty = 0;
        while (grimoire.get(empty).isPresent()) empty++;
        ClientSpells.SlotView none = ClientSpells.view(me, empty);
        assertTrue(none.empty());
        assertEquals("quintessence.wheel.empty", key(none.name()));
        // Untranslated registry names fall back to the bare path.
        assertEquals("no_such", ClientSpells.name("spell", Quintessence.id("no_such")).getString());
    }
}

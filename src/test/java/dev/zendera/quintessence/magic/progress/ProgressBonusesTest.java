package dev.zendera.quintessence.magic.progress;

import static org.junit.jupiter.api.Assertions.assertEquals;

import dev.zendera.quintessence.Host;
import dev.zendera.quintessence.core.CoreSupport;
import dev.zendera.quintessence.core.Quintessence;
import dev.zendera.quintessence.network.ProgressActionPayload;
import dev.zendera.quintessence.network.QNetwork;
import dev.zendera.quintessence.registry.QAttributes;

import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.Test;

/** Owned perk cards lend their modifiers at the next flush (a keystone only while worn); a respec takes them back. */
class ProgressBonusesTest {
    private static double power(ServerPlayer p, String card, int action) {
        QNetwork.GUARD.forget(p.getUUID());
        if (card != null) CoreSupport.send(p, new ProgressActionPayload(action, Quintessence.id(card), 0));
        Host.tick(20);
        return p.getAttributeValue(QAttributes.SPELL_POWER);
    }

    @Test
    void cardsProjectTheirModifiersAndARespecRemovesThem() {
        ServerPlayer p = Host.player("CvBonuses");
        Host.run(p, "quintessence ap @s give 40");
        double base = power(p, null, 0);
        assertEquals(base + 0.05, power(p, "power_1", ProgressActionPayload.BUY_CARD), 1e-6);
        power(p, "power_2", ProgressActionPayload.BUY_CARD);
        double owned = power(p, "power_keystone", ProgressActionPayload.BUY_CARD);
        assertEquals(owned, power(p, null, 0), 1e-9); // an unworn keystone lends nothing
        double worn = power(p, "power_keystone", ProgressActionPayload.EQUIP_CARD);
        assertEquals(owned * 1.15, worn, 1e-6); // a multiplied-base modifier scales the base plus the added values
        p.experienceLevel = 100;
        assertEquals(base, power(p, "none", ProgressActionPayload.RESPEC), 1e-6);
    }
}

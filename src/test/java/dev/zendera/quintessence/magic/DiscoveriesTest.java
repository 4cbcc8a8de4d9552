/*
 * Checks that inscribing a spell with fire and air on linked vertices discovers lightning and
 * reports it next to the inscription. After that, lightning passes the element gate on its own,
 * and drawing the same linked pair again reports no further discovery.
 */
package dev.zendera.quintessence.magic;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.zendera.quintessence.core.CoreSupport;
import dev.zendera.quintessence.registry.QAttachments;

import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.Test;

/** Drawing two linked base elements discovers the element they make, once. */
class DiscoveriesTest {

    @Test
    void linkedFireAndAirDiscoverLightningOnInscription() {
        ServerPlayer p = CoreSupport.awake("Discover");
        ResourceLocation lightning = ResourceLocation.parse("quintessence:lightning");
        Knowledge k = p.getData(QAttachments.KNOWLEDGE);
        assertFalse(k.knowsElement(lightning));
        // Fire and air on vertices 0 and 1, joined by the link "0-1", are written into slot 2.
        List<String> told = CoreSupport.run(p, "quintessence inscribe 2 quintessence:bolt fire,air;0-1");
        assertTrue(told.contains("quintessence.discovery"), told.toString());
        assertTrue(told.contains("quintessence.inscribed"));
        assertTrue(k.knowsElement(lightning));
        // A lone lightning point now passes the element gate.
        assertEquals(List.of("quintessence.inscribed"), CoreSupport.run(p, "quintessence inscribe 1 quintessence:bolt lightning"));
        // Lightning is already known, so inscribing the same pair again only reports the
        // inscription.
        assertFalse(CoreSupport.run(p, "quintessence inscribe 2 quintessence:bolt fire,air;0-1").contains("quintessence.discovery"));
    }
}

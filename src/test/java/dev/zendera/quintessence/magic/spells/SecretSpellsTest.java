/*
 * Unlocks the rewind spell by command and checks three results: the secret's message key among the
 * replies, the spell marked known on the knowledge attachment, and the rewound advancement
 * completed. A second unlock must produce no reply starting with the secret prefix.
 */
package dev.zendera.quintessence.magic.spells;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.zendera.quintessence.Host;
import dev.zendera.quintessence.core.CoreSupport;
import dev.zendera.quintessence.registry.QAttachments;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.Test;

/** Learning a secret spell tells its line and grants its hidden advancement, once. */
class SecretSpellsTest {

    @Test
    void learningASecretSpellSendsItsLineAndGrantsItsAdvancement() {
        ServerPlayer p = Host.player("Secret");
        var told = CoreSupport.run(p, "quintessence unlock @s spell rewind");
        assertTrue(told.contains("quintessence.secret.rewind"), told.toString());
        assertTrue(p.getData(QAttachments.KNOWLEDGE).knowsSpell(ResourceLocation.parse("quintessence:rewind")));
        // The advancement is looked up among those the server loaded; if the data lacks it, the
        // get returns null and the next assertion reports it.
        var adv = Host.server().getAdvancements().get(ResourceLocation.parse("quintessence:rewound"));
        assertNotNull(adv, "the secret's advancement is in the data");
        assertTrue(p.getAdvancements().getOrStartProgress(adv).isDone());
        // Learned already: nothing new, no second line.
        assertEquals(0, CoreSupport.run(p, "quintessence unlock @s spell rewind").stream()
                .filter(s -> s.startsWith("quintessence.secret")).count());
    }
}

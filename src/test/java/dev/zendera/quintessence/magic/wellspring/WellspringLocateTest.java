/*
 * Checks both ways of asking for a site. The mod's command must answer with exactly one line that
 * begins "the nearest Wellspring site: ". Vanilla /locate for quintessence:wellspring must send
 * only the commands.locate.structure.success key among the messages after from.
 */
package dev.zendera.quintessence.magic.wellspring;

import static org.junit.jupiter.api.Assertions.*;

import dev.zendera.quintessence.Host;
import org.junit.jupiter.api.Test;

/** Both locate commands answer with the nearest wellspring site (vanilla messages for /locate). */
class WellspringLocateTest {
    @Test
    void locateAnswersWithTheNearestSite() {
        var p = Host.player("TLocate");
        var told = Host.run(p, "quintessence wellspring locate");
        assertEquals(1, told.size());
        assertTrue(told.get(0).startsWith("the nearest Wellspring site: "), told::toString);
        int from = p.receivedMessages().size();
        Host.run(p, "locate structure quintessence:wellspring");
        var keys = dev.zendera.quintessence.magic.MagicSupport.keys(p, from);
        assertEquals(java.util.List.of("commands.locate.structure.success"), keys);
    }
}

/*
 * Checks the grove's path rule. The first cast, made with no path set, must fail with exactly
 * "no_path". After stage two of the Natural path is granted and cooldowns are reset, the second
 * cast succeeds and raises the global grove count by one.
 */
package dev.zendera.quintessence.magic.grove;

import static org.junit.jupiter.api.Assertions.*;

import dev.zendera.quintessence.Host;
import dev.zendera.quintessence.magic.MagicSupport;

import java.util.List;

import org.junit.jupiter.api.Test;

/** The holy grove grows only for a Natural walker of the second stage. */
class HolyGroveTest {
    @Test
    void groveNeedsTheNaturalPathAtStageTwo() {
        var p = Host.player("TGrove");
        p.teleportTo(48_100.5, 64, 45_000.5);
        MagicSupport.caster(p, "quintessence:holy_grove");
        assertEquals(List.of("quintessence.fail.no_path"), MagicSupport.cast(p));
        Host.run(p, "quintessence path stage @s natural 2");
        Host.run(p, "quintessence cooldowns @s reset");
        // The count is global, so the test checks the rise from this value.
        int before = HolyGrove.count();
        assertTrue(MagicSupport.cast(p).isEmpty());
        assertEquals(before + 1, HolyGrove.count());
        HolyGrove.close(p.getUUID());
    }
}

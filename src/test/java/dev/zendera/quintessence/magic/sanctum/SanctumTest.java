/*
 * Gives two players two blocks apart the sanctum spell. Only after the owner casts and two ticks
 * pass does Sanctums.forbids report the stranger as forbidden, while the owner stays free, and the
 * stranger's cast then fails with the sanctum key.
 */
package dev.zendera.quintessence.magic.sanctum;

import static org.junit.jupiter.api.Assertions.*;

import dev.zendera.quintessence.Host;
import dev.zendera.quintessence.magic.MagicSupport;
import org.junit.jupiter.api.Test;

/** Sanctum: the caster's box forbids a stranger's casts, not the owner's. */
class SanctumTest {
    @Test
    void sanctumForbidsAStrangersCast() {
        var owner = Host.player("TSanOwner");
        var stranger = Host.player("TSanStranger");
        owner.teleportTo(45_000.5, 64, 45_000.5);
        stranger.teleportTo(45_002.5, 64, 45_000.5);
        MagicSupport.caster(owner, "quintessence:sanctum");
        MagicSupport.caster(stranger, "quintessence:sanctum");
        assertFalse(Sanctums.forbids(stranger));
        // A cast returns message keys, and no key with the fail prefix means the owner's cast went
        // through.
        assertFalse(MagicSupport.cast(owner).stream().anyMatch(k -> k.startsWith("quintessence.fail")));
        // Two ticks for the sanctum to take effect.
        Host.tick(2);
        assertTrue(Sanctums.forbids(stranger));
        assertFalse(Sanctums.forbids(owner));
        assertEquals(java.util.List.of("quintessence.fail.sanctum"), MagicSupport.cast(stranger));
    }
}

/*
 * Casts far sight with a zombie 20 blocks east of the player and checks that the spell is active
 * and that at least one marker is of the HOSTILE kind. It then stops the spell and discards the
 * zombie so that nothing lingers into other tests.
 */
package dev.zendera.quintessence.magic.sight;

import static org.junit.jupiter.api.Assertions.*;

import dev.zendera.quintessence.Host;
import dev.zendera.quintessence.core.CoreSupport;
import dev.zendera.quintessence.magic.MagicSupport;

import org.junit.jupiter.api.Test;

/** Far sight marks the hostiles around the caster while it lasts. */
class FarSightTest {
    @Test
    void farSightMarksHostiles() {
        var p = Host.player("TFarSight");
        p.teleportTo(47_800.5, 64, 45_000.5);
        var zombie = CoreSupport.zombie(p.serverLevel(), 47_820.5, 64, 45_000.5);
        MagicSupport.caster(p, "quintessence:far_sight");
        // An empty result means the cast reported no failure.
        assertTrue(MagicSupport.cast(p).isEmpty());
        assertTrue(FarSight.active(p.getUUID()));
        assertTrue(FarSight.markers(p).stream().anyMatch(m -> m.kind() == FarSight.HOSTILE));
        FarSight.stop(p.getUUID());
        zombie.discard();
    }
}

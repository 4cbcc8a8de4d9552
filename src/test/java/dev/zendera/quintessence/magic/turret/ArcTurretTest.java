/*
 * Arc turret fails with no_path until the player is set to the Technical path at stage 2, then
 * places one turret that is removed on logout. A second check sets the ARC_MAX cap to zero and
 * still expects a direct place to leave one turret, restoring the cap in finally.
 */
package dev.zendera.quintessence.magic.turret;

import static org.junit.jupiter.api.Assertions.*;

import dev.zendera.quintessence.Host;
import dev.zendera.quintessence.core.QConfig;
import dev.zendera.quintessence.magic.MagicSupport;

import java.util.List;

import org.junit.jupiter.api.Test;

/** The arc turret: for a Technical walker, placed where they look, gone when they leave. */
class ArcTurretTest {
    @Test
    void turretNeedsTheTechnicalPathAndLeavesWithItsOwner() {
        var p = Host.player("TTurret");
        MagicSupport.floor(p.serverLevel(), 48_200, 64, 45_000, 6);
        p.teleportTo(48_200.5, 64, 44_997.5);
        p.setYRot(0);
        p.setXRot(35);
        MagicSupport.caster(p, "quintessence:arc_turret");
        assertEquals(List.of("quintessence.fail.no_path"), MagicSupport.cast(p));
        Host.run(p, "quintessence path set @s technical");
        Host.run(p, "quintessence path stage @s technical 2");
        // Cooldowns are reset before the second cast so only the path decides its outcome.
        Host.run(p, "quintessence cooldowns @s reset");
        assertTrue(MagicSupport.cast(p).isEmpty());
        assertEquals(1, ArcTurret.count(p.getUUID()));
        MagicSupport.logout(p);
        assertEquals(0, ArcTurret.count(p.getUUID()));
    }

    @Test
    void aCapOfZeroStillPlacesTheTurret() {
        var p = Host.player("TTurretCap");
        int max = QConfig.get(QConfig.ARC_MAX);
        try {
            QConfig.ARC_MAX.set(0);
            ArcTurret.place(p, p.position(), 100);
            assertEquals(1, ArcTurret.count(p.getUUID()));
        } finally {
            QConfig.ARC_MAX.set(max);
            // Logging out removes the turret placed above, as the first test shows.
            MagicSupport.logout(p);
        }
    }
}

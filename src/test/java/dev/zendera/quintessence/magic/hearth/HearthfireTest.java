/*
 * Lights a hearthfire at the caster's feet and checks the calm test at two points: at the caster's
 * position, and at five blocks beyond the hearth's radius along x. It then checks that the hearth
 * is still registered after the owner logs out.
 */
package dev.zendera.quintessence.magic.hearth;

import static org.junit.jupiter.api.Assertions.*;

import dev.zendera.quintessence.Host;
import dev.zendera.quintessence.magic.MagicSupport;

import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

/** Hearthfire: a ring of calm at the caster's feet, kept while its owner is offline. */
class HearthfireTest {
    @Test
    void hearthIsLitAroundTheCaster() {
        var p = Host.player("THearth");
        p.teleportTo(47_700.5, 64, 45_000.5);
        MagicSupport.caster(p, "quintessence:hearthfire");
        assertTrue(MagicSupport.cast(p).isEmpty());
        var hearth = Hearthfire.of(p.getUUID()).orElseThrow();
        // The point five blocks past the radius must be outside the calm area, which shows the
        // radius bounds it.
        assertTrue(Hearthfire.calm(p.level(), p.position(), 0));
        assertFalse(Hearthfire.calm(p.level(), p.position().add(hearth.radius() + 5, 0, 0), 0));
        MagicSupport.logout(p);
        assertTrue(Hearthfire.of(p.getUUID()).isPresent(), "the hearth ended with its owner's logout");
        // Since logout leaves the hearth in place, it must be put out here.
        Hearthfire.extinguish(p.getUUID());
    }
}

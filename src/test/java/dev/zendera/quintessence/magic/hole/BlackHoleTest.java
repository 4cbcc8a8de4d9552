package dev.zendera.quintessence.magic.hole;

import static org.junit.jupiter.api.Assertions.*;

import dev.zendera.quintessence.Host;
import dev.zendera.quintessence.magic.Area45Support;

import org.junit.jupiter.api.Test;

/** A black hole opens ahead of its caster; casting again closes it and gives the mana back. */
class BlackHoleTest {
    @Test
    void holeOpensAndRecastClosesWithRefund() {
        var p = Host.player("T45Hole");
        p.teleportTo(48_300.5, 64, 45_000.5);
        p.setYRot(0);
        Area45Support.caster(p, "quintessence:black_hole");
        float full = Area45Support.mana(p);
        assertTrue(Area45Support.cast(p).isEmpty());
        assertEquals(1, BlackHole.count(p.getUUID()));
        float after = Area45Support.mana(p);
        assertTrue(after < full);
        Host.run(p, "quintessence cooldowns @s reset");
        Area45Support.cast(p);
        assertEquals(0, BlackHole.count(p.getUUID()));
        // The closing cast is given back: it costs nothing.
        assertEquals(after, Area45Support.mana(p), 0.5);
    }
}

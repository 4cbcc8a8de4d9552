/*
 * Runs the summon command twice from one player. With "water" it must add exactly one mote whose
 * kind() is "water". With "mud" it must leave the count at one.
 */
package dev.zendera.quintessence.magic.mobs;

import static org.junit.jupiter.api.Assertions.*;

import dev.zendera.quintessence.Host;
import org.junit.jupiter.api.Test;

/** /quintessence summon mote <kind> brings a mote of that element; an unknown kind is refused. */
class MoteSummonTest {
    @Test
    void summonMoteOfAKind() {
        var p = Host.player("TMote");
        p.teleportTo(47_400.5, 64, 45_000.5);
        var box = p.getBoundingBox().inflate(16);
        Host.run(p, "quintessence summon mote water");
        var motes = p.serverLevel().getEntitiesOfClass(Mote.class, box);
        assertEquals(1, motes.size());
        assertEquals("water", motes.get(0).kind());
        Host.run(p, "quintessence summon mote mud");
        assertEquals(1, p.serverLevel().getEntitiesOfClass(Mote.class, box).size());
        motes.forEach(Mote::discard);
    }
}

/*
 * Casts stasis while looking at the sky, so with no target it holds the caster, and checks that
 * damage does nothing until Stasis.free ends the hold. A second test holds a player directly and
 * checks that a dimension change, after one tick, removes the invulnerability and restores the
 * movement speed.
 */
package dev.zendera.quintessence.magic.stasis;

import static org.junit.jupiter.api.Assertions.*;

import dev.zendera.quintessence.Host;
import dev.zendera.quintessence.magic.MagicSupport;

import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;
import org.junit.jupiter.api.Test;

/** Stasis with nothing in sight holds the caster: untouchable until it ends. */
class StasisTest {
    @Test
    void stasisOnSelfBlocksDamage() {
        var p = Host.player("TStasis");
        p.teleportTo(46_900.5, 64, 45_000.5);
        p.setXRot(-90); // looking at the sky: no target
        MagicSupport.caster(p, "quintessence:stasis");
        // An empty list means the cast reported no messages.
        assertTrue(MagicSupport.cast(p).isEmpty());
        assertTrue(Stasis.held(p));
        float health = p.getHealth();
        p.hurt(p.damageSources().magic(), 5);
        // A held caster takes no damage from the hit.
        assertEquals(health, p.getHealth());
        Stasis.free(Host.server(), p.getUUID());
        assertFalse(Stasis.held(p));
        p.hurt(p.damageSources().magic(), 5);
        assertTrue(p.getHealth() < health);
        // Health is restored for later tests that use the same world.
        p.setHealth(p.getMaxHealth());
    }

    @Test
    void aHeldPlayerWhoChangesDimensionIsReleased() {
        var p = Host.player("TStasisTravel");
        double speed = p.getAttributeValue(Attributes.MOVEMENT_SPEED);
        // The player is both the target and the holder, for 200 ticks.
        Stasis.hold(p, p, 200);
        p.teleportTo(Host.server().getLevel(Level.NETHER), 0.5, 80, 0.5, 0, 0);
        // One tick lets the dimension change be processed.
        Host.tick(1);
        assertFalse(p.isInvulnerable());
        // Movement speed returns exactly to the value read before the hold.
        assertEquals(speed, p.getAttributeValue(Attributes.MOVEMENT_SPEED));
    }
}

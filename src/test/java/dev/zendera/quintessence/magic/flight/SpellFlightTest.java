/*
 * One test casts fly from slot 0 on a floor. It checks that flight is granted but take-off waits
 * until the player leaves the ground, and that ending flight removes mayfly and applies slow
 * falling.
 */
package dev.zendera.quintessence.magic.flight;

import static org.junit.jupiter.api.Assertions.*;

import dev.zendera.quintessence.Host;
import dev.zendera.quintessence.magic.MagicSupport;

import net.minecraft.world.effect.MobEffects;
import org.junit.jupiter.api.Test;

/** Spell flight: each pulse keeps the caster flying; it ends with slow fall. */
class SpellFlightTest {
    @Test
    void flightPulsesGrantFlightAndEndWithSlowFall() {
        var p = Host.player("TFlyer");
        p.teleportTo(46_700.5, 64, 45_000.5);
        MagicSupport.floor(p.serverLevel(), 46_700, 64, 45_000, 3);
        p.setOnGround(true);
        MagicSupport.caster(p, "quintessence:fly");
        // The spell is cast through the command for slot 0, the slot that MagicSupport.caster
        // filled.
        Host.run(p, "quintessence cast 0");
        Host.tick(12);
        assertTrue(SpellFlight.flying(p));
        assertTrue(p.getAbilities().mayfly);
        // Take-off waits until the player leaves the ground.
        assertFalse(p.getAbilities().flying);
        p.setOnGround(false);
        // One tick after leaving the ground is enough for flying to turn on.
        Host.tick(1);
        assertTrue(p.getAbilities().flying);
        // Ending with true removes mayfly and must leave the player with slow falling.
        SpellFlight.end(p, true);
        assertFalse(p.getAbilities().mayfly);
        assertTrue(p.hasEffect(MobEffects.SLOW_FALLING));
        Host.run(p, "quintessence release");
    }
}

/*
 * Checks both ends of a recall channel. A 1-point hurt mid-channel stops it, refunds the mana to
 * within 0.5 and leaves the player at the same x. An unbroken channel ends with the player within
 * 2 blocks of Recall.home after 200 ticks.
 */
package dev.zendera.quintessence.magic.travel;

import static org.junit.jupiter.api.Assertions.*;

import dev.zendera.quintessence.Host;
import dev.zendera.quintessence.magic.MagicSupport;

import org.junit.jupiter.api.Test;

/** Recall channels, then carries the caster home; a hurt breaks the channel and gives the mana back. */
class RecallTest {
    @Test
    void recallChannelsHomeAndBreaksOnHurt() {
        var p = Host.player("TRecall");
        MagicSupport.caster(p, "quintessence:recall");
        p.teleportTo(50_700.5, 64, 45_000.5);
        float full = MagicSupport.mana(p);
        assertTrue(MagicSupport.cast(p).isEmpty());
        assertTrue(Recall.channelling(p.getUUID()));
        // Hurt mid-channel: broken, mana refunded, still here.
        p.hurt(p.damageSources().generic(), 1);
        assertFalse(Recall.channelling(p.getUUID()));
        assertEquals(full, MagicSupport.mana(p), 0.5);
        assertEquals(50_700.5, p.getX(), 1e-6);

        // Cooldowns are reset, and the hurt-immunity window left by the hit above is cleared,
        // before the second cast.
        Host.run(p, "quintessence cooldowns @s reset");
        p.invulnerableTime = 0;
        assertTrue(MagicSupport.cast(p).isEmpty());
        Host.tick(200);
        assertFalse(Recall.channelling(p.getUUID()));
        var home = Recall.home(p);
        assertTrue(p.distanceToSqr(home.pos()) < 4, () -> "at " + p.position() + " home " + home.pos());
        p.setHealth(p.getMaxHealth());
    }
}

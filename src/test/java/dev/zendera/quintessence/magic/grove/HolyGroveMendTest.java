/*
 * Casts the holy grove for an owner on the Natural path at stage two, with a zombie three blocks
 * east. It checks that after 20 ticks the owner has regained health and the zombie is slowed. The
 * finally block always closes the grove, restores the owner's health and discards the zombie, even
 * when an assertion fails.
 */
package dev.zendera.quintessence.magic.grove;

import static org.junit.jupiter.api.Assertions.*;

import dev.zendera.quintessence.Host;
import dev.zendera.quintessence.core.CoreSupport;
import dev.zendera.quintessence.magic.MagicSupport;
import dev.zendera.quintessence.magic.ClassCleanup;

import net.minecraft.world.effect.MobEffects;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;

/** Holy grove: once a second it heals its owner and slows enemies inside. */
class HolyGroveMendTest {
    /**
     * The owner's name below starts with the same "ZD_grv" prefix given to this extension.
     */
    @RegisterExtension
    static final ClassCleanup VISIT = new ClassCleanup("ZD_grv");

    @Test
    void groveHealsTheOwnerAndSlowsEnemies() {
        var p = Host.player("ZD_grvOwner");
        var level = p.serverLevel();
        p.teleportTo(344_800.5, 64, 44_000.5);
        MagicSupport.caster(p, "quintessence:holy_grove");
        // Without stage two of the Natural path the cast fails with "no_path", as HolyGroveTest
        // shows.
        Host.run(p, "quintessence path stage @s natural 2");
        Host.run(p, "quintessence cooldowns @s reset");
        var zombie = CoreSupport.zombie(level, 344_803.5, 64, 44_000.5);
        try {
            assertTrue(MagicSupport.cast(p).isEmpty());
            // Health is lowered only after the cast, so any gain comes from the grove's pulse.
            p.setHealth(10);
            // Twenty ticks is one second, enough for one pulse.
            Host.tick(20);
            assertTrue(p.getHealth() > 10, "the owner was not healed");
            assertTrue(zombie.hasEffect(MobEffects.MOVEMENT_SLOWDOWN), "the enemy was not slowed");
        } finally {
            HolyGrove.close(p.getUUID());
            p.setHealth(p.getMaxHealth());
            zombie.discard();
        }
    }
}

/*
 * Checks two combat attributes on a player given a deep mana pool: mana on kill adds mana when a
 * cast bolt kills a zombie and counts toward the kills stat, and mana shield makes a hit cost less
 * health while draining mana. Each test sets the attribute's base value and resets it to 0 in
 * finally, so the value does not outlive the test.
 */
package dev.zendera.quintessence.magic.spells;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.zendera.quintessence.Host;
import dev.zendera.quintessence.core.CoreSupport;
import dev.zendera.quintessence.magic.progress.Progression;
import dev.zendera.quintessence.registry.QAttachments;
import dev.zendera.quintessence.registry.QAttributes;

import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.monster.Zombie;
import org.junit.jupiter.api.Test;

/** Combat traits: mana back on a spell kill, and a mana shield that takes part of a hit from the pool. */
class TraitEventsTest {

    @Test
    void spellKillGivesManaAndCountsAsAKill() {
        ServerPlayer p = CoreSupport.awake("TraitKill");
        CoreSupport.deepPool(p, 100);
        p.getAttribute(QAttributes.MANA_ON_KILL).setBaseValue(5);
        try {
            // Yaw 0 and pitch 0 face straight along +Z, toward the zombie that is spawned three
            // blocks ahead.
            p.setYRot(0);
            p.setXRot(0);
            Zombie z = CoreSupport.zombie(p.serverLevel(), p.getX(), p.getY(), p.getZ() + 3);
            // At 0.1 health, any hit from the bolt kills it.
            z.setHealth(0.1f);
            long kills = Progression.of(p).stats().total("kills");
            assertEquals(List.of(), CoreSupport.run(p, "quintessence cast 0"));
            // Read after the cast, so the cast's own cost is already paid and only the kill reward
            // can move the pool.
            float after = QAttachments.mana(p).mana();
            // Six ticks let the bolt reach the zombie three blocks away.
            Host.tick(6);
            assertFalse(z.isAlive());
            // The 0.5 tolerance allows small drift in the pool, while still catching a reward
            // missing or far from 5.
            assertEquals(after + 5, QAttachments.mana(p).mana(), 0.5);
            // The kills stat is checked only after 20 more ticks.
            Host.tick(20);
            assertEquals(kills + 1, Progression.of(p).stats().total("kills"));
        } finally {
            p.getAttribute(QAttributes.MANA_ON_KILL).setBaseValue(0);
        }
    }

    @Test
    void manaShieldTakesPartOfAHitFromThePool() {
        ServerPlayer p = CoreSupport.awake("TraitShield");
        CoreSupport.deepPool(p, 100);
        float mana = QAttachments.mana(p).mana();
        // Half of the hit is meant to come out of the pool.
        p.getAttribute(QAttributes.MANA_SHIELD).setBaseValue(0.5);
        try {
            p.hurt(p.damageSources().generic(), 8);
            // Losing less than the full 8 shows that part of the hit was taken from the pool.
            assertTrue(p.getHealth() > p.getMaxHealth() - 8, "part of the hit was absorbed");
            assertTrue(QAttachments.mana(p).mana() < mana, "paid from the pool");
        } finally {
            p.getAttribute(QAttributes.MANA_SHIELD).setBaseValue(0);
            p.setHealth(p.getMaxHealth());
        }
    }
}

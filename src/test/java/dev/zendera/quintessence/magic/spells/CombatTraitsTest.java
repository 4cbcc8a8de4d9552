/*
 * Checks the tempo traits by reading named modifiers on the movement speed attribute and by
 * comparing mana regen with and without a recent hit. Base values are set on the player's
 * POST_CAST_HASTE and COMBAT_REGEN attributes and reset to 0 in finally blocks, because the player
 * outlives a single assertion.
 */
package dev.zendera.quintessence.magic.spells;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.zendera.quintessence.Host;
import dev.zendera.quintessence.core.CoreSupport;
import dev.zendera.quintessence.core.QConfig;
import dev.zendera.quintessence.core.Quintessence;
import dev.zendera.quintessence.registry.QAttachments;
import dev.zendera.quintessence.registry.QAttributes;

import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import org.junit.jupiter.api.Test;

/** The tempo traits: haste after a cast, slowness while casting, and extra regen inside the combat window. */
class CombatTraitsTest {

    /**
     * An absent modifier counts as 0, so a removed modifier and a zero one compare the same.
     */
    private static double amount(AttributeModifier m) {
        return m == null ? 0 : m.amount();
    }

    @Test
    void aCastLendsHasteForItsTicksAndAChannelSlowsTheCasterUntilItEnds() {
        ServerPlayer p = CoreSupport.awake("ZB_tempo");
        CoreSupport.deepPool(p, 300);
        AttributeInstance speed = p.getAttribute(Attributes.MOVEMENT_SPEED);
        p.getAttribute(QAttributes.POST_CAST_HASTE).setBaseValue(0.2);
        try {
            // water, not fire: a fire cast would earn a title, and its AP would crowd the ranking
            assertEquals(List.of("quintessence.inscribed"), CoreSupport.run(p, "quintessence inscribe 3 quintessence:bolt water"));
            assertEquals(List.of(), CoreSupport.run(p, "quintessence cast 3"));
            double cap = QConfig.get(QConfig.TRAIT_CAP_HASTE);
            // The haste equals the attribute clamped to TRAIT_CAP_HASTE: a cap of 0.15 gives 0.15,
            // and a cap of 0.5 gives 0.2.
            assertEquals(Math.min(cap, 0.2), amount(speed.getModifier(Quintessence.id("trait_haste"))), 1e-9);
            // One tick past HASTE_TICKS, the modifier is gone.
            Host.tick(QConfig.get(QConfig.HASTE_TICKS) + 1);
            assertEquals(0, amount(speed.getModifier(Quintessence.id("trait_haste"))), 1e-9, "the haste runs out");
        } finally {
            p.getAttribute(QAttributes.POST_CAST_HASTE).setBaseValue(0);
        }

        Host.run(p, "quintessence unlock @s spell fly");
        assertEquals(List.of("quintessence.inscribed"), CoreSupport.run(p, "quintessence inscribe 1 quintessence:fly"));
        // Cooldowns are cleared before the fly channel starts.
        Host.run(p, "quintessence cooldowns @s reset");
        assertEquals(List.of(), CoreSupport.run(p, "quintessence cast 1"));
        assertTrue(Casting.isCasting(p));
        // A few ticks into the channel, the slow modifier is applied.
        Host.tick(4);
        // With no cast-move speed a channel halves the caster's speed.
        assertEquals(-0.5, amount(speed.getModifier(Quintessence.id("trait_cast_slow"))), 1e-9);
        Host.run(p, "quintessence release");
        Host.tick(4);
        assertEquals(0, amount(speed.getModifier(Quintessence.id("trait_cast_slow"))), 1e-9, "the slow lifts after the cast");
    }

    @Test
    void combatRegenAddsToTheRegenOnlyAfterAHit() {
        ServerPlayer p = CoreSupport.awake("ZB_regen");
        CoreSupport.deepPool(p, 300);
        p.getAttribute(QAttributes.COMBAT_REGEN).setBaseValue(40); // two mana a tick
        try {
            Host.run(p, "quintessence mana @s set 0");
            // The calm run: mana regenerates from 0 for 10 ticks with no hit.
            Host.tick(10);
            float calm = QAttachments.mana(p).mana();
            Host.run(p, "quintessence mana @s set 0");
            // A 1-point generic hit opens the combat window before the second run.
            p.hurt(p.damageSources().generic(), 1);
            Host.tick(10);
            float fighting = QAttachments.mana(p).mana();
            // The expected extra is 10 ticks × 40 / 20 = 20 mana over the calm run, within 0.5.
            assertEquals(calm + 10 * 40 / 20f, fighting, 0.5f);
        } finally {
            p.getAttribute(QAttributes.COMBAT_REGEN).setBaseValue(0);
            // Heals the player back after the test hit.
            p.setHealth(p.getMaxHealth());
        }
    }
}

/*
 * Exercises spells and effects that act on the player: a self-cast heal, a refused self-aimed
 * cast, the arcane shield breaking, frailty's damage factor, flame veil's counterstrike, and a
 * protection-focused bolt that becomes a shield. Each test uses its own player name. The
 * payload-driven checks read only the messages received after an index recorded just before the
 * send.
 */
package dev.zendera.quintessence.magic.spells;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.zendera.quintessence.Host;
import dev.zendera.quintessence.core.CoreSupport;
import dev.zendera.quintessence.network.CastPayload;
import dev.zendera.quintessence.registry.QEffects;

import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Zombie;
import org.junit.jupiter.api.Test;

/** Friendly casts on oneself, and the shield and frailty rules that shape incoming damage. */
class SpellHitsTest {

    @Test
    void selfSpellHealsTheCasterAndAHostileSpellCannotBeAimedAtOneself() {
        ServerPlayer p = CoreSupport.awake("HitsMend");
        Host.run(p, "quintessence unlock @s spell mend");
        assertEquals(List.of("quintessence.inscribed"), CoreSupport.run(p, "quintessence inscribe 1 quintessence:mend"));
        // Health is lowered to 10 so that any heal shows as a rise above it.
        p.setHealth(10);
        assertEquals(List.of(), CoreSupport.run(p, "quintessence cast 1"));
        assertTrue(p.getHealth() > 10, "mend heals " + p.getHealth());
        int from = p.receivedMessages().size();
        // Sent with true, like the self-aimed bolt below; from slot 0 it must get only the
        // self_attack refusal and leave no cast running.
        CoreSupport.send(p, new CastPayload(0, CastPayload.START, true));
        assertEquals(List.of("quintessence.fail.self_attack"), CoreSupport.keys(p, from));
        assertFalse(Casting.isCasting(p));
    }

    @Test
    void arcaneShieldBreaksWhenItsAbsorptionIsSpentAndFrailtyRaisesDamage() {
        ServerPlayer p = Host.player("HitsShield");
        p.addEffect(new MobEffectInstance(QEffects.ARCANE_SHIELD, 200, 1));
        // With two points of absorption, a hit of 1 leaves some absorption and the shield stays,
        // while the following hit of 3 uses it up.
        p.setAbsorptionAmount(2);
        p.hurt(p.damageSources().generic(), 1);
        assertTrue(p.hasEffect(QEffects.ARCANE_SHIELD), "absorption left keeps the shield");
        // Zeroing invulnerableTime lets the second hurt land in full; otherwise the vanilla window
        // after the first hit would cut it down or block it.
        p.invulnerableTime = 0;
        p.hurt(p.damageSources().generic(), 3);
        assertFalse(p.hasEffect(QEffects.ARCANE_SHIELD));

        Zombie plain = new Zombie(EntityType.ZOMBIE, p.serverLevel());
        Zombie frail = new Zombie(EntityType.ZOMBIE, p.serverLevel());
        frail.addEffect(new MobEffectInstance(QEffects.FRAILTY, 200, 1));
        plain.hurt(p.damageSources().generic(), 4);
        frail.hurt(p.damageSources().generic(), 4);
        // With frailty at amplifier 1, 4 damage becomes 4 * 1.3 = 5.2 health lost, while the plain
        // zombie loses exactly 4.
        assertEquals(4 * 1.3f, frail.getMaxHealth() - frail.getHealth(), 1e-3);
        assertEquals(4f, plain.getMaxHealth() - plain.getHealth(), 1e-3);
    }

    @Test
    void flameVeilStrikesBackAtAMeleeAttacker() {
        ServerPlayer p = Host.player("HitsVeil");
        Zombie z = CoreSupport.zombie(p.serverLevel(), p.getX() + 1, p.getY(), p.getZ());
        p.addEffect(new MobEffectInstance(QEffects.FLAME_VEIL, 200, 0));
        try {
            // mobAttack(z) makes the zombie the attacker of this hit, which is the one the veil is
            // expected to strike back at.
            p.hurt(p.damageSources().mobAttack(z), 2);
            assertTrue(z.getHealth() < z.getMaxHealth(), "struck back");
            assertTrue(z.getRemainingFireTicks() > 0, "set alight");
        } finally {
            // Cleanup runs even when an assertion fails: the veil is removed, the player's health
            // is restored and the zombie is discarded.
            p.removeEffect(QEffects.FLAME_VEIL);
            p.setHealth(p.getMaxHealth());
            z.discard();
        }
    }

    @Test
    void protectionFocusedBoltAimedAtOneselfRaisesAShield() {
        ServerPlayer p = CoreSupport.awake("HitsGuard");
        CoreSupport.deepPool(p, 100);
        Host.run(p, "quintessence unlock @s focus protection");
        // The bolt is built as a Pentagram with a single fire element and the protection focus
        // unlocked above, then inscribed into slot 1 through the payload.
        var bolt = dev.zendera.quintessence.magic.pentagram.Pentagram.parse(
                net.minecraft.resources.ResourceLocation.parse("quintessence:bolt"), "fire")
                .withFocus(java.util.Optional.of(SpellFocus.PROTECTION));
        CoreSupport.send(p, new dev.zendera.quintessence.network.InscribePayload(1, java.util.Optional.of(bolt)));
        int from = p.receivedMessages().size();
        CoreSupport.send(p, new CastPayload(1, CastPayload.START, true));
        // No messages after the self-aimed START means it was accepted, unlike the self_attack
        // refusal in the mend test.
        assertEquals(List.of(), CoreSupport.keys(p, from));
        Host.tick(2);
        assertTrue(p.hasEffect(QEffects.ARCANE_SHIELD), "shielded");
        assertTrue(p.getAbsorptionAmount() > 0);
    }
}

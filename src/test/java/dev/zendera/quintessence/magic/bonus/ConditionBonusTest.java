/*
 * Checks two condition rules in a live world. A full mana pool adds a 0.05 spell power modifier,
 * which is gone after the pool drops to half, and killing a zombie restores five mana.
 */
package dev.zendera.quintessence.magic.bonus;

import static org.junit.jupiter.api.Assertions.*;

import dev.zendera.quintessence.Host;
import dev.zendera.quintessence.core.CoreSupport;
import dev.zendera.quintessence.core.Quintessence;
import dev.zendera.quintessence.magic.MagicSupport;
import dev.zendera.quintessence.registry.QAttachments;
import dev.zendera.quintessence.registry.QAttributes;

import org.junit.jupiter.api.Test;

/** The shipped condition rules: a full pool lends spell power while it lasts, a kill restores mana. */
class ConditionBonusTest {
    @Test
    void fullManaBonusComesAndGoesAndKillsRestoreMana() {
        var p = Host.player("ZcBonus");
        p.teleportTo(155_000.5, 64, 45_000.5);
        MagicSupport.caster(p, "quintessence:blink");
        var power = p.getAttribute(QAttributes.SPELL_POWER);
        // The modifier id joins the rule id and the attribute id under a bonus/ path.
        var id = Quintessence.id("bonus/quintessence.full_mana_power/quintessence.spell_power");
        Host.run(p, "quintessence mana @s full");
        // 21 ticks is just over one second, long enough for the bonus to be applied or removed
        // before it is checked.
        Host.tick(21);
        assertNotNull(power.getModifier(id), "no bonus on a full pool");
        assertEquals(0.05, power.getModifier(id).amount(), 1e-9);

        var pool = QAttachments.mana(p);
        pool.set(pool.max() * 0.5f);
        Host.tick(21);
        assertNull(power.getModifier(id), "bonus kept on a half pool");

        float before = MagicSupport.mana(p);
        var z = CoreSupport.zombie(p.serverLevel(), 155_002.5, 64, 45_000.5);
        // 1000 damage from a player attack source kills the zombie outright, so the kill is
        // credited to the player.
        z.hurt(p.serverLevel().damageSources().playerAttack(p), 1000f);
        assertEquals(before + 5f, MagicSupport.mana(p), 0.01f);
    }

    /**
     * The extension is registered with the prefix Zc, the same prefix as the player names this
     * class uses.
     */
    @org.junit.jupiter.api.extension.RegisterExtension
    static final dev.zendera.quintessence.magic.ClassCleanup VISIT = new dev.zendera.quintessence.magic.ClassCleanup("Zc");
}

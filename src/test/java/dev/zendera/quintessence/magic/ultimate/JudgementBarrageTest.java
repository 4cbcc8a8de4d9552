/*
 * Casts Last Judgement near a zombie and follows it through its phases. Right after the cast the
 * caster is held, with no gravity and movement speed at zero. Past the configured ascent and
 * reveal ticks the phase is BARRAGE, and six more ticks both hurt the zombie and spend mana.
 * Setting mana to zero ends the hold within a tick, giving back gravity with slow falling.
 */
package dev.zendera.quintessence.magic.ultimate;

import static org.junit.jupiter.api.Assertions.*;

import dev.zendera.quintessence.Host;
import dev.zendera.quintessence.core.CoreSupport;
import dev.zendera.quintessence.core.QConfig;
import dev.zendera.quintessence.magic.MagicSupport;
import dev.zendera.quintessence.magic.ClassCleanup;
import dev.zendera.quintessence.registry.QAttachments;

import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ai.attributes.Attributes;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;

/** Last Judgement: after the ascent and the reveal the barrage strikes enemies in sight until the mana runs out. */
class JudgementBarrageTest {
    @RegisterExtension
    static final ClassCleanup VISIT = new ClassCleanup("ZD_ult");

    @Test
    void barrageStrikesEnemiesAndEndsSoftlyWhenTheManaIsGone() {
        var p = Host.player("ZD_ultJudge");
        var level = p.serverLevel();
        p.teleportTo(344_200.5, 64, 44_000.5);
        var zombie = CoreSupport.zombie(level, 344_206.5, 64, 44_000.5);
        try {
            MagicSupport.caster(p, "quintessence:last_judgement");
            assertTrue(MagicSupport.cast(p).isEmpty());
            assertTrue(Judgement.holds(p.getUUID()));
            assertTrue(p.isNoGravity());
            assertEquals(0, p.getAttributeValue(Attributes.MOVEMENT_SPEED), 1e-9);

            // Two ticks past ascent plus reveal leave a margin so the phase has surely moved on
            // when it is read.
            Host.tick(QConfig.get(QConfig.ULT_ASCENT_TICKS) + QConfig.get(QConfig.ULT_REVEAL_TICKS) + 2);
            assertEquals(Judgement.Phase.BARRAGE, Judgement.phase(p.getUUID()));
            float mana = MagicSupport.mana(p);
            Host.tick(6);
            assertTrue(zombie.getHealth() < zombie.getMaxHealth(), "the barrage missed");
            assertTrue(MagicSupport.mana(p) < mana, "the barrage is free");

            // Mana is zeroed through the attachment directly, so the next tick sees an empty pool.
            QAttachments.mana(p).set(0);
            Host.tick(1);
            assertFalse(Judgement.holds(p.getUUID()));
            assertFalse(p.isNoGravity());
            assertTrue(p.hasEffect(MobEffects.SLOW_FALLING));
        } finally {
            zombie.discard();
        }
    }
}

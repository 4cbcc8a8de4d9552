/*
 * Checks how a spell's mana cost is paid. With an empty pool a cast is refused until the blood
 * pact setting is sent. After that the same cast succeeds, the player loses health, the blood debt
 * attachment records exactly the health lost, and the pool stays at zero. A second test adds debt
 * directly and advances the host clock to see a hunger debuff and about one point of decay per
 * second.
 */
package dev.zendera.quintessence.magic;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.zendera.quintessence.core.CoreSupport;
import dev.zendera.quintessence.network.SettingPayload;
import dev.zendera.quintessence.registry.QAttachments;

import java.util.List;

import dev.zendera.quintessence.Host;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import org.junit.jupiter.api.Test;

/** Mana is paid from the pool, and with the blood pact the rest from health, as debt. */
class ManaCostTest {

    @Test
    void bloodPactPaysWhatThePoolLacksInHealthAndRecordsTheDebt() {
        ServerPlayer p = CoreSupport.awake("ManaBlood");
        // Emptying the pool first makes the plain cast fail, so the later success can only come
        // from the blood pact.
        CoreSupport.run(p, "quintessence mana @s set 0");
        assertEquals(List.of("quintessence.fail.no_mana"), CoreSupport.run(p, "quintessence cast 0"));
        // The setting is sent as a network payload keyed by the enum ordinal, the same way a
        // client would toggle it.
        CoreSupport.send(p, new SettingPayload(PlayerSettings.Setting.BLOOD_PACT.ordinal(), true));
        float health = p.getHealth();
        assertEquals(List.of(), CoreSupport.run(p, "quintessence cast 0"));
        assertTrue(p.getHealth() < health, "paid in blood");
        // The recorded debt must equal the health actually lost, within a small float tolerance.
        assertEquals(health - p.getHealth(), p.getData(QAttachments.BLOOD_DEBT).debt(), 1e-3);
        assertEquals(0, QAttachments.mana(p).mana(), 1e-4);
    }

    @Test
    void bloodDebtBringsDebuffsByLevelAndDecaysEachSecond() {
        ServerPlayer p = Host.player("ManaDebt");
        BloodDebt d = p.getData(QAttachments.BLOOD_DEBT);
        d.add(25);
        // Twenty ticks are one second, so a debt of 25 should have dropped a little, but not below
        // 20.
        Host.tick(20);
        assertTrue(p.hasEffect(MobEffects.HUNGER));
        assertTrue(d.debt() < 25 && d.debt() > 20, "decays by about one a second: " + d.debt());
        // Twenty-five more seconds is at least as long as a debt of 25 needs at one point per
        // second, so it must reach zero.
        Host.tick(25 * 20);
        assertEquals(0, d.debt(), 1e-4);
    }
}

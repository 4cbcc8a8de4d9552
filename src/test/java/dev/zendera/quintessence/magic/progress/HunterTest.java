/*
 * Checks, in a running server, that spell kills of one mob kind raise the player's hunter tier
 * against that kind. The thresholds are lowered to two kills, and a Tiers listener records the
 * tier events for this player. The test then compares the AP balance and the damage a zombie deals
 * against config values. The config, the listener and the player's health are put back in finally,
 * so later tests start from the defaults.
 */
package dev.zendera.quintessence.magic.progress;

import static org.junit.jupiter.api.Assertions.assertEquals;

import dev.zendera.quintessence.Host;
import dev.zendera.quintessence.api.event.ProgressEvent;
import dev.zendera.quintessence.core.CoreSupport;
import dev.zendera.quintessence.core.QConfig;
import dev.zendera.quintessence.magic.SpellDamage;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.monster.Zombie;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.common.NeoForge;
import org.junit.jupiter.api.Test;

/** Spell kills of a kind raise the hunter tier against it: AP and the event at the crossing, less damage taken from that kind. */
class HunterTest {
    /**
     * Collects, in arrival order, the tier number of each HunterTier event for the watched player,
     * so the test can assert exactly which crossings fired.
     */
    public static final class Tiers {
        final ServerPlayer who;
        final List<Integer> tiers = new ArrayList<>();
        Tiers(ServerPlayer who) { this.who = who; }
        @SubscribeEvent public void on(ProgressEvent.HunterTier e) { if (e.player() == who) tiers.add(e.tier()); }
    }

    private static Zombie zombie(ServerLevel level, double x) {
        return CoreSupport.zombie(level, x, 64, 0.5);
    }

    @Test
    void spellKillsOfAKindRaiseTheTierWhichPaysAndShieldsAgainstThatKind() {
        ServerPlayer p = Host.player("CvHunter");
        ServerLevel level = p.serverLevel();
        // The zombies below spawn one to two blocks from this spot, at 134_001.5 and 134_002.5.
        p.teleportTo(134_000.5, 64, 0.5);
        List<? extends Integer> thresholds = QConfig.HUNTER_THRESHOLDS.get();
        // With the thresholds at (2, 3), two spell kills cross only the first threshold. The old
        // list was saved just above so finally can restore it.
        QConfig.HUNTER_THRESHOLDS.set(List.of(2, 3));
        Tiers t = new Tiers(p);
        NeoForge.EVENT_BUS.register(t);
        try {
            // AP before any kill, the baseline for the payout at the tier crossing.
            int ap = Progression.of(p).ap();
            // a kill by hand does not count
            zombie(level, 134_002.5).hurt(level.damageSources().playerAttack(p), 100F);
            // Each zombie takes 100 damage through SpellDamage with the player as its source, far
            // more than its health, so two kills of the zombie kind land on the threshold of 2.
            for (int i = 0; i < 2; i++) SpellDamage.hurt(level, zombie(level, 134_002.5), p, p, 100F, 0);
            // Exactly one event, for tier 1. Had the hand kill counted, the tally would be three
            // and the second threshold would be crossed too.
            assertEquals(List.of(1), t.tiers);
            assertEquals(ap + QConfig.get(QConfig.HUNTER_AP), Progression.of(p).ap());
            // a zombie's blow now lands a tier's bonus lighter
            p.setHealth(p.getMaxHealth());
            // Clears the hurt cooldown, so invulnerability frames left from earlier damage do not
            // swallow the next blow.
            p.invulnerableTime = 0;
            p.hurt(level.damageSources().mobAttack(zombie(level, 134_001.5)), 10F);
            // Example: with a bonus of 0.1, the 10-point blow costs 9 health, so health ends at
            // the maximum minus 9.
            assertEquals(p.getMaxHealth() - 10F * (1 - QConfig.get(QConfig.HUNTER_BONUS)), p.getHealth(), 1e-3);
        } finally {
            // Runs even when an assertion fails, because the config and the event bus are global.
            QConfig.HUNTER_THRESHOLDS.set(thresholds);
            NeoForge.EVENT_BUS.unregister(t);
            p.setHealth(p.getMaxHealth());
        }
    }
}

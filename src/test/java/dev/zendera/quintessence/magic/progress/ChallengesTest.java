/*
 * Tests weekly challenges by changing two config values and restoring them in finally. The first
 * test sets every challenge to be this week's and puts mastery ranks at 1 and 2. It casts twice so
 * both ranks are crossed, then checks that the mastery challenge fired one event, is marked done
 * and added shards or dust to the inventory. The second test rolls a week with every challenge,
 * then sets the weekly count to 0 and checks that a cast still advances the stored cast goal.
 */
package dev.zendera.quintessence.magic.progress;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.zendera.quintessence.Host;
import dev.zendera.quintessence.api.event.ProgressEvent;
import dev.zendera.quintessence.core.CoreSupport;
import dev.zendera.quintessence.core.QConfig;
import dev.zendera.quintessence.core.Quintessence;
import dev.zendera.quintessence.registry.QItems;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.common.NeoForge;
import org.junit.jupiter.api.Test;

/** A weekly challenge met by play: done once, its AP and loot-table gift paid, the event posted. */
class ChallengesTest {
    /**
     * Bus listener that records challenge ids finished by one chosen player, ignoring other
     * players' events.
     */
    public static final class Done {
        final ServerPlayer who;
        final List<ResourceLocation> ids = new ArrayList<>();
        Done(ServerPlayer who) { this.who = who; }
        @SubscribeEvent public void on(ProgressEvent.ChallengeDone e) { if (e.player() == who) ids.add(e.id()); }
    }

    @Test
    void reachingAMasteryRankCompletesTheWeeksMasteryChallengeOnce() {
        ServerPlayer p = CoreSupport.awake("CvChallenger");
        CoreSupport.deepPool(p, 200);
        // Both config values are saved here and restored in finally, since the test changes them.
        int weekly = QConfig.get(QConfig.WEEKLY_CHALLENGES);
        List<? extends Integer> thresholds = QConfig.MASTERY_THRESHOLDS.get();
        QConfig.WEEKLY_CHALLENGES.set(32); // every challenge is this week's
        // With ranks at 1 and 2, the two casts below cross two ranks.
        QConfig.MASTERY_THRESHOLDS.set(List.of(1, 2));
        Done d = new Done(p);
        NeoForge.EVENT_BUS.register(d);
        try {
            // The gift may be shards or dust, so the baseline adds both counts.
            int shards = p.getInventory().countItem(QItems.MANALITE_SHARD.get()) + p.getInventory().countItem(QItems.LEY_DUST.get());
            for (int i = 0; i < 2; i++) { // two ranks crossed, the challenge counts one
                // Cooldowns are reset so the second cast 0 is not refused.
                Host.run(p, "quintessence cooldowns @s reset");
                Host.run(p, "quintessence cast 0");
                // Ticks a second so the cast and the challenge check run before the next loop or
                // the asserts.
                Host.tick(20);
            }
            ResourceLocation mastery = Quintessence.id("mastery");
            // Exactly one event for mastery, even though two ranks were crossed.
            assertEquals(List.of(mastery), d.ids);
            assertTrue(Progression.of(p).weekly().done().contains(mastery));
            assertTrue(p.getInventory().countItem(QItems.MANALITE_SHARD.get())
                    + p.getInventory().countItem(QItems.LEY_DUST.get()) > shards, "the gift");
        } finally {
            QConfig.WEEKLY_CHALLENGES.set(weekly);
            QConfig.MASTERY_THRESHOLDS.set(thresholds);
            NeoForge.EVENT_BUS.unregister(d);
        }
    }

    @Test
    void theStoredGoalsAdvanceAfterTheWeeksPickChanges() {
        ServerPlayer p = CoreSupport.awake("CvStored");
        int weekly = QConfig.get(QConfig.WEEKLY_CHALLENGES);
        QConfig.WEEKLY_CHALLENGES.set(32);
        try {
            Host.run(p, "quintessence progress @s"); // rolls the week with every challenge
            // With the week's pick now 0, the goals stored when the week was rolled must still
            // count casts.
            QConfig.WEEKLY_CHALLENGES.set(0);
            // The cast must send no chat replies at all.
            assertEquals(List.of(), CoreSupport.run(p, "quintessence cast 0"));
            Host.tick(20);
            // One cast moves the stored cast_spells goal to 1.
            assertEquals(1, Progression.of(p).weekly().progress().get(Quintessence.id("cast_spells")));
        } finally {
            QConfig.WEEKLY_CHALLENGES.set(weekly);
        }
    }
}

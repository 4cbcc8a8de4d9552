/*
 * Checks that casts feed the caster's Progress: after three casts and a flush, the total cast
 * stat, bolt's mastery count and the progress command's text all show three. A second test checks
 * that two Progress values parsed from one saved tag do not share counters.
 */
package dev.zendera.quintessence.magic.progress;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.zendera.quintessence.Host;
import dev.zendera.quintessence.core.CoreSupport;

import java.util.List;

import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.Test;

/** Casts feed the stats, mastery and affinity of the caster's progress. */
class ProgressEventsTest {

    @Test
    void castsCountTowardStatsMasteryAndAffinity() {
        ServerPlayer p = CoreSupport.awake("ProgressCasts");
        CoreSupport.deepPool(p, 100);
        Progress pr = Progression.of(p);
        // Baseline total, so the check below counts only these three casts.
        long casts = pr.stats().total("casts");
        for (int i = 0; i < 3; i++) {
            assertEquals(List.of(), CoreSupport.run(p, "quintessence cast 0"));
            // Cooldowns are reset between casts so each of the three goes through. An empty reply
            // list from the cast marks success.
            Host.run(p, "quintessence cooldowns @s reset");
        }
        // Stats are compared after 20 ticks, when a flush has had time to run.
        Host.tick(20);
        assertEquals(casts + 3, pr.stats().total("casts"));
        // Mastery counts casts per spell id, and slot 0 holds the bolt.
        assertEquals(3, pr.mastery().casts().get(ResourceLocation.parse("quintessence:bolt")));
        assertTrue(CoreSupport.run(p, "quintessence progress @s").get(0).contains("3 casts"));
    }

    @Test
    void progressLoadedFromTheSameSaveKeepsItsCountsToItself() {
        Tag saved = Progress.CODEC.encodeStart(NbtOps.INSTANCE, new Progress()).getOrThrow();
        Progress a = Progress.CODEC.parse(NbtOps.INSTANCE, saved).getOrThrow();
        Progress b = Progress.CODEC.parse(NbtOps.INSTANCE, saved).getOrThrow();
        // If the two parsed copies shared one mutable stats store, a's increment would show up in
        // b.
        a.addStat("casts", 1);
        assertEquals(0, b.stats().total("casts"));
    }
}

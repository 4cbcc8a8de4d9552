/*
 * Drives perk picks for the bolt spell's mastery through ProgressActionPayload, sent as a client
 * would send them. The outcome is read from Mastery.perks and from the mana cost of the spell
 * compiled from grimoire slot 0. Rank thresholds are lowered so one cast reaches rank 1, and the
 * AP sources are zeroed. All three changed config values are restored in finally.
 */
package dev.zendera.quintessence.magic.progress;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.zendera.quintessence.Host;
import dev.zendera.quintessence.core.CoreSupport;
import dev.zendera.quintessence.core.QConfig;
import dev.zendera.quintessence.core.Quintessence;
import dev.zendera.quintessence.magic.spells.Casting;
import dev.zendera.quintessence.network.ProgressActionPayload;
import dev.zendera.quintessence.network.QNetwork;
import dev.zendera.quintessence.registry.QAttachments;

import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.Test;

/** A reached mastery rank takes a perk pick through the progress-action payload; Thrift then cuts the spell's mana. */
class MasteryPerkTest {
    private static final ResourceLocation BOLT = Quintessence.id("bolt");

    /**
     * Compiles grimoire entry 0 against the server's registries for this player and returns its
     * mana cost, so any perk effect shows up in the number.
     */
    private static float cost(ServerPlayer p) {
        return Casting.compile(Host.server().registryAccess(), p.getData(QAttachments.GRIMOIRE).get(0).orElseThrow(), 0, p)
                .spell().orElseThrow().manaCost();
    }

    /**
     * The argument packs the rank in its tens digit and the perk in its units digit: 11 is rank 1,
     * perk 1, and 21 is rank 2.
     */
    private static void pick(ServerPlayer p, int arg) {
        // Drops the guard's record of this player first, so each pick is judged on its own and not
        // against the previous send.
        QNetwork.GUARD.forget(p.getUUID());
        CoreSupport.send(p, new ProgressActionPayload(ProgressActionPayload.PICK_PERK, BOLT, arg));
    }

    @Test
    void aPickedThriftPerkCutsTheCostOnlyAtARankReached() {
        ServerPlayer p = CoreSupport.awake("ZB_perk");
        List<? extends Integer> thresholds = QConfig.MASTERY_THRESHOLDS.get();
        List<? extends Integer> ap = QConfig.MASTERY_AP.get();
        // With the thresholds at (1, 50), one cast reaches rank 1 and rank 2 stays out of reach
        // for the rest of the test.
        QConfig.MASTERY_THRESHOLDS.set(List.of(1, 50));
        int weekly = QConfig.get(QConfig.WEEKLY_CHALLENGES);
        QConfig.MASTERY_AP.set(List.of(0, 0)); // no AP (rank or weekly challenge) to crowd the ranking
        // Zero weekly challenges, so no challenge payout changes progress during the cast.
        QConfig.WEEKLY_CHALLENGES.set(0);
        try {
            // water, not fire: a fire cast would earn a title (and AP)
            assertEquals(List.of("quintessence.inscribed"), CoreSupport.run(p, "quintessence inscribe 0 quintessence:bolt water"));
            float plain = cost(p);
            pick(p, 11); // rank 1 not reached yet
            // A pick refused before any rank is reached leaves no perk string at all.
            assertTrue(Mastery.perks(Progression.of(p), BOLT).isEmpty());
            Host.run(p, "quintessence cast 0");
            // This single cast meets the threshold of 1.
            assertEquals(1, Mastery.rank(Progression.of(p), BOLT));
            assertEquals(plain, cost(p), 1e-4, "an unpicked rank counts as Power, which costs nothing more");
            pick(p, 21); // rank 2 not reached
            pick(p, 13); // no fourth perk
            // Once rank 1 is reached, its unpicked slot reads '-'. The refused picks 21 and 13
            // left the string unchanged.
            assertEquals("-", Mastery.perks(Progression.of(p), BOLT));
            pick(p, 11);
            assertEquals("T", Mastery.perks(Progression.of(p), BOLT));
            // Example: with a Thrift cut of 0.2, a 10-mana bolt would cost 8.
            assertEquals(plain * (1 - QConfig.get(QConfig.MASTERY_THRIFT)), cost(p), 1e-3);
            // Calling apply directly exposes its boolean, which is false for a negative argument.
            assertFalse(new ProgressActionPayload(ProgressActionPayload.PICK_PERK, BOLT, -1).apply(p));
        } finally {
            QConfig.MASTERY_THRESHOLDS.set(thresholds);
            QConfig.MASTERY_AP.set(ap);
            QConfig.WEEKLY_CHALLENGES.set(weekly);
        }
    }
}

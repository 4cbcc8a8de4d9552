/*
 * Checks that one cast, followed by a second of ticks for the progress flush, completes
 * first_spell and leaves the other two checked advancements undone.
 */
package dev.zendera.quintessence.magic.progress;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.zendera.quintessence.Host;
import dev.zendera.quintessence.core.CoreSupport;
import dev.zendera.quintessence.core.Quintessence;

import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.Test;

/** The stats reaching a milestone award its advancement at the next flush, and only that one. */
class MilestonesTest {
    /**
     * Looks the advancement up by its quintessence id. An id the server does not have counts as
     * not done instead of throwing.
     */
    private static boolean done(ServerPlayer p, String id) {
        var holder = Host.server().getAdvancements().get(Quintessence.id(id));
        return holder != null && p.getAdvancements().getOrStartProgress(holder).isDone();
    }

    @Test
    void theFirstCastEarnsTheFirstSpellAdvancement() {
        ServerPlayer p = CoreSupport.awake("CvMilestone");
        assertFalse(done(p, "first_spell"));
        Host.run(p, "quintessence cast 0");
        // Twenty ticks give the flush time to run, since the award is not expected straight after
        // the cast.
        Host.tick(20);
        assertTrue(done(p, "first_spell"));
        assertFalse(done(p, "hundred_casts"));
        assertFalse(done(p, "first_reaction"));
    }
}

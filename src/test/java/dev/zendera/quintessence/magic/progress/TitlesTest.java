/*
 * Runs three casts from grimoire slot 0, which the test expects to be fire. After a flush, it
 * checks that the pyromancer title was granted along with AP and an award message. It then wears
 * the title through ProgressActionPayload and takes it off again. Wearing it must prefix the
 * display name with '[' and make the tab-list name match, and wearing NONE must clear both.
 */
package dev.zendera.quintessence.magic.progress;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.zendera.quintessence.Host;
import dev.zendera.quintessence.core.CoreSupport;
import dev.zendera.quintessence.network.ProgressActionPayload;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.Test;

/** Fire casts grow fire affinity, the flush grants the title it earns (with AP), and a worn title prefixes the name. */
class TitlesTest {

    @Test
    void fireCastsEarnPyromancerWhichCanBeWornAndTakenOff() {
        ServerPlayer p = CoreSupport.awake("TitlePyro");
        CoreSupport.deepPool(p, 200);
        Progress pr = Progression.of(p);
        ResourceLocation pyromancer = ResourceLocation.parse("quintessence:pyromancer");
        ResourceLocation weekly = ResourceLocation.parse("quintessence:cast_spells");
        int weeklyBefore = pr.weekly().progress().getOrDefault(weekly, 0);
        // The message count before the casts, so keys() sees only the replies they cause.
        int from = p.receivedMessages().size();
        for (int i = 0; i < 3; i++) {
            CoreSupport.run(p, "quintessence cast 0");
            Host.run(p, "quintessence cooldowns @s reset");
        }
        // Titles and AP are granted at the flush, so the checks wait 20 ticks.
        Host.tick(20);
        assertTrue(pr.titles().contains(pyromancer));
        assertTrue(pr.ap() > 0, "a title pays AP");
        assertTrue(CoreSupport.keys(p, from).contains("quintessence.progress.award"));
        // This week's challenges may not include cast_spells, so the check runs only when they do.
        // Then the count must have grown by exactly the three casts.
        if (pr.weekly().progress().containsKey(weekly)) assertEquals(weeklyBefore + 3, (int) pr.weekly().progress().get(weekly));
        assertTrue(new ProgressActionPayload(ProgressActionPayload.WEAR_TITLE, pyromancer, 0).apply(p));
        assertTrue(p.getDisplayName().getString().startsWith("["), p.getDisplayName().getString());
        // The tab-list name follows the worn title.
        assertEquals(p.getDisplayName().getString(), p.getTabListDisplayName().getString());
        new ProgressActionPayload(ProgressActionPayload.WEAR_TITLE, ProgressActionPayload.NONE, 0).apply(p);
        assertFalse(p.getDisplayName().getString().startsWith("["));
        // With no title the tab-list name returns to null, the default that shows the plain name.
        assertNull(p.getTabListDisplayName());
    }
}

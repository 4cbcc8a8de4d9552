/*
 * Sends ProgressActionPayload actions as a client would and checks both the resulting Progress
 * state and the translation keys of the chat replies. One test covers buying perk cards, which
 * need their parents in the tree first, and equipping, which only keystones allow. The other
 * covers choosing and clearing affinities, and refusing unearned titles and unknown action codes.
 */
package dev.zendera.quintessence.magic.progress;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.zendera.quintessence.Host;
import dev.zendera.quintessence.core.CoreSupport;
import dev.zendera.quintessence.network.ProgressActionPayload;
import dev.zendera.quintessence.network.QNetwork;

import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.Test;

/** Perk cards, keystones, affinities and titles, through the progress-action payload. */
class ProgressActionsTest {
    private static ResourceLocation q(String path) {
        return ResourceLocation.fromNamespaceAndPath("quintessence", path);
    }

    /**
     * Drops the guard's record of this player before each send, so sends in quick succession are
     * each judged on their own.
     */
    private static void act(ServerPlayer p, int action, String id, int arg) {
        QNetwork.GUARD.forget(p.getUUID());
        CoreSupport.send(p, new ProgressActionPayload(action, q(id), arg));
    }

    @Test
    void cardsAreBoughtInTreeOrderAndOnlyKeystonesAreWorn() {
        ServerPlayer p = Host.player("ProgressCards");
        Progress pr = Progression.of(p);
        // 40 AP is enough for the three cards bought below.
        Host.run(p, "quintessence ap @s give 40");
        // The message count before the refused buys, so keys() returns only the replies from here
        // on.
        int from = p.receivedMessages().size();
        act(p, ProgressActionPayload.BUY_CARD, "power_keystone", 0);
        act(p, ProgressActionPayload.BUY_CARD, "no_such_card", 0);
        // In send order: the keystone is refused because its parent cards are missing, and an id
        // with no card gets its own key.
        assertEquals(List.of("quintessence.card.needs_card", "quintessence.card.unknown"), CoreSupport.keys(p, from));
        act(p, ProgressActionPayload.BUY_CARD, "power_1", 0);
        act(p, ProgressActionPayload.BUY_CARD, "power_2", 0);
        act(p, ProgressActionPayload.BUY_CARD, "power_keystone", 0);
        // Bought in tree order (power_1, then power_2, then the keystone), each purchase succeeds.
        assertTrue(pr.cards().containsAll(List.of(q("power_1"), q("power_2"), q("power_keystone"))));
        from = p.receivedMessages().size();
        act(p, ProgressActionPayload.EQUIP_CARD, "power_1", 0);
        // A card that is owned but is not a keystone cannot be equipped.
        assertEquals(List.of("quintessence.card.not_keystone"), CoreSupport.keys(p, from));
        act(p, ProgressActionPayload.EQUIP_CARD, "power_keystone", 0);
        // List.copyOf turns the equipped collection into a list so it can be compared with a
        // one-element list.
        assertEquals(List.of(q("power_keystone")), List.copyOf(pr.equipped()));
        act(p, ProgressActionPayload.UNEQUIP_CARD, "power_keystone", 0);
        assertTrue(pr.equipped().isEmpty());
    }

    @Test
    void affinitiesTakeBaseElementsOnlyAndTitlesMustBeEarned() {
        ServerPlayer p = Host.player("ProgressAffinity");
        Progress pr = Progression.of(p);
        act(p, ProgressActionPayload.CHOOSE_AFFINITY, "fire", 0);
        act(p, ProgressActionPayload.CHOOSE_AFFINITY, "lightning", 1);
        // Only fire is kept, because lightning is not a base element.
        assertEquals(List.of(q("fire")), List.copyOf(pr.affinity().chosen()));
        // Clearing empties the whole chosen list.
        act(p, ProgressActionPayload.CLEAR_AFFINITY, "none", 0);
        assertTrue(pr.affinity().chosen().isEmpty());
        // apply returns false and no title is set, because archmage was never earned.
        assertFalse(new ProgressActionPayload(ProgressActionPayload.WEAR_TITLE, q("archmage"), 0).apply(p));
        assertTrue(pr.title().isEmpty());
        // Action code 99 matches no action and is rejected.
        assertFalse(new ProgressActionPayload(99, q("none"), 0).apply(p));
    }
}

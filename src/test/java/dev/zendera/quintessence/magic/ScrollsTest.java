/*
 * Drives scroll and rune-stone items through their use method, and rune carving through carve
 * payloads, then reads the knowledge attachment, mastery, inventory, levels and chat keys.
 * Messages are compared only from a recorded count onward, so earlier chat never leaks into an
 * assertion. The first test covers learning, studying and refused scrolls; the second covers
 * learning from a stone and each carve outcome.
 */
package dev.zendera.quintessence.magic;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.zendera.quintessence.Host;
import dev.zendera.quintessence.core.CoreSupport;
import dev.zendera.quintessence.magic.progress.Progression;
import dev.zendera.quintessence.network.CarvePayload;
import dev.zendera.quintessence.registry.QAttachments;
import dev.zendera.quintessence.registry.QDataComponents;
import dev.zendera.quintessence.registry.QItems;

import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Test;

/** Learning from scrolls and rune stones, and carving a rune stone. */
class ScrollsTest {
    /**
     * Builds ids in the quintessence namespace so each test can name spells, runes and elements
     * briefly.
     */
    private static ResourceLocation q(String path) {
        return ResourceLocation.fromNamespaceAndPath("quintessence", path);
    }

    /** Right-clicks the stack in the main hand and returns it afterwards. */
    private static ItemStack use(ServerPlayer p, ItemStack stack) {
        // The stack must be in the main hand before use, because the item reads and replaces what
        // the hand holds.
        p.setItemInHand(InteractionHand.MAIN_HAND, stack);
        stack.getItem().use(p.level(), p, InteractionHand.MAIN_HAND);
        // The hand is read again because use may shrink or replace the stack.
        return p.getItemInHand(InteractionHand.MAIN_HAND);
    }

    @Test
    void scrollTeachesOnceThenGivesStudyCreditAndRefusesWhatItCannotTeach() {
        ServerPlayer p = Host.player("ScrollRead");
        Knowledge k = p.getData(QAttachments.KNOWLEDGE);
        // Only messages after this count are checked.
        int from = p.receivedMessages().size();
        assertTrue(use(p, Scrolls.spell(q("mend"), 2)).isEmpty(), "a read scroll is used up");
        assertTrue(k.knowsSpell(q("mend")));
        assertTrue(CoreSupport.keys(p, from).contains("quintessence.scroll.learned"));
        // A known spell is studied instead: mastery casts by tier, and the scroll is used up too.
        assertTrue(use(p, Scrolls.spell(q("mend"), 3)).isEmpty());
        // The second, tier-3 scroll of an already known spell is expected to add 40 mastery casts
        // instead of teaching.
        assertEquals(40, Progression.of(p).mastery().casts().get(q("mend")));
        from = p.receivedMessages().size();
        // A rune scroll whose rune is already known and an element scroll naming no element are
        // both refused, so each keeps its single item.
        assertEquals(1, use(p, Scrolls.rune(q("hurl"), 1)).getCount());
        assertEquals(1, use(p, Scrolls.element(q("nowhere"), 1)).getCount());
        assertEquals(List.of("quintessence.scroll.known", "quintessence.scroll.unknown"), CoreSupport.keys(p, from));
        assertFalse(k.knowsElement(q("nowhere")));
        assertTrue(use(p, Scrolls.element(q("lightning"), 1)).isEmpty());
        assertTrue(k.knowsElement(q("lightning")));
    }

    @Test
    void runeStoneTeachesItsRuneAndCarvingOneTakesABlankAndLevels() {
        ServerPlayer p = Host.player("ScrollCarve");
        Knowledge k = p.getData(QAttachments.KNOWLEDGE);
        int from = p.receivedMessages().size();
        // An id that names no rune gives unknown_rune; a real rune the player has not learned
        // gives not_learned.
        CoreSupport.send(p, new CarvePayload(q("nowhere")));
        CoreSupport.send(p, new CarvePayload(q("empower")));
        assertEquals(List.of("quintessence.carve.unknown_rune", "quintessence.carve.not_learned"), CoreSupport.keys(p, from));

        ItemStack stone = new ItemStack(QItems.RUNE_STONE.get());
        stone.set(QDataComponents.RUNE.get(), q("empower"));
        // Using the stone consumes it and teaches the rune stored in its RUNE component.
        assertTrue(use(p, stone).isEmpty());
        assertTrue(k.knowsRune(q("empower")));

        // The inventory and levels are emptied, and the player's entry in the network guard is
        // cleared, so the next carve payloads are judged afresh.
        p.getInventory().clearContent();
        p.experienceLevel = 0;
        dev.zendera.quintessence.network.QNetwork.GUARD.forget(p.getUUID());
        from = p.receivedMessages().size();
        CoreSupport.send(p, new CarvePayload(q("empower")));
        p.getInventory().add(new ItemStack(QItems.RUNE_BLANK.get(), 2));
        // With no blank the carve fails on no_blank; with two blanks but no levels it fails on
        // no_levels.
        CoreSupport.send(p, new CarvePayload(q("empower")));
        assertEquals(List.of("quintessence.carve.no_blank", "quintessence.carve.no_levels"), CoreSupport.keys(p, from));
        p.experienceLevel = 3;
        CoreSupport.send(p, new CarvePayload(q("empower")));
        // At level 3 a carve costs one level and one of the two blanks, and gives a stone carrying
        // the empower rune.
        assertEquals(2, p.experienceLevel);
        assertEquals(1, p.getInventory().countItem(QItems.RUNE_BLANK.get()));
        assertTrue(p.getInventory().items.stream().anyMatch(s -> s.is(QItems.RUNE_STONE.get())
                && q("empower").equals(s.get(QDataComponents.RUNE.get()))));
    }
}

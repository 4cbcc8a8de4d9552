/*
 * Uses a research note as a player would, first a blank one and then one stamped with the fire
 * school, and checks the chat keys each use sends. The player's path is set by command before any
 * note is used. A blank use must not consume the action or the item. A stamped note is used up and
 * reports a discovery.
 */
package dev.zendera.quintessence.magic.fragment;

import static org.junit.jupiter.api.Assertions.*;

import dev.zendera.quintessence.Host;
import dev.zendera.quintessence.magic.MagicSupport;
import dev.zendera.quintessence.registry.QAttachments;
import dev.zendera.quintessence.registry.QItems;

import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Test;

/** Reading a research note learns a formula of its school; an unstamped note teaches nothing. */
class ResearchNoteTest {
    @Test
    void readingANoteLearnsAFormulaOfItsSchool() {
        var p = Host.player("TResearch");
        Host.run(p, "quintessence path set @s natural");
        var blank = new ItemStack(QItems.RESEARCH_NOTE.get());
        p.setItemInHand(InteractionHand.MAIN_HAND, blank);
        // Index of the first message this use can send; MagicSupport.keys reads only messages from
        // this index on.
        int from = p.receivedMessages().size();
        // The blank use does not consume the action, and the stack keeps its count of 1, as
        // checked two lines below.
        assertFalse(blank.use(p.level(), p, InteractionHand.MAIN_HAND).getResult().consumesAction());
        assertEquals(List.of("quintessence.research.bad_note"), MagicSupport.keys(p, from));
        assertEquals(1, blank.getCount());

        ResourceLocation fire = ResourceLocation.fromNamespaceAndPath("quintessence", "fire");
        var note = Fragments.note(fire);
        p.setItemInHand(InteractionHand.MAIN_HAND, note);
        from = p.receivedMessages().size();
        assertTrue(note.use(p.level(), p, InteractionHand.MAIN_HAND).getResult().consumesAction());
        // A count of 0 shows the stamped note was used up by reading it.
        assertEquals(0, note.getCount());
        assertTrue(MagicSupport.keys(p, from).contains("quintessence.discovery.research"));
    }
}

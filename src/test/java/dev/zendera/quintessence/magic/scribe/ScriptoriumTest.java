/*
 * Opens a scriptorium for a player who knows a test formula and presses its buttons through the
 * menu. Writing first fails for want of a choice, then for want of paper. With paper and ink it
 * uses ink, and a second write straight after fails on cooldown. Replies are read as translation
 * keys counted from a saved message index.
 */
package dev.zendera.quintessence.magic.scribe;

import static org.junit.jupiter.api.Assertions.*;

import dev.zendera.quintessence.Host;
import dev.zendera.quintessence.core.CoreSupport;
import dev.zendera.quintessence.magic.MagicSupport;
import dev.zendera.quintessence.registry.QBlocks;
import dev.zendera.quintessence.registry.QItems;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.Test;

/** The scriptorium writes a known formula onto paper with ink; then it needs a rest. */
class ScriptoriumTest {
    @Test
    void writingNeedsAChoicePaperAndInkThenRests() {
        var p = Host.player("TScribe");
        // A formula the scribe knows (a test formula: it has a glyph).
        Host.run(p, "quintessence unlock @s spell quintessence_test:research_probe");
        var level = p.serverLevel();
        BlockPos pos = new BlockPos(49_200, 64, 45_000);
        p.teleportTo(49_201.5, 64, 45_000.5);
        level.setBlock(pos, QBlocks.SCRIPTORIUM.get().defaultBlockState(), 3);
        level.getBlockState(pos).useWithoutItem(level, p, CoreSupport.hit(pos));
        var menu = assertInstanceOf(ScriptoriumMenu.class, p.containerMenu);
        int from = p.receivedMessages().size();
        // Without a chosen formula this write fails with nothing_chosen.
        menu.clickMenuButton(p, ScriptoriumMenu.BUTTON_WRITE);
        // Button 0 picks the first known formula and returns true when the choice is taken.
        assertTrue(menu.clickMenuButton(p, 0));
        // With a formula chosen but no paper, this write fails with no_paper.
        menu.clickMenuButton(p, ScriptoriumMenu.BUTTON_WRITE);
        assertEquals(List.of("quintessence.scribe.fail.nothing_chosen", "quintessence.scribe.fail.no_paper"),
                MagicSupport.keys(p, from));
        menu.getSlot(ScriptoriumMenu.PAPER).set(new ItemStack(Items.PAPER, 8));
        // Paper and ink, 8 of each, are placed straight into the menu slots.
        menu.getSlot(ScriptoriumMenu.INK).set(new ItemStack(QItems.MAGIC_INK.get(), 8));
        from = p.receivedMessages().size();
        menu.clickMenuButton(p, ScriptoriumMenu.BUTTON_WRITE);
        // Written or smudged, the ink is spent.
        assertTrue(menu.getSlot(ScriptoriumMenu.INK).getItem().getCount() < 8);
        // An immediate second write runs into the rest period.
        menu.clickMenuButton(p, ScriptoriumMenu.BUTTON_WRITE);
        var keys = MagicSupport.keys(p, from);
        // Only the last key is checked, since the first write may have sent either a written or a
        // smudged reply.
        assertEquals("quintessence.scribe.fail.cooldown", keys.get(keys.size() - 1));
        p.closeContainer();
    }
}

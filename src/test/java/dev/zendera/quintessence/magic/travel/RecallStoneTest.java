/*
 * Walks a recall stone from blank to marked to read. Reading it blank only sends the blank key,
 * and a sneaking useOn against a floor block marks that spot. After a move of 40 blocks, use
 * starts a hold and finishUsingItem carries the player back, costing mana and starting a cooldown.
 */
package dev.zendera.quintessence.magic.travel;

import static org.junit.jupiter.api.Assertions.*;

import dev.zendera.quintessence.Host;
import dev.zendera.quintessence.core.CoreSupport;
import dev.zendera.quintessence.magic.MagicSupport;
import dev.zendera.quintessence.registry.QItems;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import org.junit.jupiter.api.Test;

/** The recall stone: blank until marked with a sneak-use, then read to return to the mark. */
class RecallStoneTest {
    @Test
    void markThenRecall() {
        var p = Host.player("TRecallStone");
        var level = p.serverLevel();
        MagicSupport.caster(p, "quintessence:sanctum");
        MagicSupport.floor(level, 49_500, 64, 45_000, 2);
        MagicSupport.floor(level, 49_540, 64, 45_000, 2);
        p.teleportTo(49_500.5, 64, 45_000.5);
        var stone = new ItemStack(QItems.RECALL_STONE.get());
        p.setItemInHand(InteractionHand.MAIN_HAND, stone);
        int from = p.receivedMessages().size();
        stone.use(level, p, InteractionHand.MAIN_HAND);
        assertEquals(List.of("quintessence.recall.blank"), MagicSupport.keys(p, from));

        p.setShiftKeyDown(true);
        BlockPos floor = new BlockPos(49_500, 63, 45_000);
        stone.useOn(new UseOnContext(p, InteractionHand.MAIN_HAND, CoreSupport.hit(floor)));
        // Sneak is released right after marking so the read below is made without sneaking.
        p.setShiftKeyDown(false);

        p.teleportTo(49_540.5, 64, 45_000.5);
        float mana = MagicSupport.mana(p);
        stone.use(level, p, InteractionHand.MAIN_HAND);
        assertTrue(p.isUsingItem());
        stone.finishUsingItem(level, p);
        // distanceToSqr below 9 means within 3 blocks of the marked floor's top centre, leaving
        // room for where the landing is placed.
        assertTrue(p.distanceToSqr(49_500.5, 64, 45_000.5) < 9, () -> "at " + p.position());
        assertTrue(MagicSupport.mana(p) < mana);
        assertTrue(p.getCooldowns().isOnCooldown(QItems.RECALL_STONE.get()));
    }
}

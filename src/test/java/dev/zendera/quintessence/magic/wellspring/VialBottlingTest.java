/*
 * Puts liquid mana under a player looking straight down, with 16 glass bottles in the main hand.
 * Each of WELL_VIAL_PER_DAY uses must take one bottle and give one liquid mana vial. One more use
 * must take nothing and send only the vial_enough message.
 */
package dev.zendera.quintessence.magic.wellspring;

import static org.junit.jupiter.api.Assertions.*;

import dev.zendera.quintessence.Host;
import dev.zendera.quintessence.core.QConfig;
import dev.zendera.quintessence.magic.MagicSupport;
import dev.zendera.quintessence.registry.QFluids;
import dev.zendera.quintessence.registry.QItems;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.Test;

/** A glass bottle dipped in liquid mana fills a vial, up to the daily limit. */
class VialBottlingTest {
    @Test
    void bottleFillsVialsUpToTheDailyLimit() {
        var p = Host.player("TVials");
        var level = p.serverLevel();
        level.setBlock(new BlockPos(47_500, 63, 45_000), QFluids.LIQUID_MANA_BLOCK.get().defaultBlockState(), 3);
        p.teleportTo(47_500.5, 64, 45_000.5);
        p.setXRot(90);
        var bottles = new ItemStack(Items.GLASS_BOTTLE, 16);
        p.setItemInHand(InteractionHand.MAIN_HAND, bottles);
        int perDay = QConfig.get(QConfig.WELL_VIAL_PER_DAY);
        for (int i = 0; i < perDay; i++) p.gameMode.useItem(p, level, bottles, InteractionHand.MAIN_HAND);
        // With a limit of 3, for example, 13 bottles remain and 3 vials are in the inventory.
        assertEquals(16 - perDay, bottles.getCount());
        assertEquals(perDay, p.getInventory().countItem(QItems.LIQUID_MANA_VIAL.get()));
        // from is counted just before the extra use, so the list compared below holds only that
        // use's messages.
        int from = p.receivedMessages().size();
        p.gameMode.useItem(p, level, bottles, InteractionHand.MAIN_HAND);
        assertEquals(16 - perDay, bottles.getCount());
        assertEquals(java.util.List.of("quintessence.wellspring.vial_enough"), MagicSupport.keys(p, from));
    }
}

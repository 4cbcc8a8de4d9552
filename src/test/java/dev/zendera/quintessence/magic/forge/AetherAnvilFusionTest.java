/*
 * One test opens an aether anvil's menu and fills its LEFT, RIGHT and CATALYST slots. A tier 1 and
 * a tier 2 scroll give no output. Two tier 1 scrolls give FUSION mode and a tier 2 scroll for 5
 * levels. Taking the output spends the levels, both scrolls and one catalyst.
 */
package dev.zendera.quintessence.magic.forge;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.zendera.quintessence.Host;
import dev.zendera.quintessence.core.CoreSupport;
import dev.zendera.quintessence.core.Quintessence;
import dev.zendera.quintessence.magic.Scrolls;
import dev.zendera.quintessence.registry.QBlocks;
import dev.zendera.quintessence.registry.QDataComponents;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.Test;

/** The aether anvil's fusion: two scrolls of one tier and the tier's catalyst make a scroll of the next tier. */
class AetherAnvilFusionTest {
    @Test
    void twoSameTierScrollsAndTheCatalystFuseIntoTheNextTier() {
        var p = Host.player("ZC_fusion");
        var level = p.serverLevel();
        BlockPos pos = new BlockPos(374_000, 64, 71_000);
        p.teleportTo(374_001.5, 64, 71_000.5);
        level.setBlock(pos, QBlocks.AETHER_ANVIL.get().defaultBlockState(), 3);
        level.getBlockState(pos).useWithoutItem(level, p, CoreSupport.hit(pos));
        // Using the block must open an AetherAnvilMenu as the player's current container.
        var menu = assertInstanceOf(AetherAnvilMenu.class, p.containerMenu);
        menu.getSlot(AetherAnvilMenu.LEFT).set(Scrolls.spell(Quintessence.id("bolt"), 1));
        menu.getSlot(AetherAnvilMenu.RIGHT).set(Scrolls.spell(Quintessence.id("burst"), 2));
        menu.getSlot(AetherAnvilMenu.CATALYST).set(new ItemStack(Items.AMETHYST_SHARD, 2));
        // Mixed tiers produce nothing even with catalyst present.
        assertFalse(menu.getSlot(AetherAnvilMenu.OUTPUT).hasItem(), "tiers 1 and 2 do not fuse");
        // Replacing RIGHT with a tier 1 scroll makes the two tiers match; the spells can differ
        // (bolt and burst).
        menu.getSlot(AetherAnvilMenu.RIGHT).set(Scrolls.spell(Quintessence.id("burst"), 1));
        assertEquals(AetherAnvilMenu.Mode.FUSION, menu.mode());
        ItemStack out = menu.getSlot(AetherAnvilMenu.OUTPUT).getItem();
        assertEquals(2, out.get(QDataComponents.SCROLL.get()).tier());
        assertEquals(5, menu.cost());

        // With 8 levels and a cost of 5, taking the output must leave 8 - 5 = 3.
        p.experienceLevel = 8;
        var slot = menu.getSlot(AetherAnvilMenu.OUTPUT);
        assertTrue(slot.mayPickup(p));
        // The stack is removed from the slot and then passed to onTake, the same order a player's
        // click follows, so the inputs are used up.
        slot.onTake(p, slot.remove(1));
        assertEquals(3, p.experienceLevel);
        assertTrue(menu.getSlot(AetherAnvilMenu.LEFT).getItem().isEmpty());
        assertTrue(menu.getSlot(AetherAnvilMenu.RIGHT).getItem().isEmpty());
        // Two amethyst shards go in and one is left, so the fusion uses one.
        assertEquals(1, menu.getSlot(AetherAnvilMenu.CATALYST).getItem().getCount());
        p.closeContainer();
        // The inventory is cleared so nothing carries over to the next test.
        p.getInventory().clearContent();
    }
}

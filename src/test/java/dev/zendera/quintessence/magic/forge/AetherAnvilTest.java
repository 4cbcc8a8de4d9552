/*
 * One test opens an aether anvil's menu with a dimensional scroll, blaze powder and crying
 * obsidian powder. Three powder gives no output, five gives a scroll bound to the "nether"
 * destination at BIND_LEVELS. The test then checks that 10 levels are not enough to take it, and
 * what taking it with 20 levels uses up.
 */
package dev.zendera.quintessence.magic.forge;

import static org.junit.jupiter.api.Assertions.*;

import dev.zendera.quintessence.Host;
import dev.zendera.quintessence.core.CoreSupport;
import dev.zendera.quintessence.registry.QBlocks;
import dev.zendera.quintessence.registry.QDataComponents;
import dev.zendera.quintessence.registry.QItems;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.Test;

/** The aether anvil binds a dimensional scroll to the destination whose catalyst it is given. */
class AetherAnvilTest {
    @Test
    void anvilBindsAScrollForLevels() {
        var p = Host.player("TAnvil");
        var level = p.serverLevel();
        BlockPos pos = new BlockPos(49_700, 64, 45_000);
        p.teleportTo(49_701.5, 64, 45_000.5);
        level.setBlock(pos, QBlocks.AETHER_ANVIL.get().defaultBlockState(), 3);
        level.getBlockState(pos).useWithoutItem(level, p, CoreSupport.hit(pos));
        var menu = assertInstanceOf(AetherAnvilMenu.class, p.containerMenu);
        menu.getSlot(AetherAnvilMenu.LEFT).set(new ItemStack(QItems.DIMENSIONAL_SCROLL.get()));
        menu.getSlot(AetherAnvilMenu.RIGHT).set(new ItemStack(Items.BLAZE_POWDER));
        menu.getSlot(AetherAnvilMenu.CATALYST).set(new ItemStack(QItems.CRYING_OBSIDIAN_POWDER.get(), 3));
        // Three crying obsidian powder give no output.
        assertFalse(menu.getSlot(AetherAnvilMenu.OUTPUT).hasItem());
        menu.getSlot(AetherAnvilMenu.CATALYST).set(new ItemStack(QItems.CRYING_OBSIDIAN_POWDER.get(), 5));
        var out = menu.getSlot(AetherAnvilMenu.OUTPUT).getItem();
        // With five powder the output carries the quintessence:nether destination.
        assertEquals(ResourceLocation.fromNamespaceAndPath("quintessence", "nether"), out.get(QDataComponents.DESTINATION.get()));
        assertEquals(AetherAnvilMenu.BIND_LEVELS, menu.cost());
        p.experienceLevel = 10;
        // With 10 levels the output cannot be taken.
        assertFalse(menu.getSlot(AetherAnvilMenu.OUTPUT).mayPickup(p));
        p.experienceLevel = 20;
        var slot = menu.getSlot(AetherAnvilMenu.OUTPUT);
        assertTrue(slot.mayPickup(p));
        var taken = slot.remove(1);
        slot.onTake(p, taken);
        // 20 levels less the cost leave 5, so BIND_LEVELS is 15 here.
        assertEquals(5, p.experienceLevel);
        assertTrue(menu.getSlot(AetherAnvilMenu.LEFT).getItem().isEmpty());
        // Five powder go in and one is left, so binding uses four.
        assertEquals(1, menu.getSlot(AetherAnvilMenu.CATALYST).getItem().getCount());
        p.closeContainer();
    }
}

/*
 * Places an artificer's table, opens its menu through a block use, and drives it the way the
 * screen would. It presses buttons 0 to 2 to forge the core, head and handle from seven copper
 * ingots, moving each result from the output slot into its part slot. It then checks that the
 * material is gone and that assembling turns the parts into a staff.
 */
package dev.zendera.quintessence.magic.staff;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.zendera.quintessence.Host;
import dev.zendera.quintessence.core.CoreSupport;
import dev.zendera.quintessence.registry.QBlocks;
import dev.zendera.quintessence.registry.QItems;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.Test;

/** The artificer's table: opened by a click, it forges parts from a material and assembles a staff. */
class ArtificersTableTest {

    @Test
    void forgesThreePartsFromCopperAndAssemblesAStaff() {
        ServerPlayer p = Host.player("TableForge");
        BlockPos pos = new BlockPos(16000, 64, 16000);
        p.teleportTo(16000.5, 65, 16001.5);
        p.serverLevel().setBlock(pos, QBlocks.ARTIFICERS_TABLE.get().defaultBlockState(), 3);
        // Using the block opens the menu on the server, so it is then the player's containerMenu.
        p.serverLevel().getBlockState(pos).useWithoutItem(p.serverLevel(), p, CoreSupport.hit(pos));
        ArtificersTableMenu menu = assertInstanceOf(ArtificersTableMenu.class, p.containerMenu);
        p.experienceLevel = 10;
        // Seven is exactly what the three parts cost, as the later assertion states: 2 + 3 + 2.
        menu.getSlot(ArtificersTableMenu.MATERIAL).set(new ItemStack(Items.COPPER_INGOT, 7));
        int[] into = {ArtificersTableMenu.CORE, ArtificersTableMenu.HEAD, ArtificersTableMenu.HANDLE};
        // Button n forges the part whose slot is into[n], so the order of into matters.
        for (int button = 0; button < 3; button++) {
            assertTrue(menu.clickMenuButton(p, button), "forge part " + button);
            ItemStack part = menu.getSlot(ArtificersTableMenu.OUTPUT).getItem();
            assertFalse(part.isEmpty());
            // The output is cleared before the part is moved, so the next forge finds it empty.
            menu.getSlot(ArtificersTableMenu.OUTPUT).set(ItemStack.EMPTY);
            menu.getSlot(into[button]).set(part);
        }
        assertTrue(menu.getSlot(ArtificersTableMenu.MATERIAL).getItem().isEmpty(), "2 + 3 + 2 ingots spent");
        // With the material slot empty, forging fails and the button press returns false.
        assertFalse(menu.clickMenuButton(p, 0), "no material left");
        assertTrue(menu.clickMenuButton(p, ArtificersTableMenu.BUTTON_ASSEMBLE));
        assertTrue(menu.getSlot(ArtificersTableMenu.STAFF).getItem().is(QItems.STAFF.get()));
        // Assembly uses up the parts, so the core slot is left empty.
        assertTrue(menu.getSlot(ArtificersTableMenu.CORE).getItem().isEmpty());
    }
}

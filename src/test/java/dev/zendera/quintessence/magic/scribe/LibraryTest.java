/*
 * Places a library block, opens it for the player and checks the slot rules. Paper and a scroll
 * without data are refused, while a scroll carrying SCROLL data is accepted. An item set in a menu
 * slot is then found in the block entity's container after the menu closes.
 */
package dev.zendera.quintessence.magic.scribe;

import static org.junit.jupiter.api.Assertions.*;

import dev.zendera.quintessence.Host;
import dev.zendera.quintessence.core.CoreSupport;
import dev.zendera.quintessence.magic.ScrollData;
import dev.zendera.quintessence.registry.QBlocks;
import dev.zendera.quintessence.registry.QDataComponents;
import dev.zendera.quintessence.registry.QItems;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.Test;

/** The library opens its 27 shelves, which take scrolls only. */
class LibraryTest {
    @Test
    void libraryShelvesTakeScrollsOnly() {
        var p = Host.player("TLibrary");
        var level = p.serverLevel();
        BlockPos pos = new BlockPos(49_300, 64, 45_000);
        p.teleportTo(49_301.5, 64, 45_000.5);
        level.setBlock(pos, QBlocks.LIBRARY.get().defaultBlockState(), 3);
        // Opens the block through its use path with a hit at pos, which must leave a LibraryMenu
        // as the player's open menu.
        level.getBlockState(pos).useWithoutItem(level, p, CoreSupport.hit(pos));
        var menu = assertInstanceOf(LibraryMenu.class, p.containerMenu);
        assertFalse(menu.getSlot(0).mayPlace(new ItemStack(Items.PAPER)));
        var scroll = new ItemStack(QItems.SCROLL.get());
        // A scroll item with no SCROLL data is refused too.
        assertFalse(menu.getSlot(26).mayPlace(scroll));
        scroll.set(QDataComponents.SCROLL.get(), new ScrollData(ScrollData.Kind.SPELL,
                ResourceLocation.fromNamespaceAndPath("quintessence", "bolt"), 1));
        assertTrue(menu.getSlot(26).mayPlace(scroll));
        // Menu slot 3 is checked against container slot 3 once the menu is closed.
        menu.getSlot(3).set(scroll);
        p.closeContainer();
        var shelf = (LibraryBlockEntity) level.getBlockEntity(pos);
        assertTrue(shelf.container().getItem(3).is(QItems.SCROLL.get()));
    }
}

/*
 * Casts the dimensional bag spell, puts diamonds into the chest menu it opens, then closes it and
 * reads the player's bag attachment to confirm the stack was stored there.
 */
package dev.zendera.quintessence.magic.bag;

import static org.junit.jupiter.api.Assertions.*;

import dev.zendera.quintessence.Host;
import dev.zendera.quintessence.magic.MagicSupport;
import dev.zendera.quintessence.registry.QAttachments;

import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.Test;

/** Casting the bag opens its chest; what is put in is kept on the player. */
class DimensionalBagTest {
    @Test
    void bagOpensAndKeepsItsContents() {
        var p = Host.player("TBag");
        // The test runs at its own distant coordinates, apart from the other tests' sites.
        p.teleportTo(46_500.5, 64, 45_000.5);
        MagicSupport.caster(p, "quintessence:dimensional_bag");
        assertTrue(MagicSupport.cast(p).isEmpty());
        var menu = assertInstanceOf(ChestMenu.class, p.containerMenu);
        // The item goes in through the menu slot, so the test checks the path from menu to
        // attachment and not a direct write.
        menu.getSlot(0).set(new ItemStack(Items.DIAMOND, 3));
        p.closeContainer();
        // The contents are read after closing, from the BAG attachment slot 0.
        var kept = p.getData(QAttachments.BAG).getStackInSlot(0);
        assertTrue(kept.is(Items.DIAMOND));
        assertEquals(3, kept.getCount());
    }
}

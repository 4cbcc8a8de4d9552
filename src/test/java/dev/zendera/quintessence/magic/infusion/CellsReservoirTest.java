/*
 * Checks that sealed mana cells in the inventory cover a cast when the mana pool is empty. With no
 * cells, a cast at zero mana fails with "no_mana". With cells of 1 and 200 mana, the cast succeeds
 * and the pool stays at 0. The cell total drops, and the 1-mana cell is emptied first. The test
 * then clears both slots and logs the player out.
 */
package dev.zendera.quintessence.magic.infusion;

import static org.junit.jupiter.api.Assertions.*;

import dev.zendera.quintessence.core.CoreSupport;
import dev.zendera.quintessence.magic.MagicSupport;
import dev.zendera.quintessence.registry.QAttachments;

import java.util.List;
import org.junit.jupiter.api.Test;

/** Sealed mana cells carried in the inventory pay what an empty pool lacks, the emptiest cell first. */
class CellsReservoirTest {
    @Test
    void cellsPayTheCastWhenThePoolIsEmpty() {
        var p = CoreSupport.awake("ZuCellPayer");
        CoreSupport.run(p, "quintessence cooldowns @s reset");
        // Zero mana together with reset cooldowns means mana is the only reason the first cast can
        // fail.
        CoreSupport.run(p, "quintessence mana @s set 0");
        assertEquals(List.of("quintessence.fail.no_mana"), CoreSupport.run(p, "quintessence cast 0"));
        // Slot 20 holds the emptiest cell, with 1 mana, and slot 21 holds one with 200.
        p.getInventory().setItem(20, ManaCellItem.sealed(ManaCellItem.Kind.BASIC, 1));
        p.getInventory().setItem(21, ManaCellItem.sealed(ManaCellItem.Kind.BASIC, 200));
        int before = Cells.total(p);
        assertEquals(List.of(), CoreSupport.run(p, "quintessence cast 0"));
        // The pool stays at 0, which shows the cells paid the cost instead.
        assertEquals(0, QAttachments.mana(p).mana(), 1e-4);
        assertTrue(Cells.total(p) < before, "nothing drawn from the cells");
        // The 1-mana cell reaching 0 shows it was drawn before the fuller one.
        assertEquals(0, ManaCellItem.mana(p.getInventory().getItem(20)), "the emptiest cell pays first");
        p.getInventory().setItem(20, net.minecraft.world.item.ItemStack.EMPTY);
        p.getInventory().setItem(21, net.minecraft.world.item.ItemStack.EMPTY);
        MagicSupport.logout(p);
    }
}

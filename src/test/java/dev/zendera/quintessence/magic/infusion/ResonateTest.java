/*
 * Checks the condenser's resonate button against its preconditions. Boots get infusion data whose
 * last value sits one below, then exactly at, the next threshold, and the ritual items are carried
 * in the player's inventory rather than the menu. Three presses trace the cases: below the
 * threshold nothing happens; at the threshold but one powder short nothing happens and no items
 * go; with the full ritual the rank becomes 1 and all ritual items are gone.
 */
package dev.zendera.quintessence.magic.infusion;

import static org.junit.jupiter.api.Assertions.*;

import dev.zendera.quintessence.Host;
import dev.zendera.quintessence.core.CoreSupport;
import dev.zendera.quintessence.magic.MagicSupport;
import dev.zendera.quintessence.registry.QBlocks;
import dev.zendera.quintessence.registry.QItems;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Test;

/** Resonate raises a piece's rank once it has drawn enough charge and the ritual items are carried, and burns them. */
class ResonateTest {
    @Test
    void resonateNeedsXpAndTheRitualThenRaisesTheRank() {
        var p = Host.player("ZcResonate");
        p.teleportTo(160_000.5, 64, 45_000.5);
        MagicSupport.caster(p, "quintessence:sanctum");
        var level = p.serverLevel();
        BlockPos pos = new BlockPos(160_001, 64, 45_000);
        level.setBlock(pos, QBlocks.MANA_CONDENSER.get().defaultBlockState(), 3);
        level.getBlockState(pos).useWithoutItem(level, p, CoreSupport.hit(pos));
        var menu = assertInstanceOf(ManaCondenserMenu.class, p.containerMenu);
        var boots = new ItemStack(QItems.MANASTEEL_BOOTS.get());
        // The threshold is taken from the fresh boots' own data, so the test follows whatever
        // Infusion.nextThreshold returns for a new piece.
        int threshold = Infusion.nextThreshold(Infusion.get(boots));
        // Sets the last InfusionData value to one less than the threshold, with no aspect and
        // zeroes elsewhere.
        Infusion.set(boots, new InfusionData(Optional.empty(), 0, 0, threshold - 1));
        menu.getSlot(ManaCondenserMenu.ITEM).set(boots);
        // The full ritual carried here is four manalite shards and two obsidian powder.
        p.getInventory().add(new ItemStack(QItems.MANALITE_SHARD.get(), 4));
        p.getInventory().add(new ItemStack(QItems.OBSIDIAN_POWDER.get(), 2));
        menu.clickMenuButton(p, ManaCondenserMenu.BTN_RESONATE);
        assertEquals(0, Infusion.get(menu.item()).resonance(), "resonated below the XP threshold");

        // Raises the last value to exactly the threshold, on the menu's copy of the item.
        Infusion.set(menu.item(), new InfusionData(Optional.empty(), 0, 0, threshold));
        // Removes one powder, leaving one of the two the ritual needs.
        p.getInventory().removeItem(p.getInventory().findSlotMatchingItem(new ItemStack(QItems.OBSIDIAN_POWDER.get())), 1);
        menu.clickMenuButton(p, ManaCondenserMenu.BTN_RESONATE);
        assertEquals(0, Infusion.get(menu.item()).resonance(), "resonated without the full ritual");
        // A refused ritual must leave all four shards in the inventory.
        assertEquals(4, p.getInventory().countItem(QItems.MANALITE_SHARD.get()), "a refused ritual took items");

        p.getInventory().add(new ItemStack(QItems.OBSIDIAN_POWDER.get(), 1));
        menu.clickMenuButton(p, ManaCondenserMenu.BTN_RESONATE);
        assertEquals(1, Infusion.get(menu.item()).resonance());
        // All four shards and both powders are consumed by the one successful resonate.
        assertEquals(0, p.getInventory().countItem(QItems.MANALITE_SHARD.get()));
        assertEquals(0, p.getInventory().countItem(QItems.OBSIDIAN_POWDER.get()));
        p.closeContainer();
        // Empties the inventory so leftover items do not carry over to other tests using this
        // player.
        p.getInventory().clearContent();
    }

    @org.junit.jupiter.api.extension.RegisterExtension
    static final dev.zendera.quintessence.magic.ClassCleanup VISIT = new dev.zendera.quintessence.magic.ClassCleanup("Zc");
}

/*
 * Drives the mana condenser menu entirely on the server. Each test places a condenser block, opens
 * its menu by using the block, fills slots directly, and presses menu buttons by their ids.
 * Results are read from the player's mana, the block's LEVEL state property and the menu slots.
 * The helper open does the shared setup: it stands the player beside the block, makes them a
 * caster, places the block and returns the menu that opened. Each test uses its own player name
 * and x coordinate, so no test's block sits at another's position.
 */
package dev.zendera.quintessence.magic.infusion;

import static org.junit.jupiter.api.Assertions.*;

import dev.zendera.quintessence.Host;
import dev.zendera.quintessence.core.CoreSupport;
import dev.zendera.quintessence.core.QConfig;
import dev.zendera.quintessence.magic.MagicSupport;
import dev.zendera.quintessence.registry.QBlocks;
import dev.zendera.quintessence.registry.QItems;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.Test;

/** The condenser's menu pours the player's mana into a basic cell and seals it. */
class ManaCondenserTest {
    @Test
    void pourThenSealMakesAFilledCell() {
        var p = Host.player("TCondenser");
        BlockPos pos = new BlockPos(46_201, 64, 45_000);
        var level = p.serverLevel();
        var menu = open(p, pos);
        // Nothing to pour into yet.
        assertFalse(menu.clickMenuButton(p, ManaCondenserMenu.BTN_POUR) && level.getBlockState(pos).getValue(ManaCondenserBlock.LEVEL) > 0);
        menu.getSlot(ManaCondenserMenu.CASING).set(new ItemStack(QItems.MANASTEEL_NUGGET.get()));
        menu.getSlot(ManaCondenserMenu.SHARDS).set(new ItemStack(QItems.MANALITE_SHARD.get()));
        float before = MagicSupport.mana(p);
        // CELL_POUR is read from config rather than fixed, so the expected mana drop and the
        // sealed cell's content both follow whatever the config holds.
        int pour = QConfig.get(QConfig.CELL_POUR);
        menu.clickMenuButton(p, ManaCondenserMenu.BTN_POUR);
        // Mana is a float, hence the 0.01 tolerance: after one pour the player holds exactly the
        // starting mana minus one pour.
        assertEquals(before - pour, MagicSupport.mana(p), 0.01);
        assertTrue(level.getBlockState(pos).getValue(ManaCondenserBlock.LEVEL) >= 1);
        menu.clickMenuButton(p, ManaCondenserMenu.BTN_SEAL);
        ItemStack cell = menu.getSlot(ManaCondenserMenu.OUTPUT).getItem();
        assertInstanceOf(ManaCellItem.class, cell.getItem());
        // Only one pour happened before sealing, so the cell must hold the BASIC kind's base plus
        // exactly one CELL_POUR.
        assertEquals(ManaCellItem.Kind.BASIC.base() + pour, ManaCellItem.mana(cell));
        // Sealing uses up both inputs: the casing and shard slots must be empty afterwards.
        assertTrue(menu.getSlot(ManaCondenserMenu.CASING).getItem().isEmpty());
        assertTrue(menu.getSlot(ManaCondenserMenu.SHARDS).getItem().isEmpty());
        // Closes the menu so the player does not keep it open once the test ends.
        p.closeContainer();
    }

    @Test
    void aFullPourThenASmallerRecipeShowsTheTopLevel() {
        var p = Host.player("TCondenserSwap");
        BlockPos pos = new BlockPos(46_301, 64, 45_000);
        var level = p.serverLevel();
        var menu = open(p, pos);
        // An ingot casing, three shards and glass in EXTRA make the recipe that the loop below
        // pours into until full.
        menu.getSlot(ManaCondenserMenu.CASING).set(new ItemStack(QItems.MANASTEEL_INGOT.get()));
        menu.getSlot(ManaCondenserMenu.SHARDS).set(new ItemStack(QItems.MANALITE_SHARD.get(), 3));
        menu.getSlot(ManaCondenserMenu.EXTRA).set(new ItemStack(Items.GLASS));
        // Poured until the reinforced cell is full.
        while (menu.pour(p)) { }
        // The reinforced pour is kept for the basic recipe, whose max is smaller.
        menu.getSlot(ManaCondenserMenu.EXTRA).set(ItemStack.EMPTY);
        menu.getSlot(ManaCondenserMenu.CASING).set(new ItemStack(QItems.MANASTEEL_NUGGET.get()));
        // Once the casing is swapped to a nugget and EXTRA is cleared, the block's level must read
        // 4, the top level, even though more mana was poured than the basic recipe holds.
        assertEquals(4, level.getBlockState(pos).getValue(ManaCondenserBlock.LEVEL));
        p.closeContainer();
    }

    @Test
    void infuseChargesArmourFromTheCellsThenThePool() {
        var p = Host.player("TInfuser");
        // Stands the player one block toward negative x from the condenser at 46_251, the same
        // spot the open helper picks.
        p.teleportTo(46_250.5, 64, 45_000.5);
        MagicSupport.caster(p, "quintessence:sanctum");
        var level = p.serverLevel();
        BlockPos pos = new BlockPos(46_251, 64, 45_000);
        // Flag 3 is the usual block-update flag pair: notify neighbours and send the change to
        // clients.
        level.setBlock(pos, QBlocks.MANA_CONDENSER.get().defaultBlockState(), 3);
        level.getBlockState(pos).useWithoutItem(level, p, CoreSupport.hit(pos));
        // assertInstanceOf both checks and casts: the test fails here if using the block did not
        // open a condenser menu.
        var menu = assertInstanceOf(ManaCondenserMenu.class, p.containerMenu);
        // A sealed basic cell holding 50 mana is carried in the inventory, not placed in the menu,
        // so any drop in its mana shows the carried cell paid.
        var cell = ManaCellItem.sealed(ManaCellItem.Kind.BASIC, 50);
        p.getInventory().add(cell);
        menu.getSlot(ManaCondenserMenu.ITEM).set(new ItemStack(QItems.MANASTEEL_BOOTS.get()));
        // Without a catalyst nothing happens.
        menu.clickMenuButton(p, ManaCondenserMenu.BTN_INFUSE);
        // The first infuse had no catalyst, so the boots' charge must still be 0.
        assertEquals(0, Infusion.get(menu.item()).charge());
        menu.getSlot(ManaCondenserMenu.CATALYST).set(new ItemStack(Items.BLAZE_POWDER, 2));
        menu.clickMenuButton(p, ManaCondenserMenu.BTN_INFUSE);
        var data = Infusion.get(menu.item());
        assertTrue(data.charge() > 0);
        assertEquals("quintessence:fire", data.aspect().orElseThrow().toString());
        // One infuse consumes one blaze powder: two go in, one remains.
        assertEquals(1, menu.catalyst().getCount());
        // Paid by the carried cell first.
        int left = 0;
        // Sums the mana in every cell across the whole inventory; with only the one 50-mana cell
        // added, any total under 50 means the infusion drew from it.
        for (int i = 0; i < p.getInventory().getContainerSize(); i++)
            if (p.getInventory().getItem(i).getItem() instanceof ManaCellItem) left += ManaCellItem.mana(p.getInventory().getItem(i));
        assertTrue(left < 50, "cell " + left);
        p.closeContainer();
    }

    /** Stands the player at a condenser placed at pos, with mana to pour, and opens its menu. */
    private static ManaCondenserMenu open(ServerPlayer p, BlockPos pos) {
        // Centres the player in the block one step toward negative x from pos, at the same height
        // as the condenser.
        p.teleportTo(pos.getX() - 0.5, 64, pos.getZ() + 0.5);
        MagicSupport.caster(p, "quintessence:sanctum");
        var level = p.serverLevel();
        level.setBlock(pos, QBlocks.MANA_CONDENSER.get().defaultBlockState(), 3);
        level.getBlockState(pos).useWithoutItem(level, p, CoreSupport.hit(pos));
        // Fails the calling test if using the block did not leave a condenser menu open on the
        // player.
        return assertInstanceOf(ManaCondenserMenu.class, p.containerMenu);
    }
}

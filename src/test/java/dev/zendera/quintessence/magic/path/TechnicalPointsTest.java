/*
 * Checks that a player set to the technical path gains technical points from crafting and from an
 * anvil upgrade, reading the point count after each step. Crafting is simulated by posting a
 * crafted event straight onto the NeoForge bus, so any listener on that event treats it as a real
 * craft. The upgrade part places a real aether anvil, opens its menu by using the block, fills the
 * slots and takes the result, so the upgrade is paid through the output slot's take path.
 */
package dev.zendera.quintessence.magic.path;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;

import dev.zendera.quintessence.Host;
import dev.zendera.quintessence.core.CoreSupport;
import dev.zendera.quintessence.core.QConfig;
import dev.zendera.quintessence.magic.forge.AetherAnvilMenu;
import dev.zendera.quintessence.registry.QBlocks;
import dev.zendera.quintessence.registry.QItems;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import org.junit.jupiter.api.Test;

/** Technical path points from the workshop: forging a piece of mana gear once per kind, and upgrading gear at the aether anvil. */
class TechnicalPointsTest {
    /**
     * Reads the player's current points on the technical path from their Paths data.
     */
    private static int points(ServerPlayer p) {
        return Paths.of(p).points(ManaPath.TECHNICAL);
    }

    private static void craft(ServerPlayer p, ItemStack made) {
        // An empty nine-slot container serves as the crafting grid; only the player and the
        // crafted stack matter to the checks.
        NeoForge.EVENT_BUS.post(new PlayerEvent.ItemCraftedEvent(p, made, new SimpleContainer(9)));
    }

    @Test
    void forgingNewGearAndUpgradingItEarnTechnicalPoints() {
        ServerPlayer p = Host.player("ZC_tinker");
        // Puts the player within about a block of the anvil placed below, in an area far from the
        // positions other tests use.
        p.teleportTo(381_001.5, 64, 71_000.5);
        Host.run(p, "quintessence path set @s technical");
        // The baseline is read after choosing the path, so only points earned from here on are
        // compared.
        int start = points(p);
        craft(p, new ItemStack(QItems.MANASTEEL_SWORD.get()));
        // The reward is read from config rather than hard-coded, so the expected totals follow
        // whatever the config holds.
        int forge = QConfig.get(QConfig.TECH_FORGE_PP);
        assertEquals(start + forge, points(p));
        craft(p, new ItemStack(QItems.MANASTEEL_SWORD.get())); // the same kind pays once
        craft(p, new ItemStack(Items.IRON_SWORD));            // not this mod's gear
        assertEquals(start + forge, points(p));

        var level = p.serverLevel();
        BlockPos pos = new BlockPos(381_000, 64, 71_000);
        // Flag 3 both updates neighbours and sends the change to clients, so the block is fully in
        // place before it is used.
        level.setBlock(pos, QBlocks.AETHER_ANVIL.get().defaultBlockState(), 3);
        // Using the block with an empty hand opens its menu; the next line checks that it opened
        // and casts it to the anvil menu.
        level.getBlockState(pos).useWithoutItem(level, p, CoreSupport.hit(pos));
        var menu = assertInstanceOf(AetherAnvilMenu.class, p.containerMenu);
        menu.getSlot(AetherAnvilMenu.LEFT).set(new ItemStack(Items.IRON_SWORD));
        menu.getSlot(AetherAnvilMenu.RIGHT).set(new ItemStack(Items.DIAMOND));
        menu.getSlot(AetherAnvilMenu.CATALYST).set(new ItemStack(QItems.OBSIDIAN_POWDER.get()));
        // Gives the player enough levels for the upgrade's experience cost.
        p.experienceLevel = 30;
        var out = menu.getSlot(AetherAnvilMenu.OUTPUT);
        // remove(1) takes the result out of the output slot, and onTake runs the take logic, which
        // is where the upgrade is paid.
        out.onTake(p, out.remove(1));
        p.closeContainer();
        // Expected total: start plus one forge reward plus one upgrade reward; the repeated and
        // vanilla crafts added nothing.
        assertEquals(start + forge + QConfig.get(QConfig.TECH_UPGRADE_PP), points(p));
        // Clears the items left after the upgrade so they do not carry into later tests on the
        // shared host.
        p.getInventory().clearContent();
    }
}

/*
 * Uses each workstation block in turn on the server and checks that the client then shows that
 * block's own screen class. The blocks are visited in the order they were put in the map, each
 * placed 4 blocks further along x, with the player moved beside it first. For the Scriptorium the
 * drawn text must also contain "Write". After each block the server closes the container, and the
 * client screen must then be gone before the next block is used.
 */
package dev.zendera.quintessence.client.staff;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.zendera.quintessence.Host;
import dev.zendera.quintessence.client.forge.AetherAnvilScreen;
import dev.zendera.quintessence.client.forge.ManaCondenserScreen;
import dev.zendera.quintessence.client.gate.KeyVaultScreen;
import dev.zendera.quintessence.client.scribe.LibraryScreen;
import dev.zendera.quintessence.client.scribe.ScriptoriumScreen;
import dev.zendera.quintessence.core.CoreSupport;
import dev.zendera.quintessence.registry.QBlocks;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.AnvilScreen;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Block;
import net.neoforged.neoforge.client.ClientHooks;
import org.junit.jupiter.api.Test;

/** Each workstation's menu, opened on the server by using the block, shows its own screen on the client
 * (the Scriptorium's write button reads as such). */
class MenuScreensTest {

    @Test
    void usingEachWorkstationOpensItsScreen() {
        ServerPlayer p = Host.player("Menus");
        ServerLevel level = p.serverLevel();
        Minecraft mc = Minecraft.getInstance();
        // A LinkedHashMap keeps the order of the entries below, so blocks are placed and checked
        // in that order.
        Map<Block, Class<?>> screens = new LinkedHashMap<>();
        screens.put(QBlocks.ARTIFICERS_TABLE.get(), ArtificersTableScreen.class);
        screens.put(QBlocks.REINFORCED_ANVIL.get(), AnvilScreen.class);
        screens.put(QBlocks.AETHER_ANVIL.get(), AetherAnvilScreen.class);
        screens.put(QBlocks.MANA_CONDENSER.get(), ManaCondenserScreen.class);
        screens.put(QBlocks.KEY_VAULT.get(), KeyVaultScreen.class);
        screens.put(QBlocks.SCRIPTORIUM.get(), ScriptoriumScreen.class);
        screens.put(QBlocks.LIBRARY.get(), LibraryScreen.class);
        int x = 6760;
        for (var e : screens.entrySet()) {
            // x is increased before use, so the first block goes at 6764, the next at 6768 and so
            // on.
            BlockPos pos = new BlockPos(x += 4, 64, 6760);
            // The player stands one block above the block's level and two blocks along z from its
            // middle, close enough to use it.
            p.moveTo(pos.getX() + 0.5, 65, pos.getZ() + 2.5, 0, 0);
            level.setBlock(pos, e.getKey().defaultBlockState(), 3);
            level.getBlockState(pos).useWithoutItem(level, p, CoreSupport.hit(pos));
            // A missing screen is compared as null, so it fails with the block's name rather than
            // throwing a NullPointerException.
            assertEquals(e.getValue(), mc.screen == null ? null : mc.screen.getClass(), e.getKey().toString());
            List<String> drawn = ClientHooks.renderFrame(0, 0, 0).drawnStrings();
            // Only the Scriptorium's drawn text is checked, and it must contain "Write".
            if (e.getValue() == ScriptoriumScreen.class) assertTrue(drawn.contains("Write"), drawn.toString());
            mc.tick(); // the condenser's tick polls the mouse through GLFW
            // Closing the menu on the server closes its screen on the client.
            p.closeContainer();
            assertNull(mc.screen, e.getKey().toString());
        }
    }
}

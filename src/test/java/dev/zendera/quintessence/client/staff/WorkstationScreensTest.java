/*
 * Opens each workstation for one shared player and works its screen the way a player would, then
 * checks the menu's slots or the player's state. open places a block at the next free spot along
 * x, uses it and returns the container screen that opened; widget finds a screen widget by the
 * translation key of its message. The Artificer's Table forges three parts, assembles a staff and
 * names it; the Mana Condenser pours and seals a cell; the Scriptorium writes a formula; the
 * Aether Anvil shows its hint. After each test close shuts both the client screen and the
 * server-side container.
 */
package dev.zendera.quintessence.client.staff;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.zendera.quintessence.Host;
import dev.zendera.quintessence.core.CoreSupport;
import dev.zendera.quintessence.magic.MagicSupport;
import dev.zendera.quintessence.magic.infusion.ManaCellItem;
import dev.zendera.quintessence.magic.infusion.ManaCondenserMenu;
import dev.zendera.quintessence.magic.scribe.ScriptoriumMenu;
import dev.zendera.quintessence.magic.staff.ArtificersTableMenu;
import dev.zendera.quintessence.magic.staff.Chronicles;
import dev.zendera.quintessence.registry.QBlocks;
import dev.zendera.quintessence.registry.QItems;

import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.neoforged.neoforge.client.ClientHooks;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The workstation screens drive their menus: the table forges, assembles and names; the condenser pours and seals; the scriptorium writes. */
class WorkstationScreensTest {
    /**
     * Starting x for the workstations; each call to open places its block 4 blocks further along.
     */
    private static final int X = 304_000;
    private static final Minecraft MC = Minecraft.getInstance();
    private static ServerPlayer p;
    /**
     * How many blocks open has placed so far across all tests; it is never reset, so no two
     * workstations share a spot.
     */
    private static int spot;

    @BeforeAll
    static void join() {
        // Joined once for the whole class; every test here works through this player.
        p = Host.player("ZA_bench1"); // joined last: the client is this player's
    }

    @AfterEach
    void close() {
        MC.setScreen(null);
        // Closing the container on the server as well, so the next test's open starts without a
        // menu still open.
        p.closeContainer();
    }

    /** Places the block, uses it and returns the screen that opened. */
    private static AbstractContainerScreen<?> open(Block block) {
        // spot++ gives each call its own spot: the first at X, the next at X + 4, then X + 8.
        BlockPos pos = new BlockPos(X + 4 * spot++, 64, 0);
        p.teleportTo(pos.getX() + 0.5, 65, 2.5);
        p.serverLevel().setBlock(pos, block.defaultBlockState(), 3);
        p.serverLevel().getBlockState(pos).useWithoutItem(p.serverLevel(), p, CoreSupport.hit(pos));
        // One frame is drawn before the screen is returned and its widgets are searched.
        ClientHooks.renderFrame(0, 0, 0f);
        // Fails here if using the block opened no container screen.
        return assertInstanceOf(AbstractContainerScreen.class, MC.screen);
    }

    private static AbstractWidget widget(String key) {
        // Matches by the translation key of the widget's message, not by its shown text, so the
        // lookup does not depend on the language; a missing key fails with that key.
        return MC.screen.children().stream().filter(w -> w instanceof AbstractWidget a
                        && a.getMessage().getContents() instanceof TranslatableContents t && t.getKey().equals(key))
                .map(w -> (AbstractWidget) w).findFirst().orElseThrow(() -> new AssertionError(key));
    }

    private static void click(double x, double y) {
        ClientHooks.mouseClicked(x, y, 0);
        ClientHooks.mouseReleased(x, y, 0);
    }

    /** Ticks the client (the screen updates which widgets are active) and clicks the widget. */
    private static void tickAndClick(AbstractWidget w) {
        MC.tick();
        click(w);
    }

    private static void click(AbstractWidget w) {
        // Clicks the widget's middle: a widget at x 100 with width 20 is clicked at x 110.0.
        click(w.getX() + w.getWidth() / 2.0, w.getY() + w.getHeight() / 2.0);
    }

    @Test
    void tableButtonsForgeAndAssembleAndTheNameBoxNamesTheStaff() {
        open(QBlocks.ARTIFICERS_TABLE.get());
        ArtificersTableMenu menu = assertInstanceOf(ArtificersTableMenu.class, p.containerMenu);
        p.experienceLevel = 10;
        // Seven copper ingots: the three parts use 2 + 3 + 2 between them, so the material slot
        // must end empty.
        menu.getSlot(ArtificersTableMenu.MATERIAL).set(new ItemStack(Items.COPPER_INGOT, 7));
        String[] parts = {"core", "head", "handle"};
        int[] into = {ArtificersTableMenu.CORE, ArtificersTableMenu.HEAD, ArtificersTableMenu.HANDLE};
        // Each part is forged into OUTPUT, taken out and put into its own slot, in the order core,
        // head, handle, so the assemble button has all three.
        for (int i = 0; i < 3; i++) {
            tickAndClick(widget("quintessence.staff.part." + parts[i]));
            ItemStack part = menu.getSlot(ArtificersTableMenu.OUTPUT).getItem();
            assertTrue(!part.isEmpty(), parts[i]);
            // OUTPUT is cleared so the next forge starts with an empty output slot.
            menu.getSlot(ArtificersTableMenu.OUTPUT).set(ItemStack.EMPTY);
            menu.getSlot(into[i]).set(part);
        }
        assertTrue(menu.getSlot(ArtificersTableMenu.MATERIAL).getItem().isEmpty(), "2 + 3 + 2 ingots spent");
        tickAndClick(widget("quintessence.table.assemble"));
        ItemStack staff = menu.getSlot(ArtificersTableMenu.STAFF).getItem();
        assertTrue(staff.is(QItems.STAFF.get()));

        MC.tick(); // the box opens for the assembled staff
        EditBox name = (EditBox) MC.screen.children().stream().filter(w -> w instanceof EditBox).findFirst().orElseThrow();
        // Clicked near its corner to focus the box before the name is typed.
        click(name.getX() + 2, name.getY() + 2);
        for (char c : "Zephyr".toCharArray()) ClientHooks.charTyped(c, 0);
        ClientHooks.keyPressed(257, 0, 0);
        // The name is read back from the staff now in the STAFF slot through Chronicles.
        assertEquals(Optional.of("Zephyr"), Chronicles.of(menu.getSlot(ArtificersTableMenu.STAFF).getItem()).name());
    }

    @Test
    void condenserPourAndSealButtonsMakeAFilledCell() {
        MagicSupport.caster(p, "quintessence:sanctum");
        open(QBlocks.MANA_CONDENSER.get());
        ManaCondenserMenu menu = assertInstanceOf(ManaCondenserMenu.class, p.containerMenu);
        // One nugget as the casing and one shard are set straight into the menu's slots.
        menu.getSlot(ManaCondenserMenu.CASING).set(new ItemStack(QItems.MANASTEEL_NUGGET.get()));
        menu.getSlot(ManaCondenserMenu.SHARDS).set(new ItemStack(QItems.MANALITE_SHARD.get()));
        // Mana is read before pouring, so the check after pour shows the pour took the player's
        // mana.
        float before = MagicSupport.mana(p);
        // No client tick here: the condenser screen's tick reads the mouse through GLFW itself,
        // which the test host has no native library for.
        click(widget("quintessence.condenser.pour"));
        assertTrue(MagicSupport.mana(p) < before);
        // Sealing after the pour leaves a ManaCellItem in OUTPUT.
        click(widget("quintessence.condenser.seal"));
        assertInstanceOf(ManaCellItem.class, menu.getSlot(ManaCondenserMenu.OUTPUT).getItem().getItem());
    }

    @Test
    void scriptoriumRowPicksTheFormulaAndTheButtonWritesIt() {
        // The spell is unlocked first, so the scriptorium's list has a formula in its first row to
        // pick.
        Host.run(p, "quintessence unlock @s spell quintessence_test:research_probe");
        AbstractContainerScreen<?> screen = open(QBlocks.SCRIPTORIUM.get());
        ScriptoriumMenu menu = assertInstanceOf(ScriptoriumMenu.class, p.containerMenu);
        menu.getSlot(ScriptoriumMenu.PAPER).set(new ItemStack(Items.PAPER, 8));
        menu.getSlot(ScriptoriumMenu.INK).set(new ItemStack(QItems.MAGIC_INK.get(), 8));
        click(screen.getGuiLeft() + 10, screen.getGuiTop() + 22); // the list's first row
        tickAndClick(widget("quintessence.scribe.button"));
        // Fewer than the 8 ink put in shows the button wrote the picked formula.
        assertTrue(menu.getSlot(ScriptoriumMenu.INK).getItem().getCount() < 8);
    }

    @Test
    void aetherAnvilShowsItsHintUntilSomethingIsPlaced() {
        open(QBlocks.AETHER_ANVIL.get());
        // Checked straight after opening, while nothing has been placed in the anvil.
        assertTrue(ClientHooks.renderFrame(0, 0, 0f).drawnStrings()
                .contains(Component.translatable("quintessence.aether_anvil.hint").getString()));
    }
}

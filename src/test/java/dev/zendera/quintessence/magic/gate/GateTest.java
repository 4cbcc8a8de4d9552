/*
 * Tests the gate parts one at a time, without casting. It covers how Gates.at picks an end on a
 * wall, projectile impacts at a pocket gate's ends, the Far Gate screen and its saved places, key
 * handling by a gate core, the key vault's slot rules and shift-click, gate commands, key
 * tooltips, logout cleanup and the core menu buttons. Each test builds in the overworld at x = X
 * on its own row z. Block items are placed and used through helpers that copy a player's right
 * click. Where a test needs a gate with set ends, it puts one into GateState directly.
 */
package dev.zendera.quintessence.magic.gate;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.zendera.quintessence.Host;
import dev.zendera.quintessence.core.CoreSupport;
import dev.zendera.quintessence.core.Quintessence;
import dev.zendera.quintessence.magic.ThrallAndCastSupport;
import dev.zendera.quintessence.magic.spells.SpellProjectile;
import dev.zendera.quintessence.network.FarGateActionPayload;
import dev.zendera.quintessence.registry.QAttachments;
import dev.zendera.quintessence.registry.QBlocks;
import dev.zendera.quintessence.registry.QDataComponents;
import dev.zendera.quintessence.registry.QEntities;
import dev.zendera.quintessence.registry.QItems;

import java.util.List;
import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.GlobalPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.ProjectileImpactEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.Test;

/** Gate ends, projectiles through gates, the far gate's saved places, gate cores, key vaults and gate commands. */
class GateTest {
    private static final int X = 30_000;

    private static ServerLevel level() {
        return Host.server().overworld();
    }

    private static void stone(int x, int y, int z) {
        level().setBlock(new BlockPos(x, y, z), Blocks.STONE.defaultBlockState(), 3);
    }

    /**
     * A null destination leaves the key unstamped; several tests use that as the blank case.
     */
    private static ItemStack key(String destination) {
        ItemStack k = new ItemStack(QItems.GATE_KEY.get());
        if (destination != null) k.set(QDataComponents.DESTINATION.get(), ResourceLocation.parse(destination));
        return k;
    }

    /** Places a block item as the player does: right-click on the top of the block below. */
    private static BlockPos place(ServerPlayer p, ItemStack item, int x, int y, int z) {
        // Stone under the spot gives the placement a face to click.
        stone(x, y - 1, z);
        p.setItemInHand(InteractionHand.MAIN_HAND, item);
        item.useOn(new UseOnContext(p, InteractionHand.MAIN_HAND,
                new BlockHitResult(new Vec3(x + 0.5, y, z + 0.5), Direction.UP, new BlockPos(x, y - 1, z), false)));
        // Returns the target position without checking that the placement took.
        return new BlockPos(x, y, z);
    }

    private static void useOn(ServerPlayer p, BlockPos pos, ItemStack held) {
        p.setItemInHand(InteractionHand.MAIN_HAND, held);
        BlockHitResult hit = CoreSupport.hit(pos);
        // The item is read back from the main hand, and the empty-hand use follows only when this
        // item use does not consume the action.
        var r = level().getBlockState(pos).useItemOn(p.getMainHandItem(), level(), p, InteractionHand.MAIN_HAND, hit);
        if (!r.consumesAction()) level().getBlockState(pos).useWithoutItem(level(), p, hit);
    }

    @Test
    void endTriesTheOtherWindowWhenTheAimedOneHasNoRoom() {
        int z = 10;
        // Stone only at y 63 and 64, so a two-high window reaching up to 65 lacks wall.
        stone(X, 63, z);
        stone(X, 64, z);
        // aimed at the lower half of y=64: the first window {64,65} has no wall at 65, the second {63,64} fits.
        BlockHitResult hit = new BlockHitResult(new Vec3(X + 1.0, 64.3, z + 0.5), Direction.EAST, new BlockPos(X, 64, z), false);
        // The hit is on the east face of the block at y 64; a window's centre y is the top of its
        // lower block, so window 63, 64 gives 64.0.
        Optional<GateEnd> end = Gates.at(level(), hit, Direction.WEST);
        assertTrue(end.isPresent());
        assertEquals(64.0, end.get().center().y, 1e-9);
        // with a wall at 65 the aimed window wins
        stone(X, 65, z);
        // With stone at 65 the aimed window 64, 65 fits, and its centre is 65.0.
        assertEquals(65.0, Gates.at(level(), hit, Direction.WEST).get().center().y, 1e-9);
        // no wall at all: no end
        BlockHitResult air = new BlockHitResult(new Vec3(X + 1.0, 80.3, z + 0.5), Direction.EAST, new BlockPos(X, 80, z), false);
        assertTrue(Gates.at(level(), air, Direction.WEST).isEmpty());
    }

    @Test
    void projectileHittingAnEndIsJudgedForThatEnd() {
        MinecraftServer server = Host.server();
        ResourceLocation ow = level().dimension().location();
        int z = 40;
        // Two ends 20 blocks apart along z, both facing east from the wall at x = X.
        GateEnd a = new GateEnd(ow, new Vec3(X + 1.0, 70.0, z + 0.5), Direction.EAST, Direction.UP, 1.0, 2.0);
        GateEnd b = new GateEnd(ow, new Vec3(X + 1.0, 70.0, z + 20.5), Direction.EAST, Direction.UP, 1.0, 2.0);
        // an ownerless pocket gate: entering by end 0 is refused, leaving by end 1 is free.
        Gate g = Gate.of(Optional.empty(), Gate.POCKET, 0xFF0000, 0x00FF00, -1L).withEnd(0, a).withEnd(1, b);
        GateState.get(server).put(g);
        try {
            // Fired 0.3 east of end b and flying west at 0.5, toward the wall the ends sit on.
            SpellProjectile out = shot(X + 1.3, 70.0, z + 20.5);
            ProjectileImpactEvent leave = new ProjectileImpactEvent(out,
                    new BlockHitResult(new Vec3(X + 1.0, 70.0, z + 20.5), Direction.EAST, new BlockPos(X, 70, z + 20), false));
            NeoForge.EVENT_BUS.post(leave);
            // The event is cancelled because the projectile was moved to end 0 instead of striking
            // the wall.
            assertTrue(leave.isCanceled());
            assertTrue(Math.abs(out.getZ() - (z + 0.5)) < 1.5, "moved to end 0, at z " + out.getZ());

            SpellProjectile in = shot(X + 1.3, 70.0, z + 0.5);
            ProjectileImpactEvent enter = new ProjectileImpactEvent(in,
                    new BlockHitResult(new Vec3(X + 1.0, 70.0, z + 0.5), Direction.EAST, new BlockPos(X, 70, z), false));
            NeoForge.EVENT_BUS.post(enter);
            // Entering by end 0 is refused, so the impact goes ahead and the projectile stays at
            // end 0's z.
            assertFalse(enter.isCanceled());
            assertEquals(z + 0.5, in.getZ(), 1e-9);
        } finally {
            // Closes the gate even when a check above fails.
            Gates.close(server, g.id());
        }
    }

    private static SpellProjectile shot(double x, double y, double z) {
        SpellProjectile s = new SpellProjectile(QEntities.SPELL_PROJECTILE.get(), level());
        s.moveTo(x, y, z, 0, 0);
        s.setDeltaMovement(-0.5, 0, 0);
        level().addFreshEntity(s);
        return s;
    }

    @Test
    void farGateOpensItsScreenAndSavesABlankHeightAsTheCastersHeight() {
        // FarGate.begin on this player opens FarGateScreen on the running client, checked right
        // after.
        ServerPlayer p = Host.player("GtFarSaver"); // joined last, so the client is this player's
        p.teleportTo(X + 0.5, 77.0, 70.5);
        FarGate.begin(p, 0F, Quintessence.id("far_gate"));
        assertTrue(Minecraft.getInstance().screen instanceof dev.zendera.quintessence.client.gui.FarGateScreen,
                "screen " + Minecraft.getInstance().screen);
        // The flag set to true marks the height as blank, so the home place takes the caster's y
        // of 77. The peak place, with the flag false, keeps y 90.
        PacketDistributor.sendToServer(new FarGateActionPayload(FarGateActionPayload.SAVE, "minecraft:overworld",
                5, 0, 6, true, Optional.empty(), "home"));
        PacketDistributor.sendToServer(new FarGateActionPayload(FarGateActionPayload.SAVE, "minecraft:overworld",
                1, 90, 2, false, Optional.empty(), "peak"));
        List<FarPlaces.Place> places = p.getData(QAttachments.FAR_PLACES).places();
        assertEquals(new BlockPos(5, 77, 6), places.stream().filter(pl -> pl.name().equals("home")).findFirst().get().pos());
        assertEquals(new BlockPos(1, 90, 2), places.stream().filter(pl -> pl.name().equals("peak")).findFirst().get().pos());
        // Cancelled so this session ends with the test.
        PacketDistributor.sendToServer(new FarGateActionPayload(FarGateActionPayload.CANCEL, "", 0, 0, 0, false,
                Optional.empty(), ""));
        assertFalse(FarGate.hasSession(p.getUUID()));
    }

    @Test
    void gateCoreTakesAStampedKeyFromTheHand() {
        ServerPlayer p = Host.player("GtCore");
        BlockPos pos = place(p, new ItemStack(QBlocks.GATE_CORE.get()), X, 64, 100);
        GlobalPos core = GlobalPos.of(level().dimension(), pos);
        assertTrue(GateFrames.get(Host.server()).core(core).isPresent(), "placing tracks the core");
        ItemStack held = key("quintessence:nether");
        // Two keys in hand; the core takes one and leaves one.
        held.setCount(2);
        useOn(p, pos, held);
        assertEquals(1, p.getMainHandItem().getCount());
        // The core's key list holds empty stacks in its unused slots, so only the non-empty ones
        // are counted.
        assertEquals(1, GateFrames.get(Host.server()).core(core).get().keys().stream().filter(k -> !k.isEmpty()).count());
        // a blank key is not a dimension key: it stays in the hand and the core is unchanged
        useOn(p, pos, key(null));
        assertEquals(1, GateFrames.get(Host.server()).core(core).get().keys().stream().filter(k -> !k.isEmpty()).count());
        // sneaking with an empty hand takes the key back
        p.setShiftKeyDown(true);
        useOn(p, pos, ItemStack.EMPTY);
        p.setShiftKeyDown(false);
        assertTrue(GateFrames.get(Host.server()).core(core).get().keys().stream().allMatch(ItemStack::isEmpty));
        // The key that comes back may land in the inventory or straight in the hand; either one
        // passes.
        assertTrue(p.getInventory().contains(key("quintessence:nether")) || GateKeyItem.isDimensionKey(p.getMainHandItem()));
    }

    @Test
    void keyVaultHoldsStampedKeysOnly() {
        ServerPlayer p = Host.player("GtVault");
        // The vault records the player who placed it as its owner.
        BlockPos pos = place(p, new ItemStack(QBlocks.KEY_VAULT.get()), X, 64, 130);
        KeyVaultBlockEntity vault = (KeyVaultBlockEntity) level().getBlockEntity(pos);
        assertEquals(Optional.of(p.getUUID()), vault.owner());
        // An empty-hand use on the vault opens its menu.
        useOn(p, pos, ItemStack.EMPTY);
        assertTrue(p.containerMenu instanceof KeyVaultMenu, "menu " + p.containerMenu);
        var slot = p.containerMenu.getSlot(0);
        // Slot 0 takes a stamped key only, not a blank key or a bone.
        assertTrue(slot.mayPlace(key("quintessence:end")));
        assertFalse(slot.mayPlace(key(null)));
        assertFalse(slot.mayPlace(new ItemStack(Items.BONE)));
        // shift-click from the player's inventory: a stamped key goes in, dirt does not
        p.getInventory().setItem(9, key("quintessence:end"));
        p.getInventory().setItem(10, new ItemStack(Items.BONE));
        int keySlot = KeyVaultBlockEntity.SLOTS; // inventory slot 9 is the menu's first player slot
        // Menu slots from SLOTS on are the player's inventory, starting at inventory slot 9, so
        // these two calls move the key and then the bone.
        p.containerMenu.quickMoveStack(p, keySlot);
        p.containerMenu.quickMoveStack(p, keySlot + 1);
        // Only the key went in; the bone stayed in inventory slot 10.
        assertEquals(1, vault.keyCount());
        assertEquals(Items.BONE, p.getInventory().getItem(10).getItem());
        p.closeContainer();
    }

    @Test
    void gateCommandsListCloseAndSetCoreAccess() {
        MinecraftServer server = Host.server();
        ServerPlayer p = Host.player("GtCmd");
        ResourceLocation ow = level().dimension().location();
        Gate g = Gate.of(Optional.of(p.getUUID()), Gate.CONJURED, 1, 2, -1L)
                .withEnd(0, new GateEnd(ow, new Vec3(X + 1.0, 70, 160.5), Direction.EAST, Direction.UP, 1, 2));
        GateState.get(server).put(g);
        // The list output must mention the new gate's id.
        assertTrue(Host.run(p, "quintessence gates list").stream().anyMatch(l -> l.contains(g.id().toString())));
        Host.run(p, "quintessence gates close " + g.id());
        assertTrue(GateState.get(server).get(g.id()).isEmpty());
        // A second close of the same id returns 0, because the gate is already gone.
        assertEquals(0, server.getCommands().performPrefixedCommand(p.createCommandSourceStack(),
                "quintessence gates close " + g.id()));

        BlockPos pos = place(p, new ItemStack(QBlocks.GATE_CORE.get()), X, 64, 190);
        GlobalPos core = GlobalPos.of(level().dimension(), pos);
        // Standing 2 blocks east of the core so that the access command finds it.
        p.teleportTo(X + 2.5, 64, 190.5);
        // Setting access to everyone succeeds with 1 and is stored on the core.
        assertEquals(1, server.getCommands().performPrefixedCommand(p.createCommandSourceStack(), "gate access everyone"));
        assertEquals(CoreData.EVERYONE, GateFrames.get(server).core(core).get().access());
        // Setting access to nobody fails with 0, and the access stays at EVERYONE.
        assertEquals(0, server.getCommands().performPrefixedCommand(p.createCommandSourceStack(), "gate access nobody"));
        assertEquals(CoreData.EVERYONE, GateFrames.get(server).core(core).get().access());
    }

    @Test
    void keyTooltipNamesItsDestinationAndOnlyAStampedKeyGlints() {
        Host.server();
        List<String> blank = keys(key(null));
        assertTrue(blank.contains("quintessence.key.blank") && blank.contains("quintessence.key.blank_hint"), blank.toString());
        List<String> stamped = keys(key("quintessence:nether"));
        assertTrue(stamped.contains("quintessence.key.to") && stamped.contains("quintessence.key.hint"), stamped.toString());
        // Only the stamped key glints.
        assertTrue(QItems.GATE_KEY.get().isFoil(key("quintessence:nether")));
        assertFalse(QItems.GATE_KEY.get().isFoil(key(null)));
    }

    /**
     * Collects the key's tooltip lines with an empty TooltipContext and the normal flag, and maps
     * each line to its translation key.
     */
    private static List<String> keys(ItemStack stack) {
        List<net.minecraft.network.chat.Component> lines = new java.util.ArrayList<>();
        stack.getItem().appendHoverText(stack, net.minecraft.world.item.Item.TooltipContext.EMPTY, lines,
                net.minecraft.world.item.TooltipFlag.NORMAL);
        return lines.stream().map(ThrallAndCastSupport::key).toList();
    }

    @Test
    void loggingOutDropsTheFarGateSession() {
        ServerPlayer p = Host.player("GtFarLeaver");
        FarGate.begin(p, 0F, Quintessence.id("far_gate"));
        assertTrue(FarGate.hasSession(p.getUUID()));
        // Posting the logout event is enough to drop the open session.
        NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.event.entity.player.PlayerEvent.PlayerLoggedOutEvent(p));
        assertFalse(FarGate.hasSession(p.getUUID()));
    }

    @Test
    void coreMenuButtonsToggleCycleAccessAndChooseAmongCoreAndVaultKeys() {
        MinecraftServer server = Host.server();
        ServerPlayer p = Host.player("GtMenu");
        BlockPos pos = place(p, new ItemStack(QBlocks.GATE_CORE.get()), X, 64, 220);
        GlobalPos core = GlobalPos.of(level().dimension(), pos);
        useOn(p, pos, key("quintessence:nether"));
        // The core holds the nether key, and a vault 3 blocks east holds the end key in its first
        // slot.
        BlockPos vaultPos = place(p, new ItemStack(QBlocks.KEY_VAULT.get()), X + 3, 64, 220);
        ((KeyVaultBlockEntity) level().getBlockEntity(vaultPos)).container().setItem(0, key("quintessence:end"));
        // An empty-hand use on the core opens its menu.
        useOn(p, pos, ItemStack.EMPTY);
        GateCoreMenu menu = (GateCoreMenu) p.containerMenu;
        boolean enabled = GateFrames.get(server).core(core).get().enabled();
        // Button 100 flips the enabled flag.
        assertTrue(menu.clickMenuButton(p, 100));
        assertEquals(!enabled, GateFrames.get(server).core(core).get().enabled());
        String access = GateFrames.get(server).core(core).get().access();
        // Button 101 moves access off its current value.
        assertTrue(menu.clickMenuButton(p, 101));
        assertFalse(access.equals(GateFrames.get(server).core(core).get().access()));
        List<GateFrames.Available> av = GateFrames.available(server, core);
        // Keys from the core and from the nearby vault are both offered, in this order: end first,
        // then nether.
        assertEquals(List.of("quintessence:end", "quintessence:nether"), av.stream().map(GateFrames.Available::id).toList());
        // Button 200 picks the first entry, end. Button 202 is refused, which fits 200 plus an
        // index into this list of two.
        assertTrue(menu.clickMenuButton(p, 200));
        assertEquals("quintessence:end", GateFrames.get(server).core(core).get().chosen());
        assertFalse(menu.clickMenuButton(p, 202));
        p.closeContainer();
    }
}

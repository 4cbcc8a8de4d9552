/*
 * Builds a frame gate the way a player would. It places a gate core from the hand, rings it with
 * frame blocks at the positions FrameLayout gives, and hands it keys through block use. The first
 * test fills the core's mana bank and ticks until the frame logic builds a landing arch in the
 * Nether and opens a linked FRAME gate. It then walks the owner through and checks that the bank
 * was charged. The second test checks that a selector block cycles the nearest core's chosen
 * destination, and that it reports when no core is in reach. Core data lives in GateFrames, keyed
 * by GlobalPos.
 */
package dev.zendera.quintessence.magic.gate;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.zendera.quintessence.Host;
import dev.zendera.quintessence.core.CoreSupport;
import dev.zendera.quintessence.core.QConfig;
import dev.zendera.quintessence.magic.MagicSupport;
import dev.zendera.quintessence.registry.QBlocks;
import dev.zendera.quintessence.registry.QDataComponents;
import dev.zendera.quintessence.registry.QItems;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.GlobalPos;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

/** The frame gate network: an arch with a key opens a frame gate that charges its crossings. */
class GateFrameTest {
    private static final int X = 35_000;

    /**
     * A gate key stamped with the given destination id.
     */
    private static ItemStack key(String destination) {
        ItemStack k = new ItemStack(QItems.GATE_KEY.get());
        k.set(QDataComponents.DESTINATION.get(), ResourceLocation.parse(destination));
        return k;
    }

    /** A standing arch facing north, its core placed by the player. */
    private static GlobalPos arch(ServerPlayer p, int x, int z) {
        ServerLevel level = p.serverLevel();
        MagicSupport.floor(level, x, 64, z, 3);
        BlockPos core = new BlockPos(x, 64, z);
        p.setYRot(0F); // facing south, so the core faces north
        ItemStack item = new ItemStack(QBlocks.GATE_CORE.get());
        p.setItemInHand(InteractionHand.MAIN_HAND, item);
        // The hit is on the top face of the block below the core's spot, as a right click on the
        // floor would be.
        item.useOn(new UseOnContext(p, InteractionHand.MAIN_HAND,
                new BlockHitResult(new Vec3(x + 0.5, 64, z + 0.5), Direction.UP, core.below(), false)));
        // Fills every frame position FrameLayout gives for a north-facing core at this spot.
        for (BlockPos f : FrameLayout.ring(core, Direction.NORTH))
            level.setBlock(f, QBlocks.ASTRAL_GATE_FRAME.get().defaultBlockState(), 3);
        return GlobalPos.of(level.dimension(), core);
    }

    /**
     * Tries the held item on the block first, and makes an empty-hand use only when the item use
     * did not consume the action.
     */
    private static void use(ServerPlayer p, BlockPos pos, ItemStack held) {
        ServerLevel level = p.serverLevel();
        p.setItemInHand(InteractionHand.MAIN_HAND, held);
        BlockHitResult hit = CoreSupport.hit(pos);
        if (!level.getBlockState(pos).useItemOn(held, level, p, InteractionHand.MAIN_HAND, hit).consumesAction())
            level.getBlockState(pos).useWithoutItem(level, p, hit);
    }

    @Test
    void archWithANetherKeyOpensAFrameGateThatChargesItsBank() {
        MinecraftServer server = Host.server();
        ServerPlayer p = Host.player("GfArch");
        GlobalPos core = arch(p, X, 0);
        assertEquals(Direction.NORTH, p.serverLevel().getBlockState(core.pos()).getValue(GateCoreBlock.FACING));
        // After these ticks the core has a frame but no key, so its reason reads NO_KEY.
        Host.tick(21);
        assertEquals(GateReason.NO_KEY, GateFrames.reason(core));
        use(p, core.pos(), key("quintessence:nether"));
        GateFrames st = GateFrames.get(server);
        // withMana returns new core data, which put stores back. A bank at FRAME_MANA_CAP means
        // mana does not keep the gate from opening.
        st.put(core, st.core(core).get().withMana(QConfig.get(QConfig.FRAME_MANA_CAP)));
        Host.tick(41); // one run builds the landing, the next opens the gate
        assertEquals(GateReason.OPEN, GateFrames.reason(core));
        assertTrue(p.serverLevel().getBlockState(core.pos()).getValue(GateCoreBlock.ACTIVE));
        // The opening of this arch, worked out from the core's position and its north orientation,
        // used to find which gate end sits here.
        GateEnd here = FrameLayout.opening(core.dimension().location(), core.pos(), new FrameLayout.Orient(Direction.NORTH, false));
        // This arch may be stored as either end a or end b, so both are compared, and the far end
        // is taken as the other one.
        Gate g = Gates.all(server).stream().filter(x -> Gate.FRAME.equals(x.kind()) && x.linked()
                && (here.equals(x.a().get()) || here.equals(x.b().get()))).findFirst().orElseThrow();
        GateEnd far = here.equals(g.a().get()) ? g.b().get() : g.a().get();
        assertEquals(Level.NETHER.location(), far.dimension());
        // a landing arch was built around the far end
        ServerLevel nether = server.getLevel(Level.NETHER);
        // The far end's core position in the Nether holds a gate core block.
        assertTrue(nether.getBlockState(FrameLayout.coreOf(far)).is(QBlocks.GATE_CORE.get()));

        // the owner steps through; the crossing to another dimension costs FRAME_FAR_COST from the bank
        int before = st.core(core).get().mana();
        // Placed at z 0.3 inside the arch and moving south at 0.2 per tick, so the next two ticks
        // carry the player across the opening.
        p.teleportTo(X + 0.5, 65.0, 0.3);
        p.setDeltaMovement(0, 0, 0.2);
        Host.tick(2);
        assertEquals(nether, p.serverLevel());
        // The bank lost exactly FRAME_FAR_COST for the one crossing into the Nether.
        assertEquals(before - QConfig.get(QConfig.FRAME_FAR_COST), GateFrames.get(server).core(core).get().mana());
        // Sent back to the overworld so the player is not left in the Nether.
        p.teleportTo(Host.server().overworld(), X + 0.5, 70, 10.5, 0, 0);
    }

    @Test
    void selectorCyclesTheNearestCoresDestination() {
        MinecraftServer server = Host.server();
        ServerPlayer p = Host.player("GfSelect");
        // A second arch on row 100, apart from the first test's arch on row 0.
        GlobalPos core = arch(p, X, 100);
        use(p, core.pos(), key("quintessence:nether"));
        // Two keys give the core two destinations to cycle between.
        use(p, core.pos(), key("quintessence:end"));
        // The selector sits 4 blocks east of the core, within reach of it.
        BlockPos selector = new BlockPos(X + 4, 64, 100);
        p.serverLevel().setBlock(selector, QBlocks.GATE_SELECTOR.get().defaultBlockState(), 3);
        String first = GateFrames.get(server).core(core).get().chosen();
        use(p, selector, ItemStack.EMPTY);
        String second = GateFrames.get(server).core(core).get().chosen();
        // The first press must change the choice to a destination that is not empty.
        assertTrue(!second.equals(first) && !second.isEmpty(), first + " -> " + second);
        use(p, selector, ItemStack.EMPTY);
        // A second press changes the choice again.
        assertTrue(!GateFrames.get(server).core(core).get().chosen().equals(second));
        // no core in reach
        BlockPos lonely = new BlockPos(X + 40, 64, 100);
        // 40 blocks east of the core; the selector answers with selector_none.
        p.serverLevel().setBlock(lonely, QBlocks.GATE_SELECTOR.get().defaultBlockState(), 3);
        use(p, lonely, ItemStack.EMPTY);
        // The reply is read as the last message and cast to TranslatableContents to get its key.
        var last = p.receivedMessages().get(p.receivedMessages().size() - 1);
        assertEquals("quintessence.frame.selector_none", ((TranslatableContents) last.getContents()).getKey());
    }
}

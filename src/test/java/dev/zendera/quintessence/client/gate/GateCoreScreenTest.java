/*
 * Places a Gate Core through the normal item-use path and opens it as its owner, then checks the
 * client's GateCoreScreen. After one server tick and one client tick, the menu holds the server's
 * info. The frame then draws an empty mana bar against the configured cap and a no-vaults line.
 * Clicking the toggle must flip the core's enabled flag on the server and swap the button's label.
 * The screen and container are closed in finally so later tests start without them.
 */
package dev.zendera.quintessence.client.gate;

import static dev.zendera.quintessence.client.ClientSupport.click;
import static dev.zendera.quintessence.magic.ThrallAndCastSupport.key;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.zendera.quintessence.Host;
import dev.zendera.quintessence.core.QConfig;
import dev.zendera.quintessence.magic.gate.GateFrames;
import dev.zendera.quintessence.registry.QBlocks;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.GlobalPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.ClientHooks;
import org.junit.jupiter.api.Test;

/** The Gate Core's screen: a placed core opened by its owner shows the server's snapshot and toggles it. */
class GateCoreScreenTest {

    @Test
    void placedCoreOpensWithItsSnapshotAndTheToggleFlipsIt() {
        ServerPlayer p = Host.player("GateCore");
        ServerLevel level = p.serverLevel();
        Minecraft mc = Minecraft.getInstance();
        // The core goes on the block above the stone floor. The player stands two blocks south of
        // it with yaw 180, facing north toward it.
        BlockPos floor = new BlockPos(67_200, 64, 67_200), pos = floor.above();
        level.setBlock(floor, Blocks.STONE.defaultBlockState(), 3);
        p.moveTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 2.5, 180, 0);
        p.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(QBlocks.GATE_CORE.get()));
        // Uses the held core on the top face of the floor, so placement runs as it would for a
        // player's click.
        p.getMainHandItem().useOn(new UseOnContext(p, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(floor).add(0, 0.5, 0), Direction.UP, floor, false)));
        assertTrue(level.getBlockState(pos).is(QBlocks.GATE_CORE.get()));
        GlobalPos core = GlobalPos.of(level.dimension(), pos);
        // Placing the block must also register the core with GateFrames for the server.
        assertTrue(GateFrames.get(Host.server()).core(core).isPresent());

        // Using the placed block with an empty hand is what opens GateCoreScreen on the client.
        level.getBlockState(pos).useWithoutItem(level, p, new BlockHitResult(Vec3.atCenterOf(pos), Direction.SOUTH, pos, false));
        GateCoreScreen screen = assertInstanceOf(GateCoreScreen.class, mc.screen);
        try {
            // One server tick and one client tick let the info reach the menu before it is read.
            Host.tick(1);
            mc.tick();
            var info = screen.getMenu().info();
            assertNotNull(info);
            List<String> text = ClientHooks.renderFrame(0, 0, 0).drawnStrings();
            assertTrue(text.contains(Component.translatable("quintessence.frame.mana_bar", 0,
                    QConfig.get(QConfig.FRAME_MANA_CAP)).getString()), text::toString);
            assertTrue(text.contains(Component.translatable("quintessence.frame.no_vaults").getString()), text::toString);

            boolean enabled = info.enabled();
            // Finds the toggle by its label key, which depends on the current state: close when
            // enabled, open when not.
            AbstractWidget toggle = screen.children().stream().filter(w -> w instanceof AbstractWidget a
                    && key(a.getMessage()).equals(enabled ? "quintessence.frame.close" : "quintessence.frame.open"))
                    .map(w -> (AbstractWidget) w).findFirst().orElseThrow();
            click(toggle);
            mc.tick();
            assertEquals(!enabled, GateFrames.get(Host.server()).core(core).orElseThrow().enabled());
            // The label must now name the opposite action from the one clicked.
            assertEquals(enabled ? "quintessence.frame.open" : "quintessence.frame.close", key(toggle.getMessage()));
        } finally {
            mc.setScreen(null);
            p.closeContainer();
        }
    }
}

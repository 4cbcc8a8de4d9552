/*
 * Places the target dummy item twice through UseOnContext, at x 45 403 and then 45 407. Only one
 * dummy may remain in AREA, and it must be the second, centred at 45 407.5. The dummy is then hit
 * for 7 and its translated name read after a few ticks. Last, the owner logs out and the dummy
 * must be gone.
 */
package dev.zendera.quintessence.magic.mobs;

import static org.junit.jupiter.api.Assertions.*;

import dev.zendera.quintessence.Host;
import dev.zendera.quintessence.core.CoreSupport;
import dev.zendera.quintessence.magic.MagicSupport;
import dev.zendera.quintessence.registry.QItems;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.Test;

/** Target dummy: the item places one dummy per player, which leaves with its owner. */
class TargetDummyTest {
    /**
     * Spans x 45 400 to 45 420 and y 50 to 80 round z 45 000, covering both placement columns.
     */
    private static final AABB AREA = new AABB(45_400, 50, 44_990, 45_420, 80, 45_010);

    /**
     * Puts a fresh dummy stack in the main hand and uses it on block (x, 63, 45 000), as a
     * right-click on that block would.
     */
    private static void place(net.minecraft.server.level.ServerPlayer p, int x) {
        var stack = new ItemStack(QItems.TARGET_DUMMY.get());
        p.setItemInHand(InteractionHand.MAIN_HAND, stack);
        BlockPos at = new BlockPos(x, 63, 45_000);
        stack.useOn(new UseOnContext(p, InteractionHand.MAIN_HAND, CoreSupport.hit(at)));
    }

    @Test
    void dummyIsSinglePerOwnerAndRemovedOnLogout() {
        var p = Host.player("TDummyOwner");
        p.teleportTo(45_405.5, 64, 45_000.5);
        MagicSupport.floor(p.serverLevel(), 45_405, 64, 45_000, 6);
        place(p, 45_403);
        place(p, 45_407);
        var dummies = p.serverLevel().getEntitiesOfClass(TargetDummy.class, AREA);
        assertEquals(1, dummies.size());
        // The remaining dummy sits at the second placement's block centre, so the first one was
        // replaced, not the second one refused.
        assertEquals(45_407.5, dummies.get(0).getX(), 0.01);
        // A hit shows on its name: last hit and total; the dummy itself does not fall.
        var dummy = dummies.get(0);
        dummy.hurt(p.damageSources().playerAttack(p), 7);
        Host.tick(6);
        var line = (net.minecraft.network.chat.contents.TranslatableContents) dummy.getCustomName().getContents();
        assertEquals("quintessence.dummy.line", line.getKey());
        // Arguments 0 and 2 of the name are last hit and total; after a single 7-point hit both
        // read 7.0.
        assertEquals(java.util.List.of("7.0", "7.0"), java.util.List.of(String.valueOf(line.getArgs()[0]), String.valueOf(line.getArgs()[2])));
        assertTrue(dummy.isAlive());
        MagicSupport.logout(p);
        assertTrue(p.serverLevel().getEntitiesOfClass(TargetDummy.class, AREA).isEmpty());
    }
}

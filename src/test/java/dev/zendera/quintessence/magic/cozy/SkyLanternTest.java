/*
 * One test launches sky lanterns from a stack of 64 until the configured per-player cap, then
 * tries once more. It checks that the refused use sends only the cap message and takes no item.
 * Then it logs the player out and looks for lanterns in a box around the player.
 */
package dev.zendera.quintessence.magic.cozy;

import static org.junit.jupiter.api.Assertions.*;

import dev.zendera.quintessence.Host;
import dev.zendera.quintessence.magic.MagicSupport;
import dev.zendera.quintessence.registry.QCozy;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Test;

/** Sky lanterns rise from the hand, up to the per-player cap, and leave with their owner. */
class SkyLanternTest {
    @Test
    void lanternsRiseUpToTheCapAndLeaveWithTheOwner() {
        var p = Host.player("TLanterns");
        p.teleportTo(47_200.5, 64, 45_000.5);
        var level = p.serverLevel();
        // The search box reaches 64 blocks around the player, so lanterns still rising near the
        // launch point are found.
        var box = p.getBoundingBox().inflate(64);
        var stack = new ItemStack(QCozy.ITEMS.get("sky_lantern").get(), 64);
        p.setItemInHand(InteractionHand.MAIN_HAND, stack);
        stack.use(level, p, InteractionHand.MAIN_HAND);
        assertEquals(63, stack.getCount());
        assertEquals(1, level.getEntitiesOfClass(SkyLanternEntity.class, box).size());
        int cap = dev.zendera.quintessence.core.QConfig.get(dev.zendera.quintessence.core.QConfig.SKY_LANTERNS_PER_PLAYER);
        // The loop starts at 1 because one lantern is already up, so afterwards exactly cap
        // lanterns are out and cap items are used.
        for (int i = 1; i < cap; i++) stack.use(level, p, InteractionHand.MAIN_HAND);
        int from = p.receivedMessages().size();
        stack.use(level, p, InteractionHand.MAIN_HAND);
        assertEquals(java.util.List.of("quintessence.skylantern.cap_player"), MagicSupport.keys(p, from));
        // The refused use takes nothing; with a cap of 3, for example, 64 - 3 = 61 items are left.
        assertEquals(64 - cap, stack.getCount());
        // After logout the same box must hold no lanterns at all.
        MagicSupport.logout(p);
        assertTrue(level.getEntitiesOfClass(SkyLanternEntity.class, box).isEmpty());
    }
}

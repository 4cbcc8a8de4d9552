/*
 * Covers each outcome of reading a dimensional scroll. An unbound scroll refuses use and sends
 * only the blank key. One bound to an unknown destination also says blank at finishUsingItem,
 * returns the same stack and leaves the player in place. A scroll bound to the nether consumes the
 * use, moves the player there, costs mana, keeps its count of one and starts a cooldown.
 */
package dev.zendera.quintessence.magic.travel;

import static org.junit.jupiter.api.Assertions.*;

import dev.zendera.quintessence.Host;
import dev.zendera.quintessence.magic.MagicSupport;
import dev.zendera.quintessence.registry.QDataComponents;
import dev.zendera.quintessence.registry.QItems;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Test;

/** Dimensional scroll: a blank scroll will not read, and a destination gone by the end says blank. */
class DimensionalScrollTest {
    @Test
    void blankAndVanishedDestinationsSayBlank() {
        var p = Host.player("TScroll");
        p.teleportTo(45_500.5, 64, 45_000.5);
        var stack = new ItemStack(QItems.DIMENSIONAL_SCROLL.get());
        p.setItemInHand(InteractionHand.MAIN_HAND, stack);
        // Message count before the use, so MagicSupport.keys only looks at keys sent after it.
        int from = p.receivedMessages().size();
        assertFalse(stack.use(p.level(), p, InteractionHand.MAIN_HAND).getResult().consumesAction());
        assertEquals(java.util.List.of("quintessence.travel.blank"), MagicSupport.keys(p, from));

        // Bound to a destination that no longer exists when the reading ends.
        stack.set(QDataComponents.DESTINATION.get(), ResourceLocation.fromNamespaceAndPath("quintessence", "gone"));
        from = p.receivedMessages().size();
        var pos = p.position();
        // finishUsingItem is called directly, without a use step, to reach the end-of-reading path
        // with the gone destination.
        assertSame(stack, stack.finishUsingItem(p.level(), p));
        assertEquals(java.util.List.of("quintessence.travel.blank"), MagicSupport.keys(p, from));
        assertEquals(pos, p.position());
    }

    @Test
    void boundScrollJumpsToItsDimensionAndPays() {
        var p = Host.player("TScrollJump");
        MagicSupport.caster(p, "quintessence:sanctum");
        p.teleportTo(45_550.5, 64, 45_000.5);
        // The host loads the nether with the world.
        Host.server().createLevel(net.minecraft.world.level.Level.NETHER);
        var stack = new ItemStack(QItems.DIMENSIONAL_SCROLL.get());
        stack.set(QDataComponents.DESTINATION.get(), ResourceLocation.fromNamespaceAndPath("quintessence", "nether"));
        p.setItemInHand(InteractionHand.MAIN_HAND, stack);
        // Mana is read before the use so the drop after the jump can be checked.
        float mana = MagicSupport.mana(p);
        assertTrue(stack.use(p.level(), p, InteractionHand.MAIN_HAND).getResult().consumesAction());
        stack.finishUsingItem(p.level(), p);
        assertEquals(net.minecraft.world.level.Level.NETHER, p.level().dimension());
        assertTrue(MagicSupport.mana(p) < mana);
        // The scroll is not used up by a successful jump.
        assertEquals(1, stack.getCount());
        assertTrue(p.getCooldowns().isOnCooldown(QItems.DIMENSIONAL_SCROLL.get()));
    }
}

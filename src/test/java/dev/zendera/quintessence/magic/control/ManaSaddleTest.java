/*
 * Uses the mana saddle on two creatures. A wither is refused as too strong, with one message and
 * no action consumed. A pig is accepted, and the player rides it with its AI off. Using the saddle
 * again in the air then ends control.
 */
package dev.zendera.quintessence.magic.control;

import static org.junit.jupiter.api.Assertions.*;

import dev.zendera.quintessence.Host;
import dev.zendera.quintessence.magic.MagicSupport;
import dev.zendera.quintessence.registry.QItems;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Test;

/** The mana saddle takes control of a creature not too strong for it; used again, it lets go. */
class ManaSaddleTest {
    @Test
    void saddleStartsAndEndsControl() {
        var p = Host.player("TSaddle");
        p.teleportTo(46_000.5, 64, 45_000.5);
        MagicSupport.caster(p, "quintessence:sanctum");
        Mob pig = EntityType.PIG.create(p.serverLevel());
        pig.moveTo(46_001.5, 64, 45_000.5, 0, 0);
        p.serverLevel().addFreshEntity(pig);
        var saddle = new ItemStack(QItems.MANA_SADDLE.get());
        p.setItemInHand(InteractionHand.MAIN_HAND, saddle);
        // a wither's 300 health puts it past the power threshold
        Mob wither = EntityType.WITHER.create(p.serverLevel());
        wither.moveTo(46_000.5, 64, 45_001.5, 0, 0);
        p.serverLevel().addFreshEntity(wither);
        int from = p.receivedMessages().size();
        // A failed interaction must not consume the action, and exactly one refusal key is
        // expected.
        assertFalse(saddle.interactLivingEntity(p, wither, InteractionHand.MAIN_HAND).consumesAction());
        assertEquals(java.util.List.of("quintessence.control.refuse.too_strong"), MagicSupport.keys(p, from));
        // The wither is removed before the pig is tried, so only the pig remains nearby.
        wither.discard();
        var r = saddle.interactLivingEntity(p, pig, InteractionHand.MAIN_HAND);
        // The message supplier shows all chat if the saddle refuses the pig.
        assertTrue(r.consumesAction(), () -> p.receivedMessages().toString());
        assertTrue(Control.active(p.getUUID()));
        assertSame(pig, p.getVehicle());
        assertTrue(pig.isNoAi());
        // Using the saddle with no target is the release path.
        saddle.use(p.level(), p, InteractionHand.MAIN_HAND);
        assertFalse(Control.active(p.getUUID()));
    }
}

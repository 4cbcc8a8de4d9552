/*
 * Takes control of a pig with the mana saddle, then checks upkeep across ticks. Mana falls while
 * control lasts. When the pool is nearly empty, control ends with a no_mana message, the player is
 * dismounted and the pig's AI stays off for the configured stun time before coming back.
 */
package dev.zendera.quintessence.magic.control;

import static org.junit.jupiter.api.Assertions.*;

import dev.zendera.quintessence.Host;
import dev.zendera.quintessence.core.QConfig;
import dev.zendera.quintessence.magic.MagicSupport;
import dev.zendera.quintessence.registry.QAttachments;
import dev.zendera.quintessence.registry.QItems;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Test;

/** Riding a controlled creature drains mana each tick; an empty pool ends control and leaves the creature stunned for a while. */
class ControlUpkeepTest {
    @Test
    void controlDrainsManaAndEndsStunnedWhenItRunsOut() {
        var p = Host.player("ZcControl");
        p.teleportTo(152_000.5, 64, 45_000.5);
        MagicSupport.caster(p, "quintessence:sanctum");
        Mob pig = EntityType.PIG.create(p.serverLevel());
        pig.moveTo(152_001.5, 64, 45_000.5, 0, 0);
        p.serverLevel().addFreshEntity(pig);
        var saddle = new ItemStack(QItems.MANA_SADDLE.get());
        p.setItemInHand(InteractionHand.MAIN_HAND, saddle);
        // The saddle must accept the pig, or the rest of the test has nothing to measure.
        assertTrue(saddle.interactLivingEntity(p, pig, InteractionHand.MAIN_HAND).consumesAction());
        float before = MagicSupport.mana(p);
        Host.tick(20);
        assertTrue(MagicSupport.mana(p) < before, "no upkeep paid");
        assertTrue(Control.active(p.getUUID()));

        int from = p.receivedMessages().size();
        // The pool is set just above zero so that the next upkeep drain empties it.
        QAttachments.mana(p).set(0.01f);
        Host.tick(2);
        assertFalse(Control.active(p.getUUID()));
        assertTrue(MagicSupport.keys(p, from).contains("quintessence.control.end.no_mana"));
        assertNull(p.getVehicle());
        assertTrue(pig.isNoAi(), "the creature was not left stunned");
        // The stun length is configured in seconds, so it is converted at 20 ticks a second, plus
        // 2 ticks of margin.
        Host.tick(QConfig.get(QConfig.CONTROL_STUN_SECONDS) * 20 + 2);
        assertFalse(pig.isNoAi(), "the stun never ended");
        // The pig and the saddle are removed so that later tests in the shared world do not meet
        // them.
        pig.discard();
        p.getInventory().clearContent();
    }

    @org.junit.jupiter.api.extension.RegisterExtension
    static final dev.zendera.quintessence.magic.ClassCleanup VISIT = new dev.zendera.quintessence.magic.ClassCleanup("Zc");
}

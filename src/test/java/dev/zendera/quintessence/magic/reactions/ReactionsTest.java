/*
 * Inscribes water and earth bolts into grimoire slots 0 and 1 and fires them in turn at a zombie
 * three blocks ahead, while Seen records each ElementReactionEvent. The water hit alone must fire
 * no event. The earth hit on the marked target must fire exactly one, for mire, with the caster
 * and target set and slowness applied.
 */
package dev.zendera.quintessence.magic.reactions;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.zendera.quintessence.Host;
import dev.zendera.quintessence.api.event.ElementReactionEvent;
import dev.zendera.quintessence.core.CoreSupport;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.monster.Zombie;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.common.NeoForge;
import org.junit.jupiter.api.Test;

/** Spell hits mark their element on the target; a second element that matches a reaction sets it off. */
class ReactionsTest {

    /**
     * Records every ElementReactionEvent on the bus, so the test can count and inspect them.
     */
    public static final class Seen {
        final List<ElementReactionEvent> events = new ArrayList<>();
        @SubscribeEvent public void on(ElementReactionEvent e) { events.add(e); }
    }

    @Test
    void waterThenEarthBoltSetOffMireOnTheTarget() {
        ServerPlayer p = CoreSupport.awake("ReactMire");
        CoreSupport.deepPool(p, 100);
        p.teleportTo(14000.5, 64, 14000.5);
        // Yaw 0 and pitch 0 face along +z, where the zombie stands three blocks ahead at z
        // 14003.5.
        p.setYRot(0);
        p.setXRot(0);
        Zombie z = CoreSupport.zombie(p.serverLevel(), 14000.5, 64, 14003.5);
        Seen seen = new Seen();
        NeoForge.EVENT_BUS.register(seen);
        try {
            Host.run(p, "quintessence inscribe 0 quintessence:bolt water");
            Host.run(p, "quintessence inscribe 1 quintessence:bolt earth");
            assertEquals(List.of(), CoreSupport.run(p, "quintessence cast 0"));
            // Six ticks for the bolt to fly three blocks and hit.
            Host.tick(6);
            assertTrue(z.getHealth() < z.getMaxHealth(), "the water bolt hit");
            assertTrue(seen.events.isEmpty());
            // Cooldowns are cleared so the second cast is not refused.
            Host.run(p, "quintessence cooldowns @s reset");
            assertEquals(List.of(), CoreSupport.run(p, "quintessence cast 1"));
            Host.tick(6);
            // The earth hit on the water-marked zombie is the only trigger, so exactly one event
            // arrives.
            assertEquals(1, seen.events.size());
            ElementReactionEvent e = seen.events.get(0);
            assertEquals(ResourceLocation.parse("quintessence:mire"), e.reaction());
            assertEquals(p, e.caster());
            assertEquals(z, e.target());
            assertTrue(z.hasEffect(MobEffects.MOVEMENT_SLOWDOWN), "the reaction's effect applies");
        } finally {
            NeoForge.EVENT_BUS.unregister(seen);
            z.discard();
        }
    }
}

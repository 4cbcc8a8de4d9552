/*
 * Measures how well a zombie and a pig see the player by posting a visibility event. With weather
 * cleared the zombie gets the full 1.0. During fog the zombie gets less, while the pig still gets
 * 1.0.
 */
package dev.zendera.quintessence.magic.weather;

import static org.junit.jupiter.api.Assertions.*;

import dev.zendera.quintessence.Host;
import dev.zendera.quintessence.core.CoreSupport;

import net.minecraft.world.entity.EntityType;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingEvent;
import org.junit.jupiter.api.Test;

/** In fog, hostile mobs see exposed players less well; without fog, as usual. */
class FogTest {
    private static double seen(net.minecraft.server.level.ServerPlayer p, net.minecraft.world.entity.Entity looker) {
        // The event starts at 1.0 and the result is whatever modifier the listeners leave on it.
        return NeoForge.EVENT_BUS.post(new LivingEvent.LivingVisibilityEvent(p, looker, 1.0)).getVisibilityModifier();
    }

    @Test
    void fogCutsHostileDetection() {
        var p = Host.player("TFog");
        p.teleportTo(50_800.5, 64, 45_000.5);
        var level = p.serverLevel();
        var zombie = CoreSupport.zombie(level, 50_805.5, 64, 45_000.5);
        // The pig is created but not added to the level; it only serves as a non-hostile looker.
        var pig = EntityType.PIG.create(level);
        Host.run(p, "quintessence weather stop");
        Host.tick(400);
        assertEquals(1.0, seen(p, zombie), 1e-9);
        try {
            Host.run(p, "quintessence weather start fog 600");
            Host.tick(400);
            assertTrue(seen(p, zombie) < 1.0);
            assertEquals(1.0, seen(p, pig), 1e-9);
        } finally {
            Host.run(p, "quintessence weather stop");
            Host.tick(400);
            zombie.discard();
        }
    }
}

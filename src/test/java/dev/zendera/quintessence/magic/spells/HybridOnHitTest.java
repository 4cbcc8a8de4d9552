/*
 * Checks in a live server that a bolt inscribed with lightning both hurts a zombie ahead and
 * leaves it burning. The caster is readied, placed at its own far coordinate facing +z, inscribed
 * and made to cast. The world is then ticked before the zombie's health and fire ticks are read,
 * and the zombie is discarded whatever the outcome.
 */
package dev.zendera.quintessence.magic.spells;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.zendera.quintessence.Host;
import dev.zendera.quintessence.core.CoreSupport;

import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.monster.Zombie;
import org.junit.jupiter.api.Test;

/** A hybrid without on_hit of its own inherits its components' (fire's ignite for lightning). */
class HybridOnHitTest {
    @Test
    void aLightningBoltSetsItsTargetAlightLikeFire() {
        ServerPlayer p = CoreSupport.awake("ZB_hybrid");
        CoreSupport.deepPool(p, 100);
        // With yaw and pitch at zero the caster faces +z, so the zombie at z 4.5 stands four
        // blocks straight ahead of it.
        p.teleportTo(306_000.5, 64, 0.5);
        p.setYRot(0);
        p.setXRot(0);
        Host.run(p, "quintessence unlock @s element all");
        assertEquals(List.of("quintessence.inscribed"), CoreSupport.run(p, "quintessence inscribe 3 quintessence:bolt lightning"));
        Zombie z = CoreSupport.zombie(p.serverLevel(), 306_000.5, 64, 4.5);
        try {
            assertEquals(List.of(), CoreSupport.run(p, "quintessence cast 3"));
            // Eight ticks are run before either check, so the hit and the ignite are read after
            // the bolt has had time to land.
            Host.tick(8);
            assertTrue(z.getHealth() < z.getMaxHealth(), "hit");
            assertTrue(z.getRemainingFireTicks() > 0, "inherits fire's ignite");
        } finally {
            z.discard();
        }
    }
}

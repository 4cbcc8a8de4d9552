package dev.zendera.quintessence.magic.eclipse;

import static org.junit.jupiter.api.Assertions.*;

import dev.zendera.quintessence.Host;
import dev.zendera.quintessence.core.CoreSupport;
import dev.zendera.quintessence.magic.MagicSupport;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.attributes.Attributes;
import org.junit.jupiter.api.Test;

/** Eclipse: a dome that dims the senses of enemy mobs inside it and shades the undead. */
class EclipseTest {
    @Test
    void domeBlindsEnemiesInside() {
        var p = Host.player("TEclipse");
        p.teleportTo(46_800.5, 64, 45_000.5);
        var zombie = CoreSupport.zombie(p.serverLevel(), 46_805.5, 64, 45_000.5);
        zombie.igniteForTicks(200);
        MagicSupport.caster(p, "quintessence:eclipse");
        assertTrue(MagicSupport.cast(p).isEmpty());
        assertTrue(Eclipse.inside(p.level(), p.position()));
        Host.tick(20);
        var id = ResourceLocation.fromNamespaceAndPath("quintessence", "eclipse_blind");
        assertNotNull(zombie.getAttribute(Attributes.FOLLOW_RANGE).getModifier(id));
        // undead burning in daylight are put out inside the dome
        assertFalse(zombie.isOnFire());
        Eclipse.close(p.getUUID());
        Host.tick(20);
        assertNull(zombie.getAttribute(Attributes.FOLLOW_RANGE).getModifier(id));
        zombie.discard();
    }
}

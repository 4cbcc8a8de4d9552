package dev.zendera.quintessence.magic.taming;

import static org.junit.jupiter.api.Assertions.*;

import dev.zendera.quintessence.Host;
import dev.zendera.quintessence.magic.Area45Support;

import net.minecraft.world.entity.EntityType;
import org.junit.jupiter.api.Test;

/** Taming binds the creature in sight to the caster. */
class TamingTest {
    @Test
    void tameBindsTheCreatureInSight() {
        var p = Host.player("T45Tamer");
        var level = p.serverLevel();
        p.teleportTo(48_400.5, 64, 44_997.5);
        p.setYRot(0);
        p.setXRot(0);
        var mob = EntityType.ZOMBIE.create(level);
        mob.moveTo(48_400.5, 64, 45_000.5, 0, 0);
        level.addFreshEntity(mob);
        Area45Support.caster(p, "quintessence:tame");
        assertEquals(java.util.List.of("quintessence.tame.done"), Area45Support.cast(p));
        assertTrue(Taming.of(p).contains(mob));
        assertTrue(mob.isPersistenceRequired());
    }
}

/*
 * Casts tame at a Wither and then at a zombie in the caster's line of sight. The boss is refused
 * and is not added to the roster, while the zombie is bound and set to persist.
 */
package dev.zendera.quintessence.magic.taming;

import static org.junit.jupiter.api.Assertions.*;

import dev.zendera.quintessence.Host;
import dev.zendera.quintessence.core.CoreSupport;
import dev.zendera.quintessence.magic.MagicSupport;

import net.minecraft.world.entity.EntityType;
import org.junit.jupiter.api.Test;

/** Taming binds the creature in sight to the caster; a boss is refused. */
class TamingTest {
    @Test
    void tameBindsTheCreatureInSight() {
        var p = Host.player("TTamer");
        var level = p.serverLevel();
        p.teleportTo(48_400.5, 64, 44_997.5);
        p.setYRot(0);
        p.setXRot(0);
        MagicSupport.caster(p, "quintessence:tame");
        var wither = EntityType.WITHER.create(level);
        wither.moveTo(48_400.5, 64, 45_000.5, 0, 0);
        level.addFreshEntity(wither);
        // Refusing the boss also gives a no-place failure, in this order.
        assertEquals(java.util.List.of("quintessence.tame.refuse.boss", "quintessence.fail.no_place"),
                MagicSupport.cast(p));
        assertFalse(Taming.of(p).contains(wither));
        // The Wither is removed so the next cast finds the zombie instead.
        wither.discard();
        var mob = CoreSupport.zombie(level, 48_400.5, 64, 45_000.5);
        assertEquals(java.util.List.of("quintessence.tame.done"), MagicSupport.cast(p));
        assertTrue(Taming.of(p).contains(mob));
        // A tamed creature is marked as requiring persistence.
        assertTrue(mob.isPersistenceRequired());
    }
}

/*
 * Tames a zombie by casting, then sends TameActionPayload from the client side with first a random
 * UUID and then the zombie's UUID. Only the matching id frees the zombie, which leaves the roster,
 * is no longer a thrall, has no custom name and is still alive in the world. The class cleanup
 * extension is given the same "Zc" prefix that the player name starts with.
 */
package dev.zendera.quintessence.magic.taming;

import static org.junit.jupiter.api.Assertions.*;

import dev.zendera.quintessence.Host;
import dev.zendera.quintessence.core.CoreSupport;
import dev.zendera.quintessence.magic.MagicSupport;
import dev.zendera.quintessence.magic.necro.Thralls;
import dev.zendera.quintessence.network.TameActionPayload;

import java.util.UUID;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.Test;

/** Releasing a tamed creature from the codex frees it: off the roster, unbound, unnamed, still there. */
class TamingReleaseTest {
    @Test
    void releaseFreesTheCreature() {
        var p = Host.player("ZcReleaser"); // joined last: the client is this player's
        var level = p.serverLevel();
        // Three blocks north of the zombie, facing +Z toward it.
        p.teleportTo(158_000.5, 64, 44_997.5);
        p.setYRot(0);
        p.setXRot(0);
        var mob = CoreSupport.zombie(level, 158_000.5, 64, 45_000.5);
        MagicSupport.caster(p, "quintessence:tame");
        assertEquals(java.util.List.of("quintessence.tame.done"), MagicSupport.cast(p));
        UUID id = mob.getUUID();
        assertTrue(Thralls.isTamed(mob));

        // A random UUID matches no tamed creature, so the roster must be unchanged.
        PacketDistributor.sendToServer(new TameActionPayload(UUID.randomUUID()));
        assertTrue(Taming.of(p).contains(mob), "an unknown id released something");
        PacketDistributor.sendToServer(new TameActionPayload(id));
        assertFalse(Taming.of(p).stream().anyMatch(m -> m.getUUID().equals(id)), "still on the roster");
        // Searches three blocks around the zombie's spawn, from y 60 to 70, for a live mob with
        // the same UUID.
        var wild = level.getEntitiesOfClass(Mob.class, new AABB(158_000 - 3, 60, 45_000 - 3, 158_000 + 3, 70, 45_000 + 3),
                m -> m.getUUID().equals(id) && m.isAlive());
        assertEquals(1, wild.size(), "the freed creature is gone");
        assertFalse(Thralls.isTamed(wild.get(0)));
        assertNull(wild.get(0).getCustomName());
        // The zombie is removed so that it does not outlive the test.
        wild.get(0).discard();
    }

    @org.junit.jupiter.api.extension.RegisterExtension
    static final dev.zendera.quintessence.magic.ClassCleanup VISIT = new dev.zendera.quintessence.magic.ClassCleanup("Zc");
}

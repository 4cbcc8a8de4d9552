/*
 * Compares a plain fire bolt with the same bolt carrying the seek rune, each fired along +z at a
 * zombie two blocks to the side and fourteen ahead. shoot inscribes slot 1, resets cooldowns and
 * mana, casts, waits 40 ticks and returns the health the zombie lost. The plain bolt must miss
 * entirely, and the seeking bolt must hit.
 */
package dev.zendera.quintessence.magic.spells;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.zendera.quintessence.Host;
import dev.zendera.quintessence.core.CoreSupport;
import dev.zendera.quintessence.magic.pentagram.Pentagram;
import dev.zendera.quintessence.network.InscribePayload;
import dev.zendera.quintessence.network.QNetwork;

import java.util.List;
import java.util.Optional;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.monster.Zombie;
import org.junit.jupiter.api.Test;

/** A bolt flies straight; with the seek rune it homes in on a mob off its line. */
class SpellProjectileTest {

    private static float shoot(ServerPlayer p, boolean seek) {
        var bolt = Pentagram.parse(ResourceLocation.parse("quintessence:bolt"), "fire,-,fire,-,fire;2-4");
        // The rune seat at point 0 is charged by the 2-4 chord.
        if (seek) bolt = bolt.withRunes(List.of(Optional.of(ResourceLocation.parse("quintessence:seek")),
                Optional.empty(), Optional.empty(), Optional.empty(), Optional.empty()));
        // GUARD's record for this player is cleared before each inscription, since shoot runs
        // twice in a row for the same player.
        QNetwork.GUARD.forget(p.getUUID());
        CoreSupport.send(p, new InscribePayload(1, Optional.of(bolt)));
        p.setYRot(0);
        p.setXRot(0);
        // Offset by two blocks on x, the zombie stands off the bolt's straight line, so only a
        // bent path reaches it.
        Zombie z = CoreSupport.zombie(p.serverLevel(), p.getX() + 2, p.getY(), p.getZ() + 14);
        Host.run(p, "quintessence cooldowns @s reset");
        Host.run(p, "quintessence mana @s full");

        assertEquals(List.of(), CoreSupport.run(p, "quintessence cast 1"));
        Host.tick(40);
        // Lost health is read before the zombie is discarded; a result of 0 means a miss.
        float lost = z.getMaxHealth() - z.getHealth();
        z.discard();
        return lost;
    }

    @Test
    void seekRuneBendsTheBoltOntoAMobBesideItsLine() {
        ServerPlayer p = CoreSupport.awake("ProjectileSeek");
        CoreSupport.deepPool(p, 100);
        // The plain bolt is fired first, and a loss of zero within 1e-6 shows that it flew past.
        assertEquals(0, shoot(p, false), 1e-6);
        assertTrue(shoot(p, true) > 0, "homing bolt hits");
    }
}

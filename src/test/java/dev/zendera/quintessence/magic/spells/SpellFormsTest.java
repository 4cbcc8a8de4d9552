/*
 * Casts form spells from grimoire slot 1 at zombies placed relative to the caster, and reads their
 * health to tell when damage lands. ahead turns the caster to face +z and puts a zombie three
 * blocks in front; cast inscribes, resets cooldowns, fills mana and casts, expecting no reply
 * messages. Ray and cone are checked with no ticks after the cast, the zone across later ticks,
 * and the trap both after a 120-tick wait and when freshly laid.
 */
package dev.zendera.quintessence.magic.spells;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.zendera.quintessence.Host;
import dev.zendera.quintessence.core.CoreSupport;

import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.Test;

/** The instant forms strike at once; a lingering zone keeps pulsing through the server tasks. */
class SpellFormsTest {

    private static Zombie ahead(ServerPlayer p) {
        p.setYRot(0);
        // The facing is set here because the zombie goes at +3 on z, which is straight ahead only
        // at yaw 0 and pitch 0.
        p.setXRot(0);
        return CoreSupport.zombie(p.serverLevel(), p.getX(), p.getY(), p.getZ() + 3);
    }

    private static void cast(ServerPlayer p, String spell) {
        assertEquals(List.of("quintessence.inscribed"), CoreSupport.run(p, "quintessence inscribe 1 quintessence:" + spell));
        Host.run(p, "quintessence cooldowns @s reset");
        Host.run(p, "quintessence mana @s full");
        // An empty reply list means the cast went through; a refusal would appear here as a
        // message key.
        assertEquals(List.of(), CoreSupport.run(p, "quintessence cast 1"));
    }

    @Test
    void rayAndConeHitTheMobAheadOnTheCastTick() {
        ServerPlayer p = CoreSupport.awake("FormsInstant");
        CoreSupport.deepPool(p, 500);
        Host.run(p, "quintessence unlock @s spell all");
        // Both forms share one caster and one slot, since cast re-inscribes the slot and resets
        // cooldowns each time.
        for (String form : List.of("ray", "cone")) {
            Zombie z = ahead(p);
            cast(p, form);
            // No tick runs between the cast and this check, so the damage must be dealt while the
            // cast command itself runs.
            assertTrue(z.getHealth() < z.getMaxHealth(), form);
            z.discard();
        }
    }

    @Test
    void zonePulsesAgainOverTheFollowingTicks() {
        ServerPlayer p = CoreSupport.awake("FormsZone");
        CoreSupport.deepPool(p, 500);
        Host.run(p, "quintessence unlock @s spell zone");
        Zombie z = ahead(p);
        cast(p, "zone");
        // Health after two ticks is the baseline, so the first pulse is already counted and only a
        // later pulse can lower it further.
        Host.tick(2);
        float early = z.getHealth();
        Host.tick(38);
        assertTrue(z.getHealth() < early, "later pulses hurt again: " + early + " -> " + z.getHealth());
        z.discard();
    }

    @Test
    void aTrapIsDisarmedOnceItsDurationIsOver() {
        ServerPlayer p = CoreSupport.awake("FormsTrap");
        CoreSupport.deepPool(p, 500);
        Host.run(p, "quintessence unlock @s spell trap");
        // Looking down at the ground, the trap is laid at the caster's feet.
        p.serverLevel().setBlockAndUpdate(p.blockPosition().below(), Blocks.STONE.defaultBlockState());
        p.setXRot(90);
        cast(p, "trap");
        // The 120-tick wait comes before any mob is near, so the first trap can only fire on the
        // zombie if it is still armed after that time.
        Host.tick(120);
        Zombie z = CoreSupport.zombie(p.serverLevel(), p.getX() + 1, p.getY(), p.getZ());
        Host.tick(8);
        // Full health after eight ticks beside the spot shows the old trap stays quiet; the fresh
        // cast below shows the same spot can still spring a trap.
        assertEquals(z.getMaxHealth(), z.getHealth(), "the spent trap stays quiet");
        cast(p, "trap");
        Host.tick(8);
        assertTrue(z.getHealth() < z.getMaxHealth(), "a fresh trap springs");
        z.discard();
    }
}

/*
 * Runs the world commands through a player and checks the state they change. These are the weather
 * phenomenon's status text, a pet spawned near the player, creating and removing a nemesis, the
 * answer from the wellspring finder, and a duel invite that the target accepts. Entities spawned
 * for a test are discarded at its end.
 */
package dev.zendera.quintessence.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.zendera.quintessence.Host;
import dev.zendera.quintessence.magic.world.Duels;
import dev.zendera.quintessence.magic.world.Nemeses;
import dev.zendera.quintessence.magic.world.Pet;

import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.Test;

/** The world commands: weather, pets, nemeses, the wellspring finder and duels. */
class WorldCommandsTest {

    @Test
    void weatherStartsReportsAndStops() {
        ServerPlayer p = Host.player("WorldWeather");
        // A 60-second fog; right after it starts, the status reports the full 60 s left.
        assertTrue(CoreSupport.run(p, "quintessence weather start fog 60").contains("fog started"));
        assertTrue(CoreSupport.run(p, "quintessence weather status").get(0).matches("fog at \\d+%, 60 s left"));
        assertEquals(List.of("the phenomenon fades"), CoreSupport.run(p, "quintessence weather stop"));
        Host.tick(2);
        // After the stop and two ticks, the status no longer reports the fog's 60 s left.
        assertFalse(CoreSupport.run(p, "quintessence weather status").get(0).endsWith("60 s left"));
    }

    @Test
    void petNemesisAndWellspringCommandsActOnTheWorldAroundThePlayer() {
        ServerPlayer p = CoreSupport.awake("WorldThings");
        AABB around = p.getBoundingBox().inflate(16);
        assertEquals(List.of("quintessence.pet.spawned"), CoreSupport.run(p, "quintessence pet dante"));
        assertEquals(1, p.serverLevel().getEntitiesOfClass(Pet.class, around, e -> true).size());
        // With no hostile mob within 32 blocks, creating a nemesis is refused.
        assertEquals(List.of("no hostile mob within 32 blocks"), CoreSupport.run(p, "quintessence nemesis create @s"));
        // A zombie 5 blocks away on x gives the nemesis command a hostile mob in range.
        Zombie z = CoreSupport.zombie(p.serverLevel(), p.getX() + 5, p.getY(), p.getZ());
        int before = Nemeses.get(Host.server()).all().size();
        assertTrue(CoreSupport.run(p, "quintessence nemesis create @s").contains("nemesis created"));
        assertEquals(before + 1, Nemeses.get(Host.server()).all().size());
        // The new nemesis is at index "before", the end of the list, and its id is used to remove
        // it.
        int id = Nemeses.get(Host.server()).all().get(before).id();
        Host.run(p, "quintessence nemesis remove " + id);
        assertEquals(before, Nemeses.get(Host.server()).all().size());
        assertTrue(CoreSupport.run(p, "quintessence wellspring locate").get(0).startsWith("the nearest Wellspring site: "));
        p.serverLevel().getEntitiesOfClass(Pet.class, around, e -> true).forEach(e -> e.discard());
        z.discard();
    }

    @Test
    void duelInviteAcceptedByTheTarget() {
        ServerPlayer a = Host.player("WorldDuelA");
        ServerPlayer b = Host.player("WorldDuelB");
        // The two players stand 3 blocks apart, well away from other tests' players.
        a.teleportTo(15000.5, 64, 15000.5);
        b.teleportTo(15003.5, 64, 15000.5);
        Host.run(a, "duel WorldDuelB");
        // An invite alone does not start a duel; the target has to accept.
        assertFalse(Duels.inDuel(a.getUUID()));
        Host.run(b, "duel accept");
        assertTrue(Duels.inDuel(a.getUUID()) && Duels.inDuel(b.getUUID()));
        // Both are in the duel once it is accepted, but they are not opponents until the countdown
        // has ended.
        assertFalse(Duels.opponents(a.getUUID(), b.getUUID()), "not before the countdown ends");
        Host.run(b, "duel forfeit");
        assertFalse(Duels.inDuel(b.getUUID()));
    }
}

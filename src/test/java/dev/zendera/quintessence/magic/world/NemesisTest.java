/*
 * Three tests cover the nemesis admin command and what reads its mark. In the first, create with
 * the player's name tags only the zombie three blocks away, not one twenty blocks off. Far Sight
 * then marks that zombie as a nemesis and the other as hostile, taming refuses it, and remove
 * forgets it and lifts a hex it laid. The second forces the birth chance to 1.0, so a zombie that
 * kills a player becomes a named nemesis and hexes its victim. The third slays a nemesis and
 * expects its record to be gone and one named soul kept.
 */
package dev.zendera.quintessence.magic.world;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.zendera.quintessence.Host;
import dev.zendera.quintessence.core.CoreSupport;
import dev.zendera.quintessence.core.QConfig;
import dev.zendera.quintessence.magic.hex.Hexes;
import dev.zendera.quintessence.magic.sight.FarSight;
import dev.zendera.quintessence.magic.taming.Taming;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.monster.Zombie;
import org.junit.jupiter.api.Test;

/** The nemesis admin command and the readers of a nemesis's mark. */
class NemesisTest {
    /**
     * Shared x column; the three tests stand at z 0, 300 and 600.
     */
    private static final int X = 31_000;

    @Test
    void adminCreatesANemesisThatFarSightMarksTamingRefusesAndRemoveLifts() {
        ServerPlayer p = Host.player("WdNemesis");
        ServerLevel level = p.serverLevel();
        p.teleportTo(X + 0.5, 64, 0.5);
        // Spawned first and far off, to show create leaves a farther zombie untagged.
        Zombie plain = CoreSupport.zombie(level, X + 20.5, 64, 0.5);
        // With the name Nobody the command returns 0.
        assertEquals(0, Host.server().getCommands().performPrefixedCommand(p.createCommandSourceStack(),
                "quintessence nemesis create Nobody"));
        Zombie mob = CoreSupport.zombie(level, X + 3.5, 64, 0.5);
        assertEquals(1, Host.server().getCommands().performPrefixedCommand(p.createCommandSourceStack(),
                "quintessence nemesis create WdNemesis"));
        assertTrue(mob.getPersistentData().contains(Nemeses.TAG));
        assertFalse(plain.getPersistentData().contains(Nemeses.TAG));
        // The nemesis id is the int stored under TAG in the mob's persistent data.
        int id = mob.getPersistentData().getInt(Nemeses.TAG);

        // the mark lives in persistent data, which Far Sight and taming read
        var markers = FarSight.markers(p);
        // Markers are matched to a mob by x position to within 1e-6.
        assertTrue(markers.stream().anyMatch(m -> m.kind() == FarSight.NEMESIS && Math.abs(m.x() - mob.getX()) < 1e-6));
        assertTrue(markers.stream().anyMatch(m -> m.kind() == FarSight.HOSTILE && Math.abs(m.x() - plain.getX()) < 1e-6));
        assertEquals(Taming.Result.NEMESIS, Taming.check(p, mob));
        assertNotEquals(Taming.Result.NEMESIS, Taming.check(p, plain));

        // list names it; remove forgets it and lifts a mark it laid
        Hexes.nemesisMark(p, id, "Grub", "quintessence:fire");
        // Each listed nemesis line starts with "#" and its id.
        assertTrue(Host.run(p, "quintessence nemesis list").stream().anyMatch(l -> l.startsWith("#" + id + " ")));
        Host.run(p, "quintessence nemesis remove " + id);
        assertTrue(Hexes.of(p).all().stream().noneMatch(h -> h.nemesis() == id));
        assertTrue(Nemeses.get(Host.server()).all().stream().noneMatch(n -> n.id() == id));
        plain.discard();
    }

    @Test
    void aMobThatKillsAPlayerIsBornANemesisAndMarksItsVictim() {
        ServerPlayer p = Host.player("WdVictim");
        ServerLevel level = p.serverLevel();
        p.teleportTo(X + 0.5, 64, 300.5);
        Zombie mob = CoreSupport.zombie(level, X + 1.5, 64, 300.5);
        double birth = QConfig.get(QConfig.NEMESIS_BIRTH);
        // A birth chance of 1.0 makes the kill certain to create a nemesis; finally puts the old
        // value back even if hurt throws.
        QConfig.NEMESIS_BIRTH.set(1.0);
        try {
            p.hurt(p.damageSources().mobAttack(mob), 1000F);
        } finally {
            QConfig.NEMESIS_BIRTH.set(birth);
        }
        assertTrue(mob.getPersistentData().contains(Nemeses.TAG));
        int id = mob.getPersistentData().getInt(Nemeses.TAG);
        Nemeses.Nemesis n = Nemeses.of(Host.server(), mob);
        assertEquals(id, n.id());
        assertTrue(mob.hasCustomName());
        assertTrue(Hexes.of(p).all().stream().anyMatch(h -> h.nemesis() == id));
        // Cleanup, run as the admin test's player.
        Host.run(Host.player("WdNemesis"), "quintessence nemesis remove " + id);
    }

    @Test
    void slainNemesisIsForgottenAndANecromancerKeepsItsNamedSoul() {
        ServerPlayer p = Host.player("WdSlayer");
        ServerLevel level = p.serverLevel();
        p.teleportTo(X + 0.5, 64, 600.5);
        var zombieKind = net.minecraft.resources.ResourceLocation.parse("minecraft:zombie");
        // A thrall is raised three blocks behind the player and released before the nemesis is
        // made; after the kill exactly one named soul is expected.
        dev.zendera.quintessence.magic.necro.Thralls.raise(p, zombieKind, p.position().add(0, 0, -3), 1.0, true);
        dev.zendera.quintessence.magic.necro.Thralls.releaseAll(p); // stage 1 stays
        Zombie mob = CoreSupport.zombie(level, X + 3.5, 64, 600.5);
        assertEquals(1, Host.server().getCommands().performPrefixedCommand(p.createCommandSourceStack(),
                "quintessence nemesis create WdSlayer"));
        int id = mob.getPersistentData().getInt(Nemeses.TAG);
        // 10,000 damage kills the nemesis outright, so its record must be dropped.
        mob.hurt(p.damageSources().playerAttack(p), 10_000F);
        assertTrue(Nemeses.get(Host.server()).all().stream().noneMatch(n -> n.id() == id));
        var kept = dev.zendera.quintessence.magic.necro.NamedSouls.of(p);
        assertEquals(1, kept.list().size());
    }
}

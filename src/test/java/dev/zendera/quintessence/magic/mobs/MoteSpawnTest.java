/*
 * Calls MoteSpawner.trySpawn directly with a fixed-seed random and a supplied roll. Before that it
 * sets all three place chances to 0.5, the per-player cap to 1 and the global cap just above the
 * world's current count. A roll of 0.6 must fail and 0.1 succeed, with the new mote 14 to 42
 * blocks away horizontally. A second winning roll must then hit the cap, and even a roll of 0.0 in
 * the nether must be refused. Each config value read at the start is written back in finally, and
 * the player is returned to the test spot.
 */
package dev.zendera.quintessence.magic.mobs;

import static org.junit.jupiter.api.Assertions.*;

import dev.zendera.quintessence.Host;
import dev.zendera.quintessence.core.QConfig;

import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.Test;

/** A spawn attempt puts a mote in a ring round the player when the place's chance allows, up to the local cap, only in the overworld. */
class MoteSpawnTest {
    @Test
    void spawnAttemptsFollowChanceCapAndDimension() {
        var p = Host.player("ZcMotes");
        var level = Host.server().overworld();
        dev.zendera.quintessence.magic.MagicSupport.floor(level, 161_000, 64, 45_000, 41);
        p.teleportTo(level, 161_000.5, 64, 45_000.5, 0, 0);
        // Seed 7 makes the random draws inside the spawner the same on every run.
        var random = RandomSource.create(7);
        var box = new AABB(p.blockPosition()).inflate(64);
        int cap = QConfig.get(QConfig.MOTES_PER_PLAYER), global = QConfig.get(QConfig.MOTES_GLOBAL);
        double well = QConfig.get(QConfig.MOTES_CHANCE_WELL), ley = QConfig.get(QConfig.MOTES_CHANCE_LEY), far = QConfig.get(QConfig.MOTES_CHANCE_FAR);
        try {
            // With every place chance at 0.5 the outcome does not depend on which kind of place
            // this spot is: 0.6 is above each chance and 0.1 below.
            QConfig.MOTES_CHANCE_WELL.set(0.5);
            QConfig.MOTES_CHANCE_LEY.set(0.5);
            QConfig.MOTES_CHANCE_FAR.set(0.5);
            // A cap of 1 is filled by the first successful spawn, so the next winning roll must be
            // refused.
            QConfig.MOTES_PER_PLAYER.set(1);
            QConfig.MOTES_GLOBAL.set(MoteSpawner.count(level) + 5); // motes elsewhere in the world do not count here
            assertNull(MoteSpawner.trySpawn(level, p, 0.6, random), "spawned against the roll");
            Mote mote = MoteSpawner.trySpawn(level, p, 0.1, random);
            assertNotNull(mote, "no mote on a winning roll");
            // Distance is measured in x and z only, so the mote's height plays no part in the 14
            // to 42 ring check.
            double d = Math.hypot(mote.getX() - p.getX(), mote.getZ() - p.getZ());
            assertTrue(d >= 14 && d <= 42, "mote at " + d);
            assertEquals(1, level.getEntitiesOfClass(Mote.class, box).size(), () -> "mote at " + mote.position());
            assertNull(MoteSpawner.trySpawn(level, p, 0.1, random), "spawned past the cap");
            mote.discard();
            var nether = Host.server().getLevel(Level.NETHER);
            p.teleportTo(nether, 0.5, 80, 0.5, 0, 0);
            // A roll of 0.0 wins against any chance, so a null here can only come from the
            // dimension.
            assertNull(MoteSpawner.trySpawn(nether, p, 0.0, random), "a mote outside the overworld");
        } finally {
            QConfig.MOTES_PER_PLAYER.set(cap);
            QConfig.MOTES_GLOBAL.set(global);
            QConfig.MOTES_CHANCE_WELL.set(well);
            QConfig.MOTES_CHANCE_LEY.set(ley);
            QConfig.MOTES_CHANCE_FAR.set(far);
            level.getEntitiesOfClass(Mote.class, box).forEach(Mote::discard);
            p.teleportTo(level, 161_000.5, 64, 45_000.5, 0, 0);
        }
    }

    /**
     * The cleanup extension is built with "Zc", the prefix of this class's player name.
     */
    @org.junit.jupiter.api.extension.RegisterExtension
    static final dev.zendera.quintessence.magic.ClassCleanup VISIT = new dev.zendera.quintessence.magic.ClassCleanup("Zc");
}

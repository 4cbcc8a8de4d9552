/*
 * Calls Hazards and Craters directly, with no phenomenon running. A warned strike must leave no
 * bolt for STRIKE_WARNING - 2 ticks and bring one within three ticks more. That bolt must hurt a
 * zombie and drop invulnerable crystallized lightning. A launched meteor must leave health
 * untouched until METEOR_FLIGHT, then hurt and leave glowing meteorite fragments. A crater beside
 * a claim must return -1 and spare the claimed column. zombieAt and drops place a zombie on a
 * floor and gather item entities around a given x on row Z.
 */
package dev.zendera.quintessence.magic.weather;

import static org.junit.jupiter.api.Assertions.*;

import dev.zendera.quintessence.Host;
import dev.zendera.quintessence.compat.Claims;
import dev.zendera.quintessence.core.CoreSupport;
import dev.zendera.quintessence.core.QConfig;
import dev.zendera.quintessence.magic.MagicSupport;
import dev.zendera.quintessence.registry.QItems;

import java.util.function.BiPredicate;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

/** Storm strikes and meteors: the warned bolt and the falling meteor land, hurt and pay their loot. */
class WeatherHazardsTest {
    private static final int X = 145_000, Z = 45_000;

    /**
     * The floor from MagicSupport is laid first, then the zombie stands at the centre of the block
     * at x, 64, Z.
     */
    private static Zombie zombieAt(int x) {
        var level = Host.server().overworld();
        MagicSupport.floor(level, x, 64, Z, 3);
        return CoreSupport.zombie(level, x + 0.5, 64, Z + 0.5);
    }

    /**
     * The box reaches 6 blocks to each side and from y 55 to 75; the predicate keeps every item,
     * so callers filter.
     */
    private static java.util.List<ItemEntity> drops(int x) {
        return Host.server().overworld().getEntitiesOfClass(ItemEntity.class,
                new AABB(x - 6, 55, Z - 6, x + 6, 75, Z + 6), e -> true);
    }

    @Test
    void warnedStrikeFallsAfterTheWarningAndDropsStormLoot() {
        Host.player("ZcStrike");
        var level = Host.server().overworld();
        var zombie = zombieAt(X);
        float hp = zombie.getHealth();
        Hazards.warnStrike(level, new BlockPos(X, 64, Z), level.getGameTime());
        // With a warning of, say, 40 ticks, 38 ticks pass without a bolt; the 3 further ticks
        // reach 41, one past the warning.
        Host.tick(Hazards.STRIKE_WARNING - 2);
        assertTrue(level.getEntitiesOfClass(LightningBolt.class, new AABB(X - 2, 60, Z - 2, X + 2, 70, Z + 2)).isEmpty());
        Host.tick(3);
        var bolts = level.getEntitiesOfClass(LightningBolt.class, new AABB(X - 2, 60, Z - 2, X + 2, 70, Z + 2));
        assertFalse(bolts.isEmpty(), "no bolt after the warning");
        assertTrue(zombie.getHealth() < hp, "the bolt's hit did not reach the zombie");
        // The storm loot must be both crystallized lightning and invulnerable.
        assertTrue(drops(X).stream().anyMatch(i -> i.getItem().is(QItems.CRYSTALLIZED_LIGHTNING.get()) && i.isInvulnerable()));
        zombie.discard();
        drops(X).forEach(ItemEntity::discard);
    }

    @Test
    void meteorLandsHurtsAndLeavesGlowingFragments() {
        Host.player("ZcMeteor");
        var level = Host.server().overworld();
        // The crater setting is saved, switched off for the meteor, and restored in finally.
        boolean craters = QConfig.get(QConfig.CRATERS);
        QConfig.CRATERS.set(false);
        int x = X + 100;
        try {
            var zombie = zombieAt(x);
            float hp = zombie.getHealth();
            // The meteor lands one block east of the zombie's block centre, yet the impact must
            // still reach it.
            Hazards.launch(level, new Vec3(x + 1.5, 64, Z + 0.5), level.getGameTime());
            Host.tick(Hazards.METEOR_FLIGHT - 2);
            // Exact equality: the zombie's health is unchanged before the meteor lands.
            assertEquals(hp, zombie.getHealth());
            Host.tick(3);
            assertTrue(zombie.getHealth() < hp, "impact did not hurt");
            var fragments = drops(x).stream().filter(i -> i.getItem().is(QItems.METEORITE_FRAGMENT.get())).toList();
            assertFalse(fragments.isEmpty());
            assertTrue(fragments.get(0).hasGlowingTag());
            zombie.discard();
            drops(x).forEach(ItemEntity::discard);
        } finally {
            QConfig.CRATERS.set(craters);
        }
    }

    @Test
    void aCraterSparesAClaimWithinItsReach() {
        var level = Host.server().overworld();
        int x = X + 200;
        // A 9 by 9 layer of grass at y 63 surrounds the crater centre.
        for (BlockPos pos : BlockPos.betweenClosed(x - 4, 63, Z - 4, x + 4, 63, Z + 4))
            level.setBlock(pos, Blocks.GRASS_BLOCK.defaultBlockState(), 3);
        // The claim predicate matches only column x + 2, Z, two blocks east of the centre and
        // within the crater's reach.
        BiPredicate<Level, BlockPos> claim = (l, pos) -> pos.getX() == x + 2 && pos.getZ() == Z;
        Claims.addStandIn(claim);
        try {
            // -1 from make, together with the grass still standing, is what a claim within reach
            // must produce.
            assertEquals(-1, Craters.make(level, new Vec3(x + 0.5, 64, Z + 0.5), level.random));
            assertTrue(level.getBlockState(new BlockPos(x + 2, 63, Z)).is(Blocks.GRASS_BLOCK));
        } finally {
            // The claim predicate is removed in finally so it cannot affect later crater tests.
            Claims.removeStandIn(claim);
        }
    }

    /**
     * Registered with "Zc", the prefix of the player names in this class.
     */
    @org.junit.jupiter.api.extension.RegisterExtension
    static final dev.zendera.quintessence.magic.ClassCleanup VISIT = new dev.zendera.quintessence.magic.ClassCleanup("Zc");
}

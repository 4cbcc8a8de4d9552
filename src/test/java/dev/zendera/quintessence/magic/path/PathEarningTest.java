/*
 * Follows one player along the natural road, in order: the pick from the offer screen, points from
 * mana fruit up to the fruit cap, an essence offered at the awakening altar that completes the
 * first threshold, and the star-shard rite that raises the stage to 1. The test keeps the single
 * PathData returned by Paths.of and reads it after every step, so it relies on the item and altar
 * handlers changing that same object.
 */
package dev.zendera.quintessence.magic.path;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.zendera.quintessence.Host;
import dev.zendera.quintessence.core.CoreSupport;
import dev.zendera.quintessence.core.QConfig;
import dev.zendera.quintessence.network.PathPickPayload;
import dev.zendera.quintessence.registry.QBlocks;
import dev.zendera.quintessence.registry.QDataComponents;
import dev.zendera.quintessence.registry.QItems;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.BlockHitResult;
import org.junit.jupiter.api.Test;

/** A road picked from the offer, its points earned by the game's own sources, and the rite to stage 1. */
class PathEarningTest {
    /**
     * Column on the x axis where this test's player and awakening altar stand.
     */
    private static final int X = 75_000;

    @Test
    void pickedRoadEarnsFruitAndEssencePointsUpToItsFirstStage() {
        ServerPlayer p = Host.player("PathEarn");
        ServerLevel level = p.serverLevel();
        p.teleportTo(X + 1.5, 64, 0.5);
        // This first pick comes before the Spark is granted and leaves the path null. The same
        // pick after the grant command succeeds with 0 natural points.
        CoreSupport.send(p, new PathPickPayload("natural"));
        assertNull(Paths.of(p).path(), "the natural road needs the Spark");
        Host.run(p, "quintessence spark grant PathEarn");
        CoreSupport.send(p, new PathPickPayload("natural"));
        PathData d = Paths.of(p);
        assertEquals(ManaPath.NATURAL, d.path());
        assertEquals(0, d.points(ManaPath.NATURAL));

        // Fruits earn up to their cap, then nothing.
        int max = QConfig.get(QConfig.PATH_FRUIT_MAX), pp = QConfig.get(QConfig.PATH_FRUIT_PP);
        ItemStack fruit = new ItemStack(QItems.MANA_FRUIT.get(), max + 1);
        p.setItemInHand(InteractionHand.MAIN_HAND, fruit);
        for (int i = 0; i <= max; i++) {
            // use followed straight away by finishUsingItem finishes each eating action without
            // waiting out its use duration.
            fruit.use(level, p, InteractionHand.MAIN_HAND);
            fruit.getItem().finishUsingItem(fruit, level, p);
        }
        assertEquals(max * pp, d.points(ManaPath.NATURAL));
        // Fruit alone stays below the first threshold, so the rite is not ready yet.
        assertFalse(Paths.ready(d));

        // An essence offered at the altar makes up the rest of the first threshold.
        BlockPos altar = new BlockPos(X, 64, 0);
        level.setBlock(altar, QBlocks.AWAKENING_ALTAR.get().defaultBlockState(), 3);
        BlockHitResult hit = CoreSupport.hit(altar);
        // An essence of kind index 2 carrying ESSENCE_LEVEL 3 is offered with useItemOn. After
        // that, ready must hold, and the failure message shows points against the next threshold.
        ItemStack essence = new ItemStack(QItems.ESSENCES.get(2).get(), 1);
        essence.set(QDataComponents.ESSENCE_LEVEL.get(), 3);
        level.getBlockState(altar).useItemOn(essence, level, p, InteractionHand.MAIN_HAND, hit);
        assertTrue(Paths.ready(d), "points " + d.points(ManaPath.NATURAL) + " of " + Paths.next(d));

        // The stage rite, paid in star shards, raises the stage.
        p.getInventory().add(new ItemStack(QItems.STAR_SHARD.get(), 5));
        // Five star shards are added, and the rite length is cut to one second so that 40 ticks
        // cover it. The old length is restored in finally.
        int seconds = QConfig.get(QConfig.PATH_RITE_SECONDS);
        QConfig.PATH_RITE_SECONDS.set(1);
        try {
            level.getBlockState(altar).useWithoutItem(level, p, hit);
            Host.tick(40);
        } finally {
            QConfig.PATH_RITE_SECONDS.set(seconds);
        }
        assertEquals(1, d.stage(ManaPath.NATURAL));
        // Once stage 1 is reached, the next target becomes threshold index 1 and ready turns false
        // again.
        assertEquals(Paths.thresholds(ManaPath.NATURAL).get(1), Paths.next(d));
        assertFalse(Paths.ready(d));
    }
}

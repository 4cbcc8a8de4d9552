/*
 * Runs a ley surge with the line width raised to 64 and the ley dust interval set to 1, both
 * restored in finally. A player on open ground must be on a line after 300 ticks, get the on_line
 * key exactly once and find ley dust within 3 blocks. A roof three blocks up takes them off the
 * line, and once it is removed they are told a second time.
 */
package dev.zendera.quintessence.magic.weather;

import static org.junit.jupiter.api.Assertions.*;

import dev.zendera.quintessence.Host;
import dev.zendera.quintessence.core.CoreSupport;
import dev.zendera.quintessence.core.QConfig;
import dev.zendera.quintessence.magic.MagicSupport;
import dev.zendera.quintessence.registry.QItems;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.Test;

/** During a ley surge a player in the open on a line is told once per stay and finds ley dust; a roof takes them off the line. */
class LeySurgeTest {
    private static final int X = 152_000, Z = 52_000;

    @Test
    void exposedPlayerOnALineIsAnnouncedOncePerStayAndGetsDust() {
        double width = QConfig.get(QConfig.LEY_WIDTH);
        int dust = QConfig.get(QConfig.LEY_DUST_INTERVAL);
        var p = Host.player("ZuLeyWalker");
        var level = p.serverLevel();
        MagicSupport.floor(level, X, 64, Z, 3);
        p.teleportTo(X + 0.5, 64, Z + 0.5);
        BlockPos roof = new BlockPos(X, 67, Z);
        try {
            QConfig.LEY_WIDTH.set(64.0);
            QConfig.LEY_DUST_INTERVAL.set(1);
            int from = p.receivedMessages().size();
            Host.run(p, "quintessence weather start ley_surge");
            Host.tick(300);
            assertTrue(Phenomena.onLine(p));
            // Counting from the saved message size limits the check to keys sent during this test.
            assertEquals(1, MagicSupport.keys(p, from).stream().filter("quintessence.weather.on_line"::equals).count());
            var drops = level.getEntitiesOfClass(ItemEntity.class, p.getBoundingBox().inflate(3), i -> i.getItem().is(QItems.LEY_DUST.get()));
            assertFalse(drops.isEmpty(), "no ley dust");
            drops.forEach(ItemEntity::discard);
            level.setBlock(roof, Blocks.STONE.defaultBlockState(), 3);
            Host.tick(60);
            assertFalse(Phenomena.onLine(p));
            level.setBlock(roof, Blocks.AIR.defaultBlockState(), 3);
            Host.tick(60);
            // The count is two, not one, because leaving the line and coming back starts a new
            // stay that is announced again.
            assertEquals(2, MagicSupport.keys(p, from).stream().filter("quintessence.weather.on_line"::equals).count());
        } finally {
            QConfig.LEY_WIDTH.set(width);
            QConfig.LEY_DUST_INTERVAL.set(dust);
            CoreSupport.clearWeather();
            // The sweep uses a wider box of 5 blocks, so it also catches dust outside the 3-block
            // check above.
            level.getEntitiesOfClass(ItemEntity.class, p.getBoundingBox().inflate(5), i -> true).forEach(ItemEntity::discard);
            MagicSupport.logout(p);
        }
    }
}

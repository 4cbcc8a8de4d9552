/*
 * Finds the nearest seeded site with an effectively unlimited search radius and lays stone around
 * it. The "wellspring" feature is then placed through MagicSupport.placeFeature. Placement in a
 * chunk 32 blocks east must fail. At the site, the feature must leave liquid at offsets 61 and 62
 * above a floor at 60, with air at 63. There must be brick on the rim five blocks east and the
 * first element stone, standing on polished deepslate, seven blocks north.
 */
package dev.zendera.quintessence.magic.wellspring;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.zendera.quintessence.Host;
import dev.zendera.quintessence.magic.MagicSupport;
import dev.zendera.quintessence.registry.QBlocks;


import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.Test;

/** The wellspring feature builds its basin, rim and element stones at the chunk's seeded site only. */
class WellspringFeatureTest {
    private static boolean place(ServerLevel level, BlockPos at) {
        return MagicSupport.placeFeature(level, "wellspring", at, 3);
    }

    @Test
    void theSiteChunkGetsAWellspringOnDryGround() {
        ServerLevel level = Host.server().overworld();
        BlockPos site = Wellsprings.nearest(level, new BlockPos(-240_000, 0, 240_000), 1e9).orElseThrow();
        // A 19 by 19 stone block fills offsets 50 to 63; flag 2 sends the changes to clients
        // without neighbour updates.
        for (int dx = -9; dx <= 9; dx++)
            for (int dz = -9; dz <= 9; dz++)
                for (int y = 50; y <= 63; y++) level.setBlock(site.offset(dx, y, dz), Blocks.STONE.defaultBlockState(), 2);

        // 32 blocks east lies two chunks over, a chunk without the site.
        assertFalse(place(level, site.offset(32, 0, 0)), "a chunk without the site gets nothing");
        assertTrue(place(level, site));
        assertTrue(Wellsprings.isLiquid(level, site.offset(0, 62, 0)));
        assertTrue(Wellsprings.isLiquid(level, site.offset(0, 61, 0)));
        assertTrue(level.getBlockState(site.offset(0, 60, 0)).is(Wellsprings.FLOOR));
        assertTrue(level.getBlockState(site.offset(0, 63, 0)).isAir());
        assertTrue(level.getBlockState(site.offset(5, 63, 0)).getBlock().toString().contains("brick"));
        // fire's stone stands north of the centre, on two blocks of deepslate
        var north = level.getBlockState(site.offset(0, 66, -7));
        assertTrue(north.is(QBlocks.WELLSPRING_STONE.get()));
        // The first value of Kind is the one the comment above calls fire.
        assertEquals(WellspringStoneBlock.Kind.values()[0], north.getValue(WellspringStoneBlock.ELEMENT));
        assertTrue(level.getBlockState(site.offset(0, 64, -7)).is(Blocks.POLISHED_DEEPSLATE));
    }
}

/*
 * Fills stone blocks and places the "crypt" feature through MagicSupport.placeFeature. Placed at y
 * 42 inside the rock, it must succeed and leave a slab just above the origin. It must also leave a
 * chest with CryptFeature.LOOT three blocks to negative z, a spawner three blocks to positive z
 * and a soul lantern at y 63. In a second column, three placements must fail: at y 55, at y 42
 * with water above, and at y 42 with the CRYPTS option off. The block at y 43 must still be stone
 * afterwards.
 */
package dev.zendera.quintessence.magic.necro;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.zendera.quintessence.Host;
import dev.zendera.quintessence.core.QConfig;
import dev.zendera.quintessence.magic.MagicSupport;


import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import org.junit.jupiter.api.Test;

/** The crypt feature: built only deep in dry rock, with its loot chest, skeleton spawner and a marker on the surface. */
class CryptTest {
    /**
     * Every column used here lies along this x at z 0.
     */
    private static final int X = 135_000;

    /** Solid stone from y 40 to 60 around (x, 0). */
    private static void rock(ServerLevel level, int x) {
        // An 11 by 11 by 21 block of stone; flag 2 sends the change to clients without neighbour
        // updates.
        for (int dx = -5; dx <= 5; dx++)
            for (int dz = -5; dz <= 5; dz++)
                for (int y = 40; y <= 60; y++) level.setBlock(new BlockPos(x + dx, y, dz), Blocks.STONE.defaultBlockState(), 2);
    }

    private static boolean place(ServerLevel level, BlockPos at) {
        return MagicSupport.placeFeature(level, "crypt", at, 7);
    }

    @Test
    void aCryptIsBuriedInDryRockOnlyAndMarkedAbove() {
        ServerLevel level = Host.server().overworld();
        rock(level, X);
        BlockPos at = new BlockPos(X, 42, 0);
        assertTrue(place(level, at));
        assertTrue(level.getBlockState(at.offset(0, 1, 0)).is(Blocks.SMOOTH_STONE_SLAB));
        assertEquals(CryptFeature.LOOT, ((ChestBlockEntity) level.getBlockEntity(at.offset(0, 1, -3))).getLootTable());
        assertTrue(level.getBlockState(at.offset(0, 1, 3)).is(Blocks.SPAWNER));
        assertTrue(level.getBlockState(new BlockPos(X, 63, 0)).is(Blocks.SOUL_LANTERN));

        // too near the surface, in wet rock, or with crypts off: nothing
        rock(level, X + 20);
        // y 55 is inside the rock but only five blocks below its top at 60, too near the surface
        // for a crypt.
        assertFalse(place(level, new BlockPos(X + 20, 55, 0)));
        // Water at y 44, two blocks above the origin, makes the rock wet.
        level.setBlock(new BlockPos(X + 20, 44, 0), Blocks.WATER.defaultBlockState(), 2);
        assertFalse(place(level, new BlockPos(X + 20, 42, 0)));
        // Stone is put back so the last attempt differs from a valid one only by the config
        // switch.
        level.setBlock(new BlockPos(X + 20, 44, 0), Blocks.STONE.defaultBlockState(), 2);
        boolean crypts = QConfig.get(QConfig.CRYPTS);
        QConfig.CRYPTS.set(false);
        try {
            assertFalse(place(level, new BlockPos(X + 20, 42, 0)));
        } finally {
            QConfig.CRYPTS.set(crypts);
        }
        // Stone at y 43 shows that none of the three refused attempts carved the column.
        assertTrue(level.getBlockState(new BlockPos(X + 20, 43, 0)).is(Blocks.STONE));
    }
}

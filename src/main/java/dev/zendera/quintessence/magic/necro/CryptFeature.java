package dev.zendera.quintessence.magic.necro;

import com.mojang.serialization.Codec;

import dev.zendera.quintessence.core.QConfig;
import dev.zendera.quintessence.core.Quintessence;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.RandomizableContainer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.SpawnerBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;
import net.minecraft.world.level.storage.loot.LootTable;

/** Worldgen feature: a buried crypt with a loot chest and a skeleton spawner, marked on the
 * surface above by a lantern-topped post. */
public class CryptFeature extends Feature<NoneFeatureConfiguration> {
    /**
     * Loot table applied to the crypt chest.
     */
    public static final ResourceKey<LootTable> LOOT = ResourceKey.create(Registries.LOOT_TABLE,
            Quintessence.id("chests/crypt"));

    /** Footprint radius and shell height. */
    public static final int HALF = 4;
    public static final int HEIGHT = 5;

    public CryptFeature(Codec<NoneFeatureConfiguration> codec) { super(codec); }

    @Override
    public boolean place(FeaturePlaceContext<NoneFeatureConfiguration> context) {
        if (!QConfig.get(QConfig.CRYPTS)) return false;
        WorldGenLevel level = context.level();
        BlockPos at = context.origin();
        int surface = level.getHeight(Heightmap.Types.WORLD_SURFACE_WG, at.getX(), at.getZ());
        // Keeps the floor at least 6 above the world bottom and leaves surface ≥ origin + 9, so
        // the roof (origin + 5) sits at least 4 below surface height.
        if (at.getY() < level.getMinBuildHeight() + 6 || at.getY() + HEIGHT + 4 > surface) return false;
        if (!buried(level, at)) return false;

        // The surface was read before building. The shell stays well below it, so the marker
        // height is still valid afterwards.
        build(level, at, context.random());
        marker(level, at, surface);
        return true;
    }

    /** A crypt must be buried and dry: no sampled block may hold fluid, and at least 80% of them
     * must be solid, stone or dirt. */
    private static boolean buried(WorldGenLevel level, BlockPos at) {
        int solid = 0, total = 0;
        // Samples a 3×3 grid of columns (corners, edge midpoints, centre) at dy 0, 2 and 4, for 27
        // blocks in all.
        for (int dx = -HALF; dx <= HALF; dx += HALF)
            for (int dz = -HALF; dz <= HALF; dz += HALF) {
                for (int dy = 0; dy <= HEIGHT; dy += 2) {
                    BlockState state = level.getBlockState(at.offset(dx, dy, dz));
                    total++;
                    // A single fluid block anywhere rejects the site at once.
                    if (!state.getFluidState().isEmpty()) return false;
                    if (state.isSolidRender(level, at.offset(dx, dy, dz))
                            || state.is(BlockTags.BASE_STONE_OVERWORLD)
                            || state.is(BlockTags.DIRT)) solid++;
                }
            }
        // With 27 samples, 22 must count as rock or earth (220 ≥ 216).
        return solid * 10 >= total * 8; // >= 80% rock/earth
    }

    /** Deepslate bricks below y 0, stone bricks (some cracked or mossy) above. */
    private static BlockState bricks(RandomSource random, int y) {
        // Below y 0 the odds are 80% plain and 20% cracked. Above, 60% plain, 20% cracked and 20%
        // mossy.
        int roll = random.nextInt(10);
        if (y < 0) return roll < 3 ? Blocks.DEEPSLATE_BRICKS.defaultBlockState()
                : roll < 5 ? Blocks.CRACKED_DEEPSLATE_BRICKS.defaultBlockState()
                : Blocks.DEEPSLATE_BRICKS.defaultBlockState();
        return roll < 5 ? Blocks.STONE_BRICKS.defaultBlockState()
                : roll < 7 ? Blocks.CRACKED_STONE_BRICKS.defaultBlockState()
                : roll < 9 ? Blocks.MOSSY_STONE_BRICKS.defaultBlockState() : Blocks.STONE_BRICKS.defaultBlockState();
    }

    public static void build(WorldGenLevel level, BlockPos at, RandomSource random) {
        // A hollow brick shell.
        for (int dx = -HALF; dx <= HALF; dx++)
            for (int dz = -HALF; dz <= HALF; dz++) {
                boolean wall = Math.abs(dx) == HALF || Math.abs(dz) == HALF;
                for (int dy = 0; dy <= HEIGHT; dy++) {
                    boolean shell = wall || dy == 0 || dy == HEIGHT;
                    // The style is chosen by the origin's y, so the whole shell uses one brick
                    // family. Flag 2 sends the change to clients without neighbour updates.
                    level.setBlock(at.offset(dx, dy, dz), shell ? bricks(random, at.getY())
                            : Blocks.AIR.defaultBlockState(), 2);
                }
            }
        // Four bone columns, a soul lantern in each corner and perhaps a cobweb above it.
        for (int sx = -1; sx <= 1; sx += 2)
            for (int sz = -1; sz <= 1; sz += 2) {
                // Columns at (±2, ±2) fill from the floor up to just under the roof.
                for (int dy = 1; dy <= HEIGHT - 1; dy++)
                    level.setBlock(at.offset(sx * 2, dy, sz * 2), Blocks.BONE_BLOCK.defaultBlockState(), 2);
                // Lanterns stand at (±3, ±3), just inside the walls at ±4.
                level.setBlock(at.offset(sx * 3, 1, sz * 3), Blocks.SOUL_LANTERN.defaultBlockState(), 2);
                if (random.nextBoolean()) level.setBlock(at.offset(sx * 3, HEIGHT - 1, sz * 3),
                        Blocks.COBWEB.defaultBlockState(), 2);
            }
        // Soul sand patches in the floor around the bier.
        for (int i = 0; i < 6; i++)
            level.setBlock(at.offset(random.nextInt(5) - 2, 0, random.nextInt(5) - 2),
                    Blocks.SOUL_SAND.defaultBlockState(), 2);

        // The bier: smooth stone slabs topped with bone blocks.
        for (int dx = -1; dx <= 1; dx++) {
            level.setBlock(at.offset(dx, 1, 0), Blocks.SMOOTH_STONE_SLAB.defaultBlockState(), 2);
            level.setBlock(at.offset(dx, 2, 0), Blocks.BONE_BLOCK.defaultBlockState(), 2);
        }

        // A loot chest against the north wall and a skeleton spawner against the south wall.
        BlockPos chest = at.offset(0, 1, -HALF + 1);
        level.setBlock(chest, Blocks.CHEST.defaultBlockState()
                .setValue(ChestBlock.FACING, Direction.SOUTH), 2);
        BlockEntity be = level.getBlockEntity(chest);
        // A fresh seed per chest makes each crypt's loot roll differ.
        if (be instanceof RandomizableContainer container) container.setLootTable(LOOT, random.nextLong());

        BlockPos spawner = at.offset(0, 1, HALF - 1);
        level.setBlock(spawner, Blocks.SPAWNER.defaultBlockState(), 2);
        if (level.getBlockEntity(spawner) instanceof SpawnerBlockEntity s) s.setEntityId(EntityType.SKELETON, random);
    }

    /** The surface marker: two cobblestone walls topped by a soul lantern, placed only on dry,
     * solid ground with air above it. */
    private static void marker(WorldGenLevel level, BlockPos at, int surface) {
        // The marker goes at the heightmap height sampled before the crypt was built.
        BlockPos top = new BlockPos(at.getX(), surface, at.getZ());
        BlockState ground = level.getBlockState(top.below());
        // If the spot is blocked, wet or not solid, the crypt is kept but left unmarked.
        if (level.getBlockState(top).isAir() && ground.isSolidRender(level, top.below())
                && ground.getFluidState().isEmpty()) {
            level.setBlock(top, Blocks.COBBLESTONE_WALL.defaultBlockState(), 2);
            level.setBlock(top.above(), Blocks.COBBLESTONE_WALL.defaultBlockState(), 2);
            level.setBlock(top.above(2), Blocks.SOUL_LANTERN.defaultBlockState(), 2);
            return;
        }
    }
}

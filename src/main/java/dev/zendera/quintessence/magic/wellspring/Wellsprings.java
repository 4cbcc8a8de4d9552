package dev.zendera.quintessence.magic.wellspring;

import dev.zendera.quintessence.core.QConfig;
import dev.zendera.quintessence.magic.weather.LeyLines;
import dev.zendera.quintessence.magic.weather.WeatherDirector;
import dev.zendera.quintessence.registry.QBlocks;
import dev.zendera.quintessence.registry.QFluids;
import dev.zendera.quintessence.registry.QSounds;

import java.util.Optional;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BiomeTags;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.RandomState;

/**
 * Site selection, construction, lava reaction and refill of ley wellsprings.
 * <p>
 * Sites are a pure function of the world seed, dimension, grid spacing and grid cell,
 * memoized by key.
 */
public final class Wellsprings {

    /** Radius of the liquid basin. */
    public static final double POOL_RADIUS = 4.4;
    /** Radius of the ring of element stones. */
    public static final double STONE_RADIUS = 7.0;

    /** The block laid under the basin. */
    public static final Block FLOOR = Blocks.AMETHYST_BLOCK;

    private Wellsprings() {}

    /**
     * The nearest overworld wellspring within {@code range} of {@code from}, searching the
     * grid cell of {@code from} and its eight neighbours.
     */
    public static Optional<BlockPos> nearest(ServerLevel level, BlockPos from, double range) {
        if (level.dimension() != Level.OVERWORLD) return Optional.empty();
        // WELL_SPACING is the grid cell size in blocks. floorDiv keeps negative coordinates in the
        // right cell: x = -1 with spacing 512 is cell -1, not 0.
        int size = QConfig.get(QConfig.WELL_SPACING);
        Predicate<BlockPos> land = landTest(level);
        int rx0 = Math.floorDiv(from.getX(), size), rz0 = Math.floorDiv(from.getZ(), size);
        BlockPos best = null;
        // Distances are compared squared and the bound starts at range², so a site beyond range is
        // never chosen. With <=, a tie goes to the later cell.
        double bestD = range * range;
        // Only this 3×3 block of cells is searched. A site further out is missed even when it lies
        // within range.
        for (int rx = rx0 - 1; rx <= rx0 + 1; rx++) for (int rz = rz0 - 1; rz <= rz0 + 1; rz++) {
            var s = site(level.getSeed(), dimensionKey(level), size, rx, rz, land);
            if (s.isEmpty()) continue;
            double dx = s.get().getX() - from.getX(), dz = s.get().getZ() - from.getZ();
            if (dx * dx + dz * dz <= bestD) {
                bestD = dx * dx + dz * dz;
                best = s.get();
            }
        }
        return Optional.ofNullable(best);
    }

    /**
     * The wellspring site of ley-grid cell ({@code rx}, {@code rz}): up to six pseudo-random
     * points in the cell, each snapped to the nearest ley crossing; the first one on land wins.
     * <p>
     * Results are memoized by key; the cache is cleared once it grows past 4096 entries.
     */
    private static final java.util.concurrent.ConcurrentHashMap<Long, Optional<BlockPos>>
            SITES = new java.util.concurrent.ConcurrentHashMap<>();

    public static Optional<BlockPos> site(long worldSeed, int dim, int spacing, int rx, int rz,
            java.util.function.Predicate<BlockPos> land) {
        // The cache key covers seed, cell, spacing and dimension, but not the land predicate.
        // Whichever predicate computes a key first decides the cached result. Shift binds tighter
        // than XOR, so dim fills the high 32 bits.
        long k = mix(worldSeed ^ rx * -7046029254386353131L ^ rz * -4417276706812531889L
                ^ spacing ^ (long) dim << 32);
        // Under concurrent calls the size is only approximate. Clearing only costs recomputation,
        // because results are deterministic for a key.
        if (SITES.size() > 4096) SITES.clear();
        return SITES.computeIfAbsent(k, key -> compute(worldSeed, spacing, rx, rz, land));
    }

    private static Optional<BlockPos> compute(long worldSeed, int spacing, int rx, int rz,
            java.util.function.Predicate<BlockPos> land) {
        LeyLines lines = LeyLines.of(WeatherDirector.leySeedOfWorld(worldSeed));
        // The candidate points do not depend on the dimension. Only the key and the land test do.
        long h = mix(worldSeed * 31L + rx * 7919L + rz * 104729L);
        for (int i = 0; i < 6; i++) {
            // Each candidate chains from the previous hash, so candidate i is fixed by the cell
            // alone.
            h = mix(h + i);
            // unit is in [0, 1), so px starts inside the cell. For rx = 2, spacing 512 and unit
            // 0.25, px = 1152. The crossing it snaps to is not checked against the cell bounds.
            double px = (rx + unit(h)) * spacing;
            double pz = (rz + unit(mix(h))) * spacing;
            double[] c = lines.crossingNear(px, pz);
            // y is 0 because land tests read only x and z.
            BlockPos p = BlockPos.containing(c[0], 0, c[1]);
            if (land.test(p)) return Optional.of(p);
        }
        return Optional.empty();
    }

    /**
     * 64-bit bit mixer. Changing a constant or shift moves every wellspring in existing worlds.
     */
    private static long mix(long z) {
        z = (z ^ (z >>> 30)) * -4658895280553007687L;
        z = (z ^ (z >>> 27)) * -7723592293110705685L;
        return z ^ (z >>> 31);
    }

    private static double unit(long h) {
        // The top 53 bits fill a double's mantissa exactly. This gives evenly spaced values in [0,
        // 1): all bits set maps to just under 1.
        return (h >>> 11) * 0x1.0p-53;
    }

    /** Whether a biome counts as land for wellsprings: not ocean, deep ocean or river. */
    public static boolean landBiome(net.minecraft.core.Holder<Biome> b) {
        return !b.is(BiomeTags.IS_OCEAN) && !b.is(BiomeTags.IS_RIVER) && !b.is(BiomeTags.IS_DEEP_OCEAN);
    }

    /**
     * The land test under {@code generator}: a land biome, and the generated surface matches
     * the ocean floor, so there is no water column on top.
     */
    public static java.util.function.Predicate<BlockPos> landTest(ChunkGenerator gen,
            RandomState rs, LevelHeightAccessor world) {
        BiomeSource src = gen.getBiomeSource();
        return p -> {
            // Noise biomes use quarter-resolution coordinates, hence >> 2. Quart y 16 is block
            // height 64.
            if (!landBiome(src.getNoiseBiome(p.getX() >> 2, 16, p.getZ() >> 2, rs.sampler())))
                return false;
            // The worldgen heightmaps are available before the chunk exists, so this works during
            // generation.
            int top = gen.getBaseHeight(p.getX(), p.getZ(), Heightmap.Types.WORLD_SURFACE_WG, world, rs);
            int floor = gen.getBaseHeight(p.getX(), p.getZ(), Heightmap.Types.OCEAN_FLOOR_WG, world, rs);
            return top == floor;
        };
    }

    public static java.util.function.Predicate<BlockPos> landTest(ServerLevel level) {
        return landTest(level.getChunkSource().getGenerator(), level.getChunkSource().randomState(), level);
    }

    /** The dimension part of the site key ({@link #site}): the level's dimension, or for a
     * worldgen level that of its underlying level, 0 for any other accessor. */
    public static int dimensionKey(net.minecraft.world.level.LevelAccessor level) {
        // Worldgen and runtime must produce the same key so both share cache entries per
        // dimension. Any other accessor gets 0.
        return level instanceof Level l ? l.dimension().location().hashCode()
                : level instanceof net.minecraft.world.level.WorldGenLevel wg
                ? wg.getLevel().dimension().location().hashCode() : 0;
    }

    /** The wellspring whose site lies in chunk {@code chunk}, or empty; checks the grid cell
     * of the chunk's corner and its eight neighbours. */
    public static java.util.Optional<BlockPos> siteInChunk(long seed, int dim, int spacing,
            ChunkPos chunk, java.util.function.Predicate<BlockPos> land) {
        // Snapped sites can cross cell borders, so sites from neighbouring cells may fall in this
        // chunk. If two do, the first found in loop order is returned.
        int rx0 = Math.floorDiv(chunk.getMinBlockX(), spacing),
                rz0 = Math.floorDiv(chunk.getMinBlockZ(), spacing);
        for (int rx = rx0 - 1; rx <= rx0 + 1; rx++) for (int rz = rz0 - 1; rz <= rz0 + 1; rz++) {
            var s = site(seed, dim, spacing, rx, rz, land);
            // >> 4 floors negative coordinates, which turns block x and z into chunk coordinates.
            if (s.isPresent() && s.get().getX() >> 4 == chunk.x && s.get().getZ() >> 4 == chunk.z)
                return s;
        }
        return java.util.Optional.empty();
    }

    /**
     * The ground height of column ({@code x}, {@code z}): walks down from the heightmap past
     * air, leaves, logs and replaceable blocks without fluid.
     */
    public static int groundY(net.minecraft.world.level.LevelAccessor level, int x, int z,
            Heightmap.Types surface) {
        // The heightmap gives the first free y, so minus one is the topmost block.
        int y = level.getHeight(surface, x, z) - 1;
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos(x, y, z);
        // Stops two above the minimum build height, so the result is never lower than that.
        while (y > level.getMinBuildHeight() + 1) {
            var s = level.getBlockState(p.setY(y));
            // replaceable blocks (tall grass, vines) are skipped unless they hold fluid;
            // the walk stops at the first solid or fluid block
            boolean pick = !s.isAir() && !s.is(BlockTags.LEAVES) && !s.is(BlockTags.LOGS)
                    && (!s.canBeReplaced() || !s.getFluidState().isEmpty());
            if (pick) break;
            y--;
        }
        return y;
    }

    /** Whether the column has no fluid on top: the surface and floor heightmaps agree. */
    public static boolean dry(net.minecraft.world.level.LevelAccessor level, int x, int z,
            Heightmap.Types surface, Heightmap.Types floor) {
        return level.getHeight(surface, x, z) == level.getHeight(floor, x, z);
    }

    /**
     * Builds the wellspring at {@code centre} with ground level {@code groundY}: the basin of
     * liquid mana on its floor, a stone-brick rim around it and the ring of five element stones.
     */
    public static void build(net.minecraft.world.level.LevelAccessor level, BlockPos centre,
            int groundY, Heightmap.Types surface) {
        // Seeded from the centre, so the same centre always gets the same rim pattern.
        RandomSource random = RandomSource.create(centre.asLong());
        BlockState liquid = QFluids.LIQUID_MANA_BLOCK.get().defaultBlockState();
        int ccx = centre.getX(), ccz = centre.getZ();
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
        for (int dx = -6; dx <= 6; dx++) {
            for (int dz = -6; dz <= 6; dz++) {
                // With pool radius 4.4, (3,3) at 4.24 is basin and (4,2) at 4.47 is rim. (4,4) at
                // 5.66 is rim, while (5,3) at 5.83 and (6,0) at 6 get nothing.
                double d = Math.sqrt(dx * dx + dz * dz);
                int x = ccx + dx, z = ccz + dz;
                if (d <= POOL_RADIUS) {
                    // the basin: clear the air column over it
                    for (int y = groundY; y <= groundY + 5; y++) {
                        set(level, p.set(x, y, z), Blocks.AIR.defaultBlockState());
                    }
                    // floor three down, two layers of liquid above it
                    set(level, p.set(x, groundY - 3, z), FLOOR.defaultBlockState());
                    set(level, p.set(x, groundY - 2, z), liquid);
                    set(level, p.set(x, groundY - 1, z), liquid);
                } else if (d <= POOL_RADIUS + 1.3) {
                    // the rim: random stone bricks from ground level down, at least four
                    // layers, then on until solid ground
                    for (int y = groundY; y >= groundY - 8; y--) {
                        // p is mutated here, and the set below relies on it still pointing at (x,
                        // y, z).
                        BlockState had = level.getBlockState(p.set(x, y, z));
                        // The top four layers, groundY down to groundY-3, are always laid. Deeper
                        // layers stop at the first non-replaceable block, with nine layers at
                        // most.
                        if (y < groundY - 3 && !had.canBeReplaced()) break;
                        int b = random.nextInt(3);
                        set(level, p, b == 0 ? Blocks.MOSSY_STONE_BRICKS.defaultBlockState()
                                : b == 1 ? Blocks.CRACKED_STONE_BRICKS.defaultBlockState()
                                : Blocks.STONE_BRICKS.defaultBlockState());
                    }
                    // standing room above the rim
                    for (int y = groundY + 1; y <= groundY + 4; y++) {
                        set(level, p.set(x, y, z), Blocks.AIR.defaultBlockState());
                    }
                }
            }
        }
        // the stone ring: five pillars, one per element kind
        for (int i = 0; i < 5; i++) {
            // The angle starts at -90°, so i = 0 (FIRE) is at (0, -7), north of the centre. i = 1
            // lands at about (7, -2).
            double a = Math.toRadians(i * 72 - 90);
            int x = ccx + (int) Math.round(STONE_RADIUS * Math.cos(a));
            int z = ccz + (int) Math.round(STONE_RADIUS * Math.sin(a));
            // Each pillar takes its own column's ground, so pillars follow uneven terrain rather
            // than groundY.
            int gy = groundY(level, x, z, surface);
            // clear the pillar column above the ground
            for (int y = gy + 1; y <= gy + 5; y++) {
                set(level, p.set(x, y, z), Blocks.AIR.defaultBlockState());
            }
            set(level, p.set(x, gy + 1, z), Blocks.POLISHED_DEEPSLATE.defaultBlockState());
            set(level, p.set(x, gy + 2, z), Blocks.POLISHED_DEEPSLATE.defaultBlockState());
            set(level, p.set(x, gy + 3, z), QBlocks.WELLSPRING_STONE.get().defaultBlockState()
                    .setValue(WellspringStoneBlock.ELEMENT, WellspringStoneBlock.Kind.values()[i]));
        }
    }

    private static void set(net.minecraft.world.level.LevelAccessor level, BlockPos pos, BlockState state) {
        // Flag 2 sends the change to clients without neighbour updates, so nothing flows or reacts
        // mid-build.
        level.setBlock(pos, state, 2);
    }

    /** Whether {@code pos} holds liquid mana. */
    public static boolean isLiquid(net.minecraft.world.level.LevelAccessor level, BlockPos pos) {
        var f = level.getFluidState(pos);
        // This tests the fluid type, not the block.
        return f.getType() instanceof LiquidManaFluid;
    }

    /**
     * The lava reaction around a block of liquid mana, if enabled in the config: adjacent lava
     * sources turn to crying obsidian, flowing lava to blackstone. Returns how many blocks
     * changed; after each change, with probability {@code drain} the mana at {@code pos} is
     * removed and the reaction stops.
     */
    public static int lavaReaction(ServerLevel level, BlockPos pos, RandomSource random,
            double drain) {
        if (!QConfig.get(QConfig.WELL_LAVA)) return 0;
        int changed = 0;
        for (Direction d : Direction.values()) {
            BlockPos n = pos.relative(d);
            var fs = level.getFluidState(n);
            if (!fs.is(FluidTags.LAVA)) continue;
            // Only lava in a plain liquid block is replaced.
            if (!(level.getBlockState(n).getBlock() instanceof LiquidBlock)) continue;
            level.setBlockAndUpdate(n, fs.isSource()
                    ? Blocks.CRYING_OBSIDIAN.defaultBlockState()
                    : Blocks.BLACKSTONE.defaultBlockState());
            level.levelEvent(1501, n, 0);
            level.sendParticles(ParticleTypes.END_ROD, n.getX() + 0.5, n.getY() + 0.7,
                    n.getZ() + 0.5, 6, 0.3, 0.3, 0.3, 0.02);
            level.playSound(null, n, QSounds.chime("aether").get(), SoundSource.BLOCKS, 0.6f, 1.2f);
            changed++;
            // The drain roll happens once per converted neighbour. With drain 0.25 and two lava
            // neighbours, the mana survives with chance 0.75² ≈ 0.56. The count includes the
            // change that drained it.
            if (random.nextDouble() < drain) {
                level.setBlockAndUpdate(pos, Blocks.AIR.defaultBlockState());
                return changed;
            }
        }
        return changed;
    }

    public static boolean refill(ServerLevel level, BlockPos pos, RandomSource random) {
        // WELL_REFILL is a probability: 0 never refills and 1 always tries.
        if (random.nextDouble() >= QConfig.get(QConfig.WELL_REFILL)) return false;
        return refillNow(level, pos, random);
    }

    /** The refill mechanic without the configured chance: places liquid mana in a random
     * horizontal or upward neighbour of {@code pos} if that spot lies inside the basin. */
    public static boolean refillNow(ServerLevel level, BlockPos pos, RandomSource random) {
        // DOWN is excluded, so a refill never grows downward.
        Direction[] dirs = {Direction.NORTH, Direction.SOUTH, Direction.EAST, Direction.WEST, Direction.UP};
        BlockPos target = pos.relative(dirs[random.nextInt(dirs.length)]);
        if (!level.getBlockState(target).isAir()) return false;
        // look for the basin floor up to three below; only one or two down counts
        int below = -1;
        for (int i = 1; i <= 3; i++) {
            if (level.getBlockState(target.below(i)).is(FLOOR)) {
                below = i;
                break;
            }
        }
        // In a built basin the floor is at groundY-3 with liquid above it. A target at groundY-2
        // finds the floor one below, and at groundY-1 two below. At groundY it finds the floor
        // three below and is rejected, so the basin never overfills.
        if (below < 1 || below > 2) return false;
        for (int d = 1; d < below; d++) {
            if (!isLiquid(level, target.below(d))) return false;
        }
        // no horizontal neighbour may be open air
        for (Direction d : Direction.Plane.HORIZONTAL) {
            BlockPos n = target.relative(d);
            // Every horizontal neighbour must be non-air, so mana is not placed where it could
            // spill through a broken rim.
            if (level.getBlockState(n).isAir() && !isLiquid(level, n)) return false;
        }
        // Unlike the build, a refill does trigger neighbour updates.
        level.setBlock(target, QFluids.LIQUID_MANA_BLOCK.get().defaultBlockState(), Block.UPDATE_ALL);
        return true;
    }
}

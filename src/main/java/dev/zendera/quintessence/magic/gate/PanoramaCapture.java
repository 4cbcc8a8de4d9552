/*
 * Builds a Panorama by marching rays through the block grid from a viewpoint just off a gate end.
 * The work is resumable: each step call casts the next batch of bins, turning the local direction
 * the result gives for a bin into a world direction along the end's side, up and normal axes. The
 * cast walks blocks until an opaque cube, a second recorded surface, the distance limit, the build
 * limits or an unloaded chunk. Each hit stores its face, texel, light and a palette index shared
 * across bins. Callers repeat step until done() before relying on the result's palette.
 */
package dev.zendera.quintessence.magic.gate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.level.FoliageColor;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeSpecialEffects;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Traces a two-layer panorama through a gate end from a sampled viewpoint,
 * a batch of rays per step. Layer 0 holds the first hit, layer 1 the next
 * one behind a non-opaque surface.
 */
public final class PanoramaCapture {
    private final ServerLevel level;
    private final GateEnd end;
    private final Panorama result;
    /**
     * Fraction of sky light left after sky darkening, or 0 without sky light; a darkening of 4
     * gives 11/15, about 0.733. It scales both the sky colours and the sky light sampled at hits.
     */
    private final double dayLight;

    /**
     * Key is the block id in the high 32 bits and the 24-bit tint in the low bits. The value is
     * that pair's index in entries, which grows in insertion order so the index equals the
     * position.
     */
    private final Map<Long, Integer> palette = new HashMap<>();
    private final List<int[]> entries = new ArrayList<>();
    /**
     * Next bin to cast; casting ends once it reaches result.bins.
     */
    private int next;

    /** {@code cellsX}/{@code cellsY} pick the viewpoint's cell in an {@code nx} by {@code ny} grid. */
    public PanoramaCapture(ServerLevel level, GateEnd end, int face, int cellsX, int cellsY, int nx, int ny) {
        this.level = level;
        this.end = end;
        this.result = new Panorama(face);
        var type = level.dimensionType();
        this.dayLight = type.hasSkyLight() ? (15 - level.getSkyDarken()) / 15.0 : 0.0;
        result.originX = (float) originOf(cellsX, nx, end.width());
        result.originY = (float) originOf(cellsY, ny, end.height());
        setSky();
        // The point one block above the end's centre, taken into the end's local frame.
        var up = end.toLocal(end.center().add(0, 1, 0));
        result.upX = (float) up.x;
        result.upY = (float) up.y;
        result.upZ = (float) up.z;
    }

    /** How many cells a frame gives one axis: two once it is at least 1.5 wide. */
    public static int cellsAcross(double width) {
        return width >= 1.5 ? 2 : 1;
    }

    /**
     * Lateral origin for cell {@code i} of {@code n}: the cell's centre,
     * measured from the middle of the frame. A single cell sits at the centre.
     */
    public static double originOf(int i, int n, double size) {
        if (n == 1) return 0;
        // For two cells on a frame 3 wide: cell 0 gives 0.25 * 3 - 1.5 = -0.75, cell 1 gives 0.75.
        return (i + 0.5) / n * size - size / 2;
    }

    public GateEnd end() { return end; }
    public boolean done() { return next >= result.bins; }
    public Panorama result() { return result; }

    /** Casts up to {@code rays} more bins; finalises the palette when done. */
    public void step(int rays) {
        // Computed once per batch, since it depends only on the fixed origin; the 0.05 on the
        // third local axis lifts it off the gate plane.
        var origin = end.fromLocal(result.originX, result.originY, 0.05);
        var u = end.side(); var v = end.up(); var n = end.normal();
        for (int i = 0; i < rays && !done(); i++, next++) {
            var d = result.direction(next);
            // The bin's direction is in the end's frame, so each world component is side * d0 + up
            // * d1 + normal * d2.
            double wx = u.x * d[0] + v.x * d[1] + n.x * d[2];
            double wy = u.y * d[0] + v.y * d[1] + n.y * d[2];
            double wz = u.z * d[0] + v.z * d[1] + n.z * d[2];
            cast(next, origin, wx, wy, wz);
        }
        // The palette arrays are built only after the last bin, so they cover every index any bin
        // stored.
        if (done()) {
            int[] ids = new int[entries.size()];
            int[] tints = new int[entries.size()];
            for (int e = 0; e < ids.length; e++) {
                ids[e] = entries.get(e)[0];
                tints[e] = entries.get(e)[1];
            }
            result.setPalette(ids, tints);
        }
    }

    private void setSky() {
        String path = level.dimensionType().effectsLocation().getPath();
        if (path.equals("the_nether")) {
            result.skyHorizon = result.skyTop = 0x330A0A;
        } else if (path.equals("the_end")) {
            result.skyHorizon = result.skyTop = 0x0B0812;
        } else if (level.dimensionType().hasSkyLight()) {
            // The 0.05 floor keeps a night sky from going fully black; at dayLight 0 both colours
            // are scaled by 0.05.
            double d = Math.max(0.05, dayLight);
            result.skyTop = scale(0x4C78D0, d);
            result.skyHorizon = scale(0xB4D0FF, d);
        } else {
            // No sky light and no known effects: a black sky.
            result.skyHorizon = result.skyTop = 0;
        }
    }

    private static int scale(int rgb, double f) {
        // Each channel is scaled separately; 0x4C78D0 at 0.5 gives 0x26, 0x3C, 0x68, that is
        // 0x263C68.
        f = Math.max(0, Math.min(1, f));
        return ((int) (((rgb >> 16) & 0xFF) * f) << 16)
                | ((int) (((rgb >> 8) & 0xFF) * f) << 8) | (int) ((rgb & 0xFF) * f);
    }

    private void cast(int bin, Vec3 origin, double dx, double dy, double dz) {
        // Both layers start as misses, so any early return leaves the unreached layers empty.
        for (int layer = 0; layer < 2; layer++) result.setMiss(layer, bin);
        // Limit on the ray parameter; a block is no longer examined once it is entered at or
        // beyond 60.
        double MAX = 60;
        int x = (int) Math.floor(origin.x), y = (int) Math.floor(origin.y), z = (int) Math.floor(origin.z);
        int sx = dx > 0 ? 1 : -1, sy = dy > 0 ? 1 : -1, sz = dz > 0 ? 1 : -1;
        // Grid stepping: tdx is the parameter increase per whole block along x, tx the parameter
        // at the first x boundary. With origin x 2.3 and dx 0.5, tdx is 2 and tx is (3 - 2.3) * 2
        // = 1.4.
        double tdx = dx == 0 ? Double.POSITIVE_INFINITY : Math.abs(1 / dx);
        double tdy = dy == 0 ? Double.POSITIVE_INFINITY : Math.abs(1 / dy);
        double tdz = dz == 0 ? Double.POSITIVE_INFINITY : Math.abs(1 / dz);
        double tx = dx == 0 ? Double.POSITIVE_INFINITY : ((dx > 0 ? x + 1 - origin.x : origin.x - x) * tdx);
        double ty = dy == 0 ? Double.POSITIVE_INFINITY : ((dy > 0 ? y + 1 - origin.y : origin.y - y) * tdy);
        double tz = dz == 0 ? Double.POSITIVE_INFINITY : ((dz > 0 ? z + 1 - origin.z : origin.z - z) * tdz);
        // Axis starts at 1, so an opaque block at the start reports a y face; tEnter is the
        // parameter where the ray entered the current block.
        int axis = 1; double tEnter = 0; int layer = 0; boolean inFluid = false;
        // One chunk is cached so neighbouring blocks skip the chunk lookup; getChunkNow gives null
        // for a chunk not loaded, which ends the ray with the remaining layers as misses.
        LevelChunk cachedChunk = null; int cachedCX = Integer.MIN_VALUE, cachedCZ = Integer.MIN_VALUE;
        var cursor = new BlockPos.MutableBlockPos();

        while (tEnter < MAX && y >= level.getMinBuildHeight() && y < level.getMaxBuildHeight()) {
            if ((x >> 4) != cachedCX || (z >> 4) != cachedCZ) {
                cachedCX = x >> 4; cachedCZ = z >> 4;
                cachedChunk = level.getChunkSource().getChunkNow(cachedCX, cachedCZ);
            }
            if (cachedChunk == null) return;

            cursor.set(x, y, z);
            BlockState state = cachedChunk.getBlockState(cursor);
            if (state.isAir()) {
                inFluid = false;
            } else {
                // Together with tEnter this bounds the ray's segment inside the current block,
                // which the shape clips below test.
                double tExit = Math.min(tx, Math.min(ty, tz));
                boolean fluid = state.getBlock() instanceof LiquidBlock;

                // Opaque full cube: the ray stops here. The face comes from
                // the grid step that entered the block.
                if (state.isSolidRender(level, cursor)) {
                    // Stepping along an axis enters the block through its opposite face, numbered
                    // like Direction's 3D data values: moving +y enters through the bottom (0),
                    // moving +x through the west face (4).
                    int face = axis == 0 ? (sx > 0 ? 4 : 5) : axis == 1 ? (sy > 0 ? 0 : 1) : (sz > 0 ? 2 : 3);
                    // Entry point relative to the block's corner, so each coordinate lies in 0..1.
                    double lx = origin.x + dx * tEnter - x, ly = origin.y + dy * tEnter - y, lz = origin.z + dz * tEnter - z;
                    // Light is sampled in the block the ray came from, on the open side of the hit
                    // face.
                    BlockPos lit = axis == 0 ? cursor.offset(-sx, 0, 0) : axis == 1 ? cursor.offset(0, -sy, 0) : cursor.offset(0, 0, -sz);
                    store(bin, layer, tEnter, state, false, face, lx, ly, lz, cursor, lit, true);
                    return;
                }

                if (fluid) {
                    // Only the first block of a run of fluid is tested.
                    if (!inFluid) {
                        inFluid = true;
                        // Full height when the same fluid lies above, otherwise
                        // the fluid's own surface height (at least 0.05).
                        var fluidState = state.getFluidState();
                        double h = level.getFluidState(cursor.above()).getType().isSame(fluidState.getType())
                                ? 1.0 : fluidState.getHeight(level, cursor);
                        var fShape = Shapes.box(0, 0, 0, 1, Math.max(0.05, h), 1);
                        var fHit = fShape.clip(origin.add(dx * tEnter, dy * tEnter, dz * tEnter),
                                origin.add(dx * tExit, dy * tExit, dz * tExit), cursor);
                        if (fHit != null) {
                            // record returns true once layer 1 is filled; otherwise the next
                            // surface behind this one goes to layer 1.
                            if (record(bin, layer, origin, fHit, state, true, cursor)) return;
                            layer++;
                        }
                    }
                } else {
                    inFluid = false;
                    // Visible non-full blocks are clipped against their shape.
                    if (state.getRenderShape() != RenderShape.INVISIBLE) {
                        // An offset block's shape comes already shifted to where it is placed.
                        var shape = state.getShape(level, cursor);
                        if (!shape.isEmpty()) {
                            var hit = shape.clip(origin.add(dx * tEnter, dy * tEnter, dz * tEnter),
                                    origin.add(dx * tExit, dy * tExit, dz * tExit), cursor);
                            if (hit != null) {
                                if (record(bin, layer, origin, hit, state, false, cursor)) return;
                                layer++;
                            }
                        }
                    }
                }
            }
            if (layer >= 2) return;

            // Moves into the neighbour across the nearest boundary; ties go to the later axis.
            // tEnter takes that boundary's parameter and the axis is kept for face selection.
            if (tx < ty && tx < tz) {
                x += sx; tEnter = tx; tx += tdx; axis = 0;
            } else if (ty < tz) {
                y += sy; tEnter = ty; ty += tdy; axis = 1;
            } else {
                z += sz; tEnter = tz; tz += tdz; axis = 2;
            }
        }
    }

    /** Returns true when both layers are recorded. */
    private boolean record(int bin, int layer, Vec3 origin, BlockHitResult hit, BlockState state, boolean fluid, BlockPos cursor) {
        Vec3 loc = hit.getLocation();
        var dir = hit.getDirection();
        // Here t is the straight distance from the origin to the clip point.
        double t = loc.distanceTo(origin);
        store(bin, layer, t, state, fluid, dir.get3DDataValue(),
                loc.x - cursor.getX(), loc.y - cursor.getY(), loc.z - cursor.getZ(), cursor, cursor, false);
        return layer + 1 >= 2;
    }

    private void store(int bin, int layer, double t, BlockState state, boolean fluid, int side, double hx, double hy, double hz,
                       BlockPos cursor, BlockPos lit, boolean opaque) {
        // Fluids are recorded as their legacy block.
        BlockState shown = fluid ? state.getFluidState().createLegacyBlock() : state;
        // Light is the larger of block light and sky light scaled by daylight: block 3, sky 15 and
        // dayLight 0.733 give round(max(3, 11.0)) = 11.
        int blk = (int) Math.round(Math.max(level.getBrightness(LightLayer.BLOCK, lit),
                level.getBrightness(LightLayer.SKY, lit) * dayLight));
        double fu, fv;
        // Projects the in-block hit point onto the face's two axes; some axes are flipped so each
        // face reads in its own orientation.
        switch (side) {
            case 0 -> { fu = hx; fv = 1 - hz; }
            case 1 -> { fu = hx; fv = hz; }
            case 2 -> { fu = 1 - hx; fv = 1 - hy; }
            case 3 -> { fu = hx; fv = 1 - hy; }
            case 4 -> { fu = hz; fv = 1 - hy; }
            default -> { fu = 1 - hz; fv = 1 - hy; }
        }
        int tintArg = tint(shown, fluid, side, cursor), blockId = Block.getId(shown);
        // The tint is masked to 24 bits, so equal block and colour pairs share one palette entry
        // whatever bin they come from.
        long key = ((long) blockId << 32) | (tintArg & 0xFFFFFFL);
        Integer entry = palette.get(key);
        if (entry == null) {
            entry = entries.size();
            entries.add(new int[] {blockId, tintArg});
            palette.put(key, entry);
        }
        result.setHit(layer, bin, t, entry, side, texel(fu), texel(fv), blk, opaque);
    }

    private static int texel(double f) {
        // Maps 0..1 onto 16 texels; an edge value of 1.0 gives 16 and is clamped to 15.
        return Math.max(0, Math.min(15, (int) (f * 16)));
    }

    /**
     * Grass ({@code 0x01000000}) or foliage ({@code 0x02000000}) tint of the
     * biome at {@code pos}: its override colour if it has one, otherwise the
     * colour for its climate.
     */
    private int biomeTint(int kind, BlockPos pos) {
        Biome biome = level.getBiome(pos).value();
        var fx = biome.getSpecialEffects();
        // The kind flag picks which override applies: the grass flag takes the grass override, any
        // other takes foliage.
        var override = kind == 0x01000000 ? fx.getGrassColorOverride() : fx.getFoliageColorOverride();
        if (override.isPresent()) return override.get() & 0xFFFFFF;
        var climate = biome.getModifiedClimateSettings();
        // Without an override the colour comes from the biome's modified temperature and downfall.
        return Panorama.climateTint(kind, climate.temperature(), climate.downfall());
    }

    private int tint(BlockState shown, boolean fluid, int side, BlockPos pos) {
        Block b = shown.getBlock();
        if (fluid) {
            // Water takes the biome's water colour; other fluids are untinted.
            return shown.getFluidState().is(FluidTags.WATER)
                    ? level.getBiome(pos).value().getWaterColor() & 0xFFFFFF : 0xFFFFFF;
        }
        if (shown.is(BlockTags.LEAVES)) {
            if (b == Blocks.SPRUCE_LEAVES) return 0x619961; // fixed foliage
            if (b == Blocks.BIRCH_LEAVES) return 0x80A755; // fixed foliage
            if (b == Blocks.CHERRY_LEAVES || b == Blocks.AZALEA_LEAVES || b == Blocks.FLOWERING_AZALEA_LEAVES) return 0xFFFFFF;
            if (b == Blocks.MANGROVE_LEAVES) return FoliageColor.getMangroveColor();
            return biomeTint(0x02000000, pos); // foliage
        }
        // Tall grass, ferns and sugar cane take the grass tint on every face; the grass block only
        // on side 1, its top.
        if ((b == Blocks.GRASS_BLOCK && side == 1) || b == Blocks.SHORT_GRASS || b == Blocks.TALL_GRASS
                || b == Blocks.FERN || b == Blocks.LARGE_FERN || b == Blocks.SUGAR_CANE) {
            return biomeTint(0x01000000, pos); // grass; only the grass block's top face
        }
        if (b == Blocks.VINE) return biomeTint(0x02000000, pos); // foliage
        if (b == Blocks.LILY_PAD) return 0x208030; // fixed
        // Any other block is left untinted as white.
        return 0xFFFFFF;
    }
}

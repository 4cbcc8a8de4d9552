package dev.zendera.quintessence.magic.gate;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;

/**
 * The arch block layout, decided once so placement, detection, and entry
 * can never disagree about it.
 */
public final class FrameLayout {
    public static final int WIDTH = 3;
    public static final int HEIGHT = 3;

    private FrameLayout() {}

    /**
     * Arch orientation. Facing is the direction the standing arch's opening
     * looks, which is also its depth; flat lays the arch across a floor and
     * its opening looks up.
     */
    public record Orient(Direction dir, boolean flat) {}

    /**
     * The axis the span runs along: the clockwise side of the facing, so
     * north spans east, and so on.
     */
    public static Direction across(Direction facing) {
        return facing.getClockWise();
    }

    /**
     * A block offset from the core: across along the span axis, and along
     * upward for a standing arch or along the facing for a flat one.
     */
    private static BlockPos at(BlockPos core, Orient o, int across, int along) {
        // With the facing north, across runs east, and along runs up for a standing arch or north
        // for a flat one.
        BlockPos p = core.relative(across(o.dir()), across);
        return o.flat() ? p.relative(o.dir(), along) : p.above(along);
    }

    /** The eleven frame blocks for an arch at the core with the given orientation. */
    public static List<BlockPos> ring(BlockPos core, Orient o) {
        // The bottom row skips the middle, which is the core itself. The corners at ±2 on rows 0
        // and 4 are left out, so 2 + 3 + 6 = 11 blocks.
        List<BlockPos> out = new ArrayList<>(11);
        // bottom row, either side of the middle
        for (int x : new int[]{-1, 1}) out.add(at(core, o, x, 0));
        // top row
        for (int x = -1; x <= 1; x++) out.add(at(core, o, x, 4));
        // sides
        for (int y = 1; y <= 3; y++) {
            out.add(at(core, o, -2, y));
            out.add(at(core, o, 2, y));
        }
        return out;
    }

    /** The frame blocks of a standing arch with this facing. */
    public static List<BlockPos> ring(BlockPos core, Direction facing) {
        return ring(core, new Orient(facing, false));
    }

    /** The nine cells the ring surrounds. */
    public static List<BlockPos> interior(BlockPos core, Orient o) {
        List<BlockPos> out = new ArrayList<>(9);
        // The interior spans across -1..1 and along 1..3, inside the ring's sides at ±2 and its
        // rows at 0 and 4.
        for (int x = -1; x <= 1; x++) {
            for (int y = 1; y <= 3; y++) out.add(at(core, o, x, y));
        }
        return out;
    }

    /** The interior of a standing arch with this facing. */
    public static List<BlockPos> interior(BlockPos core, Direction facing) {
        return interior(core, new Orient(facing, false));
    }

    /**
     * The endpoint occupying this layout: the 3×3 opening the ring
     * surrounds. A standing arch's opening looks along its facing; a flat
     * one's looks up, with its top along the facing.
     */
    public static GateEnd opening(ResourceLocation dimension, BlockPos core, Orient o) {
        if (o.flat()) {
            // The flat opening centre sits two blocks along the facing at the core's bottom face.
            // For example, core (10,64,10) facing north gives (10.5, 64.0, 8.5).
            Vec3 d = new Vec3(o.dir().getStepX(), 0, o.dir().getStepZ()).scale(2.0);
            return new GateEnd(dimension, Vec3.atCenterOf(core).add(d).add(0, -0.5, 0),
                    Direction.UP, o.dir(), WIDTH, HEIGHT);
        }
        // For example, core (10,64,10) gives (10.5, 66.5, 10.5), the middle of interior rows 1..3.
        Vec3 centre = Vec3.atCenterOf(core).add(0, 2.0, 0);
        return new GateEnd(dimension, centre, o.dir(), Direction.UP, WIDTH, HEIGHT);
    }

    /** Inverse of {@link #opening}: the core block an arbitrary end belongs to. */
    public static BlockPos coreOf(GateEnd end) {
        Vec3 c = end.center();
        if (end.facing() == Direction.UP) {
            // the opening centre sits two blocks along the top from the core and half a block below its centre
            double back = WIDTH - 1.0;
            return BlockPos.containing(c.x - end.top().getStepX() * back,
                    c.y + 0.5, c.z - end.top().getStepZ() * back);
        }
        // Any facing other than UP is read as a standing arch. For example, (10.5, 66.5, 10.5)
        // goes back to (10, 64, 10).
        return BlockPos.containing(c.x, c.y - 2.0, c.z);
    }
}

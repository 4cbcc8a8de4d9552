package dev.zendera.quintessence.magic.pocket;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;

/**
 * Groups of panes facing the same way acting as one opening.
 */
public final class WindowGroups {

    private WindowGroups() {}

    /** The most panes a group is grown to. */
    public static final int LIMIT = 64;

    /** A rectangle of panes, in the wall's plane coordinates. */
    public record Rect(int u0, int v0, int w, int h) {

        public boolean contains(int u, int v) {
            return u >= u0 && u < u0 + w && v >= v0 && v < v0 + h;
        }
    }

    /** The direction to the right along a wall facing the given way. */
    public static Direction right(Direction facing) {
        // Right as seen by someone looking at the wall's face. UP and DOWN get their own choice
        // because they have no horizontal sense.
        return switch (facing) {
            case NORTH -> Direction.WEST;
            case SOUTH -> Direction.EAST;
            case EAST -> Direction.NORTH;
            case WEST -> Direction.SOUTH;
            case DOWN -> Direction.WEST;
            default -> Direction.EAST;
        };
    }

    /** The up of the wall. */
    public static Direction up(Direction facing) {
        // Floors and ceilings take NORTH as their up.
        return facing.getAxis().isHorizontal() ? Direction.UP : Direction.NORTH;
    }

    /** The position's coordinate counted along the direction. */
    private static int along(BlockPos pos, Direction d) {
        // Signed so the value grows along d. For example, WEST with x = 5 gives -5.
        return pos.get(d.getAxis()) * d.getAxisDirection().getStep();
    }

    /** The place on the wall's own plane: right, then up. */
    public static int[] plane(BlockPos pos, Direction facing) {
        return new int[] {along(pos, right(facing)), along(pos, up(facing))};
    }

    /** All the panes reachable through sides only that the predicate accepts. Bounded by LIMIT. */
    public static Set<BlockPos> connected(BlockPos start, Direction facing,
            Predicate<BlockPos> same) {
        Set<BlockPos> found = new LinkedHashSet<>();
        ArrayDeque<BlockPos> queue = new ArrayDeque<>();
        found.add(start);
        queue.add(start);
        Direction r = right(facing), u = up(facing);
        // Stops at LIMIT, so a larger group is cut off partway. Panes come back in breadth-first
        // order from start.
        while (!queue.isEmpty() && found.size() < LIMIT) {
            BlockPos at = queue.poll();
            for (Direction d : new Direction[] {r, r.getOpposite(), u, u.getOpposite()}) {
                BlockPos next = at.relative(d);
                if (found.contains(next) || !same.test(next)) continue;
                found.add(next);
                queue.add(next);
                if (found.size() >= LIMIT) break;
            }
        }
        return found;
    }

    /**
     * The group split into rectangles, greedily, row by row from the lowest:
     * each as wide as it goes, then as tall as that width allows.
     */
    public static List<Rect> rects(Collection<BlockPos> panes, Direction facing) {
        Map<Long, Boolean> free = new HashMap<>();
        List<int[]> cells = new ArrayList<>();
        for (BlockPos p : panes) {
            int[] c = plane(p, facing);
            // Panes landing on the same plane cell are counted once.
            if (free.put(key(c[0], c[1]), true) == null) cells.add(c);
        }
        // Sorted by v and then u, so each rectangle starts at its lowest, leftmost free cell.
        cells.sort(Comparator.comparingInt((int[] c) -> c[1]).thenComparingInt(c -> c[0]));
        List<Rect> out = new ArrayList<>();
        for (int[] c : cells) {
            // Cells already taken by an earlier rectangle are skipped.
            if (!free.get(key(c[0], c[1]))) continue;
            int w = 1;
            while (Boolean.TRUE.equals(free.get(key(c[0] + w, c[1])))) w++;
            int h = 1;
            grow: while (true) {
                for (int i = 0; i < w; i++)
                    if (!Boolean.TRUE.equals(free.get(key(c[0] + i, c[1] + h)))) break grow;
                h++;
            }
            for (int j = 0; j < h; j++)
                for (int i = 0; i < w; i++) free.put(key(c[0] + i, c[1] + j), false);
            out.add(new Rect(c[0], c[1], w, h));
        }
        return out;
    }

    /** The rectangle that pane sits in, or null if none holds it. */
    public static Rect rectOf(List<Rect> rects, BlockPos pos, Direction facing) {
        int[] c = plane(pos, facing);
        for (Rect r : rects) if (r.contains(c[0], c[1])) return r;
        return null;
    }

    private static long key(int u, int v) {
        // u sits in the high 32 bits. v is masked so a negative v does not flip u's bits. For
        // example, u = 1, v = -1 gives 0x00000001FFFFFFFF.
        return ((long) u << 32) ^ (v & 0xFFFFFFFFL);
    }

    /**
     * The centered part of the view a w by h opening shows, scaled by the
     * zoom, as u0, v0, u1, v1.
     */
    public static float[] crop(int w, int h, float zoom) {
        float a = (float) w / h;
        // The longer side spans the whole view and the shorter is scaled down. For example, w = 4,
        // h = 2, zoom 1 gives (0, 0.25, 1, 0.75).
        float cw = a >= 1 ? 1 : a, ch = a >= 1 ? 1 / a : 1;
        cw *= zoom;
        ch *= zoom;
        return new float[] {0.5F - cw / 2, 0.5F - ch / 2, 0.5F + cw / 2, 0.5F + ch / 2};
    }

    /** Whether the rectangles fit the group exactly, without overlap. */
    public static boolean covers(List<Rect> rects, Collection<BlockPos> panes, Direction facing) {
        Set<Long> seen = new HashSet<>();
        int total = 0;
        for (Rect r : rects) {
            for (int j = 0; j < r.h(); j++)
                for (int i = 0; i < r.w(); i++) {
                    // A cell covered twice means the rectangles overlap.
                    if (!seen.add(key(r.u0() + i, r.v0() + j))) return false;
                    total++;
                }
        }
        // The cell count must equal the pane count, and every pane must lie in some rectangle.
        // Panes sharing a plane cell make the counts differ.
        if (total != panes.size()) return false;
        for (BlockPos p : panes) {
            int[] c = plane(p, facing);
            if (!seen.contains(key(c[0], c[1]))) return false;
        }
        return true;
    }
}

package dev.zendera.quintessence.magic.dig;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.PriorityQueue;
import java.util.Set;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Vec3i;

/**
 * Block positions as pure functions of the cast: ordered slices of cells to break. Every plan is
 * capped by its own size argument and by the global clamps — 64 a side, radius 16.
 */
public final class DigPlan {
    public static final int MAX_SIDE = 64;
    public static final int MAX_RADIUS = 16;

    private DigPlan() {}

    /** One cell as a single slice. */
    public static List<List<BlockPos>> single(BlockPos pos) {
        return List.of(List.of(pos.immutable()));
    }

    /**
     * The tunnel: {@code length} rings run from {@code start} along {@code forward}, each a
     * {@code width} × {@code height} rectangle on the plane across {@code forward}; {@code up} is
     * replaced by a perpendicular when it lies on {@code forward}'s axis. One slice per ring.
     */
    public static List<List<BlockPos>> line(BlockPos start, Direction forward, Direction up,
            int width, int height, int length, int cap) {
        // Each size is held to 1..64, so zero or negative becomes 1.
        int w = clamp(width), h = clamp(height), len = clamp(length);
        // tunnelAt already passes a perpendicular up; this swap makes line work for any pair.
        Direction u = up.getAxis() == forward.getAxis() ? perpendicular(forward) : up;
        Direction side = sideOf(forward, u); // side = forward × up
        // Width 5 spans -2..2. Width 4 spans -1..2, so even widths lean toward the side direction.
        int from = -((w - 1) / 2);
        int to = w / 2; // centred cross-section
        List<List<BlockPos>> out = new ArrayList<>();
        int total = 0;
        // The cap counts cells across all rings, so the last ring may be partial. A cap of zero or
        // less gives an empty plan.
        for (int k = 0; k < len && total < cap; k++) {
            List<BlockPos> slice = new ArrayList<>();
            BlockPos centre = start.relative(forward, k);
            for (int l = from; l <= to && total < cap; l++)
                for (int j = 0; j < h && total < cap; j++, total++)
                    slice.add(centre.relative(side, l).relative(u, j).immutable());
            out.add(List.copyOf(slice));
        }
        return List.copyOf(out);
    }

    /** Solid cube by Chebyshev shells, outermost first. */
    public static List<List<BlockPos>> cube(BlockPos centre, int radius, int cap) {
        return shells(centre, Math.min(MAX_RADIUS, Math.max(0, radius)), cap, false);
    }

    /** Filled sphere by rounded-distance shells, outermost first. */
    public static List<List<BlockPos>> sphere(BlockPos centre, int radius, int cap) {
        return shells(centre, Math.min(MAX_RADIUS, Math.max(0, radius)), cap, true);
    }

    /**
     * A flood through only the enterable cells from {@code start}, in Dijkstra order over all 26
     * neighbours. {@code downBias} makes steps down cheaper and steps up dearer, so the flood prefers
     * to bore down. Stops after {@code budget} cells and returns them in visit order, cut into slices
     * of {@code sliceSize}.
     */
    public static List<List<BlockPos>> virus(BlockPos start, int budget, double downBias,
            int sliceSize, Predicate<BlockPos> canEnter) {
        if (budget <= 0 || !canEnter.test(start)) return List.of();
        // A bias below 1 is treated as 1. With bias 2, a straight step down costs 0.5 and a step
        // up costs 2, while level steps stay 1 or √2.
        double bias = Math.max(1.0, downBias);
        record Node(double cost, long seq, BlockPos pos) {}
        // Equal costs come out in insertion order, which keeps the flood deterministic.
        PriorityQueue<Node> open = new PriorityQueue<>(
                Comparator.comparingDouble(Node::cost).thenComparingLong(Node::seq));
        Set<BlockPos> seen = new HashSet<>();
        BlockPos s = start.immutable();
        // Cells are marked when queued, so each is tested and queued at most once and keeps the
        // cost it was first reached with.
        seen.add(s);
        long seq = 0;
        open.add(new Node(0, seq++, s));
        // Initial capacity is held to 4096, so a large budget does not preallocate a huge list.
        List<BlockPos> order = new ArrayList<>(Math.min(budget, 4096));
        while (!open.isEmpty() && order.size() < budget) {
            Node n = open.poll();
            order.add(n.pos);
            for (int dy = -1; dy <= 1; dy++)
                for (int dx = -1; dx <= 1; dx++)
                    for (int dz = -1; dz <= 1; dz++) {
                        if (dx == 0 && dy == 0 && dz == 0) continue;
                        BlockPos next = n.pos.offset(dx, dy, dz);
                        if (!seen.add(next) || !canEnter.test(next)) continue;
                        double vertical = dy * (dy < 0 ? 1.0 / bias : bias);
                        double step = Math.sqrt(dx * dx + dz * dz + vertical * vertical);
                        open.add(new Node(n.cost + step, seq++, next));
                    }
        }
        // A slice size of zero or less becomes 1.
        int size = Math.max(1, sliceSize);
        List<List<BlockPos>> out = new ArrayList<>();
        for (int i = 0; i < order.size(); i += size)
            out.add(List.copyOf(order.subList(i, Math.min(order.size(), i + size))));
        return List.copyOf(out);
    }

    /** Total number of cells in a plan. */
    public static int count(List<List<BlockPos>> slices) {
        int n = 0;
        for (List<BlockPos> s : slices) n += s.size();
        return n;
    }

    /** Chebyshev shells when {@code ball} is false, rounded Euclidean shells when true. */
    private static List<List<BlockPos>> shells(BlockPos c, int r, int cap, boolean ball) {
        List<List<BlockPos>> shells = new ArrayList<>();
        for (int i = 0; i <= r; i++) shells.add(new ArrayList<>());
        // A cell is inside the ball when d² ≤ r² + r; its shell is the rounded distance, clamped to r.
        int limit = r * r + r;
        for (int dy = -r; dy <= r; dy++)
            for (int dx = -r; dx <= r; dx++)
                for (int dz = -r; dz <= r; dz++) {
                    int shell;
                    if (ball) {
                        int d2 = dx * dx + dy * dy + dz * dz;
                        if (d2 > limit) continue;
                        shell = (int) Math.round(Math.sqrt(d2));
                    } else shell = Math.max(Math.abs(dx), Math.max(Math.abs(dy), Math.abs(dz)));
                    shells.get(Math.min(r, shell)).add(c.offset(dx, dy, dz));
                }
        List<List<BlockPos>> out = new ArrayList<>();
        int total = 0;
        // Outermost shells come first, so when the cap runs out it is the inner shells and the
        // centre that are dropped, the last kept shell possibly cut short.
        for (int i = r; i >= 0 && total < cap; i--) {
            List<BlockPos> shell = shells.get(i);
            // within a shell: by Y, then X, then Z
            shell.sort(Comparator.comparingInt(Vec3i::getY)
                    .thenComparingInt(Vec3i::getX).thenComparingInt(Vec3i::getZ));
            if (shell.size() > cap - total) shell = shell.subList(0, cap - total);
            if (!shell.isEmpty()) { out.add(List.copyOf(shell)); total += shell.size(); }
        }
        return List.copyOf(out);
    }

    private static int clamp(int n) {
        return Math.max(1, Math.min(MAX_SIDE, n));
    }

    /** A fixed direction perpendicular to {@code d}: UP for horizontals, NORTH for verticals. */
    private static Direction perpendicular(Direction d) {
        return d.getAxis().isHorizontal() ? Direction.UP : Direction.NORTH;
    }

    /** side = forward × up, as a direction. */
    private static Direction sideOf(Direction forward, Direction up) {
        Vec3i f = forward.getNormal(), u = up.getNormal();
        int x = f.getY() * u.getZ() - f.getZ() * u.getY();
        int y = f.getZ() * u.getX() - f.getX() * u.getZ();
        int z = f.getX() * u.getY() - f.getY() * u.getX();
        return Direction.getNearest(x, y, z); // the cross product of two axis directions lies on one axis
    }
}

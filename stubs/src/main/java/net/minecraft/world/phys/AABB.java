// Stand-in for Minecraft's AABB: plain, written from this mod's calls.
package net.minecraft.world.phys;

import java.util.Optional;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;

public class AABB {
    public final double minX;
    public final double minY;
    public final double minZ;
    public final double maxX;
    public final double maxY;
    public final double maxZ;

    public AABB(double x1, double y1, double z1, double x2, double y2, double z2) {
        minX = Math.min(x1, x2);
        minY = Math.min(y1, y2);
        minZ = Math.min(z1, z2);
        maxX = Math.max(x1, x2);
        maxY = Math.max(y1, y2);
        maxZ = Math.max(z1, z2);
    }

    public AABB(BlockPos p) {
        this(p.getX(), p.getY(), p.getZ(), p.getX() + 1, p.getY() + 1, p.getZ() + 1);
    }

    public AABB(Vec3 a, Vec3 b) {
        this(a.x, a.y, a.z, b.x, b.y, b.z);
    }

    public AABB inflate(double x, double y, double z) {
        return new AABB(minX - x, minY - y, minZ - z, maxX + x, maxY + y, maxZ + z);
    }

    public AABB inflate(double d) { return inflate(d, d, d); }
    public AABB deflate(double d) { return inflate(-d); }
    public AABB deflate(double x, double y, double z) { return inflate(-x, -y, -z); }

    public AABB expandTowards(double x, double y, double z) {
        return new AABB(x < 0 ? minX + x : minX, y < 0 ? minY + y : minY, z < 0 ? minZ + z : minZ,
                x > 0 ? maxX + x : maxX, y > 0 ? maxY + y : maxY, z > 0 ? maxZ + z : maxZ);
    }

    public AABB expandTowards(Vec3 v) { return expandTowards(v.x, v.y, v.z); }

    public AABB move(double x, double y, double z) {
        return new AABB(minX + x, minY + y, minZ + z, maxX + x, maxY + y, maxZ + z);
    }

    public AABB move(Vec3 v) { return move(v.x, v.y, v.z); }

    public AABB move(BlockPos p) { return move(p.getX(), p.getY(), p.getZ()); }

    public AABB minmax(AABB o) {
        return new AABB(Math.min(minX, o.minX), Math.min(minY, o.minY), Math.min(minZ, o.minZ),
                Math.max(maxX, o.maxX), Math.max(maxY, o.maxY), Math.max(maxZ, o.maxZ));
    }

    public AABB intersect(AABB o) {
        return new AABB(Math.max(minX, o.minX), Math.max(minY, o.minY), Math.max(minZ, o.minZ),
                Math.min(maxX, o.maxX), Math.min(maxY, o.maxY), Math.min(maxZ, o.maxZ));
    }

    public boolean intersects(double x1, double y1, double z1, double x2, double y2, double z2) {
        return minX < x2 && maxX > x1 && minY < y2 && maxY > y1 && minZ < z2 && maxZ > z1;
    }

    public boolean intersects(AABB o) { return intersects(o.minX, o.minY, o.minZ, o.maxX, o.maxY, o.maxZ); }
    public boolean intersects(Vec3 a, Vec3 b) { return intersects(new AABB(a, b)); }

    public boolean contains(double x, double y, double z) {
        return x >= minX && x < maxX && y >= minY && y < maxY && z >= minZ && z < maxZ;
    }

    public boolean contains(Vec3 v) { return contains(v.x, v.y, v.z); }

    public double getXsize() { return maxX - minX; }
    public double getYsize() { return maxY - minY; }
    public double getZsize() { return maxZ - minZ; }
    public Vec3 getCenter() { return new Vec3((minX + maxX) / 2, (minY + maxY) / 2, (minZ + maxZ) / 2); }

    /** The first point where the segment from a to b enters this box. */
    public Optional<Vec3> clip(Vec3 a, Vec3 b) {
        // A segment that starts inside or on the box gets t 0 and so returns its own start point
        // here, whereas the game's clip gives empty then, since it counts only faces crossed after
        // the start.
        Entry entry = enter(a, b);
        return entry == null ? Optional.empty() : Optional.of(a.add(b.subtract(a).scale(entry.t())));
    }

    /** Slab test of the segment from a to b against this box: where it enters, or null when it misses. */
    public Entry enter(Vec3 a, Vec3 b) {
        Entry entry = new Entry();
        boolean hit = entry.slab(a.x, b.x - a.x, minX, maxX, Direction.WEST, Direction.EAST)
                && entry.slab(a.y, b.y - a.y, minY, maxY, Direction.DOWN, Direction.UP)
                && entry.slab(a.z, b.z - a.z, minZ, maxZ, Direction.NORTH, Direction.SOUTH);
        return hit ? entry : null;
    }

    /**
     * Where a segment enters a box: the fraction {@link #t()} along it, and the {@link #face()} it crosses
     * (null when it starts inside or on the box; on a tie the first axis of x, y, z counts).
     */
    public static final class Entry {
        private double t;
        private double exit = 1;
        private Direction face;

        private Entry() {
        }

        public double t() { return t; }

        public Direction face() { return face; }

        private boolean slab(double o, double d, double lo, double hi, Direction whenRising, Direction whenFalling) {
            if (Math.abs(d) < 1.0E-9) return o >= lo && o <= hi;
            double t1 = (lo - o) / d, t2 = (hi - o) / d;
            if (t1 > t2) { double s = t1; t1 = t2; t2 = s; }
            if (t1 > t) {
                t = t1;
                face = d > 0 ? whenRising : whenFalling;
            }
            exit = Math.min(exit, t2);
            return t <= exit;
        }
    }

    @Override
    public boolean equals(Object o) {
        // Compares with ==, so -0.0 equals 0.0 and NaN never matches, whereas the game compares
        // each bound with Double.compare.
        return o instanceof AABB b && b.minX == minX && b.minY == minY && b.minZ == minZ
                && b.maxX == maxX && b.maxY == maxY && b.maxZ == maxZ;
    }

    @Override
    public int hashCode() { return java.util.Objects.hash(minX, minY, minZ, maxX, maxY, maxZ); }

    @Override
    public String toString() {
        return "AABB[" + minX + ", " + minY + ", " + minZ + "] -> [" + maxX + ", " + maxY + ", " + maxZ + "]";
    }
}

// Stand-in for Minecraft's VoxelShape: plain, written from this mod's calls.
package net.minecraft.world.phys.shapes;

import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

/** A union of boxes, in block-local coordinates. */
public class VoxelShape {
    private final List<AABB> boxes;

    VoxelShape(List<AABB> boxes) {
        this.boxes = List.copyOf(boxes);
    }

    public boolean isEmpty() { return boxes.isEmpty(); }

    public List<AABB> toAabbs() { return boxes; }

    public AABB bounds() {
        if (boxes.isEmpty()) throw new UnsupportedOperationException("No bounds for empty shape.");
        AABB b = boxes.get(0);
        for (AABB o : boxes) b = b.minmax(o);
        return b;
    }

    public double min(Direction.Axis axis) {
        return isEmpty() ? Double.POSITIVE_INFINITY : switch (axis) {
            case X -> bounds().minX;
            case Y -> bounds().minY;
            case Z -> bounds().minZ;
        };
    }

    public double max(Direction.Axis axis) {
        return isEmpty() ? Double.NEGATIVE_INFINITY : switch (axis) {
            case X -> bounds().maxX;
            case Y -> bounds().maxY;
            case Z -> bounds().maxZ;
        };
    }

    public VoxelShape move(double x, double y, double z) {
        return new VoxelShape(boxes.stream().map(b -> b.move(x, y, z)).toList());
    }

    public BlockHitResult clip(Vec3 from, Vec3 to, BlockPos pos) {
        Vec3 best = null;
        for (AABB b : boxes) {
            Vec3 hit = b.move(pos).clip(from, to).orElse(null);
            if (hit != null && (best == null || from.distanceToSqr(hit) < from.distanceToSqr(best))) best = hit;
        }
        if (best == null) return null;
        Vec3 d = to.subtract(from);
        // The direction is the one opposite the ray's largest axis, not the face struck, and
        // inside is never set, whereas the game clips each face and gives inside=true when the ray
        // starts within the shape.
        return new BlockHitResult(best, facing(-d.x, -d.y, -d.z), pos, false);
    }

    private static Direction facing(double x, double y, double z) {
        double ax = Math.abs(x), ay = Math.abs(y), az = Math.abs(z);
        if (ay >= ax && ay >= az) return y > 0 ? Direction.UP : Direction.DOWN;
        if (ax >= az) return x > 0 ? Direction.EAST : Direction.WEST;
        return z > 0 ? Direction.SOUTH : Direction.NORTH;
    }
}

// Stand-in for Minecraft's ClipContext: plain, written from this mod's calls.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

public class ClipContext {
    private final Vec3 from;
    private final Vec3 to;
    private final Block block;
    private final Fluid fluid;
    private final CollisionContext collisionContext;

    public ClipContext(Vec3 from, Vec3 to, Block block, Fluid fluid, Entity entity) {
        this(from, to, block, fluid, entity == null ? CollisionContext.empty() : CollisionContext.of(entity));
    }

    public ClipContext(Vec3 from, Vec3 to, Block block, Fluid fluid, CollisionContext collisionContext) {
        this.from = from;
        this.to = to;
        this.block = block;
        this.fluid = fluid;
        this.collisionContext = collisionContext;
    }

    public Vec3 getFrom() {
        return from;
    }

    public Vec3 getTo() {
        return to;
    }

    public VoxelShape getBlockShape(BlockState state, BlockGetter level, BlockPos pos) {
        // VISUAL gets the outline shape and FALLDAMAGE_RESETTING the collision shape in this stub;
        // Minecraft uses the visual shape for VISUAL, and for FALLDAMAGE_RESETTING a full block
        // when the state has the fall-damage-resetting tag, else an empty shape.
        return block == Block.COLLIDER || block == Block.FALLDAMAGE_RESETTING
                ? state.getCollisionShape(level, pos, collisionContext)
                : state.getShape(level, pos, collisionContext);
    }

    /** Walks the ray cell by cell and hits the nearest box of the first block (or fluid) in the way. */
    BlockHitResult trace(BlockGetter level) {
        double dx = to.x - from.x, dy = to.y - from.y, dz = to.z - from.z;
        int x = (int) Math.floor(from.x), y = (int) Math.floor(from.y), z = (int) Math.floor(from.z);
        int ex = (int) Math.floor(to.x), ey = (int) Math.floor(to.y), ez = (int) Math.floor(to.z);
        int sx = (int) Math.signum(dx), sy = (int) Math.signum(dy), sz = (int) Math.signum(dz);
        double tdx = sx == 0 ? Double.MAX_VALUE : Math.abs(1.0 / dx);
        double tdy = sy == 0 ? Double.MAX_VALUE : Math.abs(1.0 / dy);
        double tdz = sz == 0 ? Double.MAX_VALUE : Math.abs(1.0 / dz);
        double tmx = sx == 0 ? Double.MAX_VALUE : tdx * (sx > 0 ? Math.floor(from.x) + 1 - from.x : from.x - Math.floor(from.x));
        double tmy = sy == 0 ? Double.MAX_VALUE : tdy * (sy > 0 ? Math.floor(from.y) + 1 - from.y : from.y - Math.floor(from.y));
        double tmz = sz == 0 ? Double.MAX_VALUE : tdz * (sz > 0 ? Math.floor(from.z) + 1 - from.z : from.z - Math.floor(from.z));
        // The walk stops after 4096 cells and returns a miss at the end point even if blocks lie
        // further on; Minecraft's traversal has no such cap.
        for (int guard = 0; guard < 4096; guard++) {
            BlockHitResult hit = hitCell(level, new BlockPos(x, y, z));
            if (hit != null) return hit;
            if (x == ex && y == ey && z == ez) break;
            if (tmx < tmy && tmx < tmz) {
                if (tmx > 1) break;
                x += sx;
                tmx += tdx;
            } else if (tmy < tmz) {
                if (tmy > 1) break;
                y += sy;
                tmy += tdy;
            } else {
                if (tmz > 1) break;
                z += sz;
                tmz += tdz;
            }
        }
        Vec3 d = from.subtract(to);
        return BlockHitResult.miss(to, nearest(d.x, d.y, d.z), BlockPos.containing(to.x, to.y, to.z));
    }

    private BlockHitResult hitCell(BlockGetter level, BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        BlockHitResult best = null;
        double bestT = Double.MAX_VALUE;
        if (!state.isAir()) {
            for (AABB box : getBlockShape(state, level, pos).toAabbs()) {
                AABB.Entry entry = box.move(pos.getX(), pos.getY(), pos.getZ()).enter(from, to);
                if (entry != null && entry.t() < bestT) {
                    bestT = entry.t();
                    best = hit(entry, pos);
                }
            }
        }
        FluidState fs = level.getFluidState(pos);
        if (fluid.canPick(fs)) {
            AABB box = new AABB(pos.getX(), pos.getY(), pos.getZ(), pos.getX() + 1, pos.getY() + fs.getHeight(level, pos), pos.getZ() + 1);
            AABB.Entry entry = box.enter(from, to);
            if (entry != null && entry.t() < bestT) best = hit(entry, pos);
        }
        return best;
    }

    /** A ray that starts inside the box reports the face it would leave through, as a hit at the start. */
    private BlockHitResult hit(AABB.Entry entry, BlockPos pos) {
        Direction face = entry.face() != null ? entry.face() : nearest(from.x - to.x, from.y - to.y, from.z - to.z);
        // The inside flag is always false here; Minecraft sets it when the ray starts inside a
        // block's shape.
        return new BlockHitResult(at(entry.t()), face, pos, false);
    }

    private Vec3 at(double t) {
        return new Vec3(from.x + (to.x - from.x) * t, from.y + (to.y - from.y) * t, from.z + (to.z - from.z) * t);
    }

    private static Direction nearest(double x, double y, double z) {
        double ax = Math.abs(x), ay = Math.abs(y), az = Math.abs(z);
        if (ax >= ay && ax >= az) return x > 0 ? Direction.EAST : Direction.WEST;
        if (ay >= az) return y > 0 ? Direction.UP : Direction.DOWN;
        return z > 0 ? Direction.SOUTH : Direction.NORTH;
    }

    public enum Block {
        COLLIDER,
        OUTLINE,
        VISUAL,
        FALLDAMAGE_RESETTING
    }

    public enum Fluid {
        NONE,
        SOURCE_ONLY,
        ANY,
        WATER;

        public boolean canPick(FluidState state) {
            return switch (this) {
                case NONE -> false;
                case SOURCE_ONLY -> state.isSource();
                case ANY -> !state.isEmpty();
                case WATER -> state.is(net.minecraft.tags.FluidTags.WATER);
            };
        }
    }
}

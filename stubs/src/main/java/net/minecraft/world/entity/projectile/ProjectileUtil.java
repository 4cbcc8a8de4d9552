// Stand-in for Minecraft's ProjectileUtil: plain, written from this mod's calls.
package net.minecraft.world.entity.projectile;

import java.util.function.Predicate;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public final class ProjectileUtil {
    private ProjectileUtil() {}

    public static HitResult getHitResultOnMoveVector(Entity projectile, Predicate<Entity> filter) {
        Vec3 motion = projectile.getDeltaMovement();
        Level level = projectile.level();
        Vec3 from = projectile.position();
        Vec3 to = from.add(motion);
        HitResult hit = level.clip(new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, projectile));
        if (hit.getType() != HitResult.Type.MISS) to = hit.getLocation();
        HitResult entityHit = getEntityHitResult(level, projectile, from, to,
                projectile.getBoundingBox().expandTowards(motion).inflate(1.0), filter);
        return entityHit != null ? entityHit : hit;
    }

    public static EntityHitResult getEntityHitResult(Level level, Entity projectile, Vec3 from, Vec3 to, AABB box,
                                                     Predicate<Entity> filter) {
        return getEntityHitResult(level, projectile, from, to, box, filter, 0.3F);
    }

    /** The entity nearest to {@code from} whose box, grown by the margin, the segment passes through. */
    public static EntityHitResult getEntityHitResult(Level level, Entity projectile, Vec3 from, Vec3 to, AABB box,
                                                     Predicate<Entity> filter, float margin) {
        double best = Double.MAX_VALUE;
        Entity hit = null;
        Vec3 at = null;
        for (Entity e : level.getEntities(projectile, box, filter)) {
            AABB bb = e.getBoundingBox().inflate(margin);
            // A target whose grown box already holds the start point is hit at distance zero here.
            // Minecraft's level-based version only uses AABB.clip, which finds no hit from inside
            // the box.
            var clip = bb.contains(from) ? java.util.Optional.of(from) : bb.clip(from, to);
            if (clip.isPresent()) {
                double d = from.distanceToSqr(clip.get());
                if (d < best) {
                    best = d;
                    hit = e;
                    at = clip.get();
                }
            }
        }
        // Uses the point where the segment enters the box, where Minecraft builds the result from
        // the entity alone, at its position.
        return hit == null ? null : new EntityHitResult(hit, at);
    }

    public static void rotateTowardsMovement(Entity entity, float speed) {
        Vec3 v = entity.getDeltaMovement();
        if (v.lengthSqr() == 0.0) return;
        double h = v.horizontalDistance();
        float yRot = (float) (Mth.atan2(v.z, v.x) * 180.0F / (float) Math.PI) + 90.0F;
        float xRot = (float) (Mth.atan2(h, v.y) * 180.0F / (float) Math.PI) - 90.0F;
        while (xRot - entity.xRotO < -180.0F) entity.xRotO -= 360.0F;
        while (xRot - entity.xRotO >= 180.0F) entity.xRotO += 360.0F;
        while (yRot - entity.yRotO < -180.0F) entity.yRotO -= 360.0F;
        while (yRot - entity.yRotO >= 180.0F) entity.yRotO += 360.0F;
        entity.setXRot(Mth.lerp(speed, entity.xRotO, xRot));
        entity.setYRot(Mth.lerp(speed, entity.yRotO, yRot));
    }
}

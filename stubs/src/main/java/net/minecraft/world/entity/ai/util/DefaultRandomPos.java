// Stand-in for Minecraft's DefaultRandomPos: plain, written from this mod's calls.
package net.minecraft.world.entity.ai.util;

import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.phys.Vec3;

public final class DefaultRandomPos {
    private DefaultRandomPos() {}

    public static Vec3 getPos(PathfinderMob mob, int horizontal, int vertical) {
        return LandRandomPos.getPos(mob, horizontal, vertical);
    }

    /** A spot up to the range away, on the side of the mob opposite to the given point. */
    public static Vec3 getPosAway(PathfinderMob mob, int horizontal, int vertical, Vec3 from) {
        Vec3 away = mob.position().subtract(from);
        away = new Vec3(away.x, 0, away.z).normalize();
        if (away.lengthSqr() == 0) away = new Vec3(1, 0, 0);
        return mob.position().add(away.scale(horizontal));
    }
}

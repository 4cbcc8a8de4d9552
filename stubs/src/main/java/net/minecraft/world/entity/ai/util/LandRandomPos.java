// Stand-in for Minecraft's LandRandomPos: plain, written from this mod's calls.
package net.minecraft.world.entity.ai.util;

import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.phys.Vec3;

public final class LandRandomPos {
    private LandRandomPos() {}

    /** A random spot within the horizontal and vertical range, at the mob's height; no pathfinding. */
    public static Vec3 getPos(PathfinderMob mob, int horizontal, int vertical) {
        var r = mob.getRandom();
        return mob.position().add(r.nextInt(2 * horizontal + 1) - horizontal, 0, r.nextInt(2 * horizontal + 1) - horizontal);
    }
}

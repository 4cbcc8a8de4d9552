// Stand-in for Lodestone's ScreenshakeInstance: plain, written from this mod's calls.
package team.lodestar.lodestone.systems.screenshake;

import net.minecraft.world.phys.Vec3;

/**
 * Only records its settings; unlike Lodestone, nothing here shakes the camera.
 */
public class ScreenshakeInstance {
    public int duration;
    public float strengthStart;
    public float strengthEnd;
    public Vec3 position;
    public float range;

    public ScreenshakeInstance setDuration(int duration) {
        this.duration = duration;
        return this;
    }

    public ScreenshakeInstance setStrength(float start, float end) {
        this.strengthStart = start;
        this.strengthEnd = end;
        return this;
    }

    public ScreenshakeInstance placedAt(Vec3 position, float range) {
        this.position = position;
        this.range = range;
        return this;
    }
}

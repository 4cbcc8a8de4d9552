// Stand-in for Lodestone's SpinParticleData: plain, written from this mod's calls.
package team.lodestar.lodestone.systems.particle.data.spin;

import team.lodestar.lodestone.systems.easing.Easing;

public class SpinParticleData {
    public final float start;
    public final float end;
    public Easing easing;

    private SpinParticleData(float start, float end) {
        this.start = start;
        this.end = end;
    }

    public static SpinParticleData create(float start, float end) {
        return new SpinParticleData(start, end);
    }

    public SpinParticleData setEasing(Easing easing) {
        this.easing = easing;
        return this;
    }
}

// Stand-in for Lodestone's ColorParticleData: plain, written from this mod's calls.
package team.lodestar.lodestone.systems.particle.data.color;

import team.lodestar.lodestone.systems.easing.Easing;

public class ColorParticleData {
    public final float[] start;
    public final float[] end;
    public float coefficient = 1f;
    public Easing easing;

    private ColorParticleData(float[] start, float[] end) {
        this.start = start;
        this.end = end;
    }

    public static ColorParticleData create(float r1, float g1, float b1, float r2, float g2, float b2) {
        return new ColorParticleData(new float[]{r1, g1, b1}, new float[]{r2, g2, b2});
    }

    public ColorParticleData setCoefficient(float coefficient) {
        this.coefficient = coefficient;
        return this;
    }

    public ColorParticleData setEasing(Easing easing) {
        this.easing = easing;
        return this;
    }
}

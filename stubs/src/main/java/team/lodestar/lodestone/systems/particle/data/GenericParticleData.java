// Stand-in for Lodestone's GenericParticleData: plain, written from this mod's calls.
package team.lodestar.lodestone.systems.particle.data;

import team.lodestar.lodestone.systems.easing.Easing;

public class GenericParticleData {
    public final float[] values;
    public Easing[] easings = new Easing[0];

    private GenericParticleData(float... values) {
        this.values = values;
    }

    public static GenericParticleData create(float start, float end) {
        return new GenericParticleData(start, end);
    }

    public static GenericParticleData create(float start, float middle, float end) {
        return new GenericParticleData(start, middle, end);
    }

    public GenericParticleData setEasing(Easing... easings) {
        this.easings = easings;
        return this;
    }

    /**
     * Returns this same object, where Lodestone's build makes new data from a builder.
     */
    public GenericParticleData build() {
        return this;
    }
}

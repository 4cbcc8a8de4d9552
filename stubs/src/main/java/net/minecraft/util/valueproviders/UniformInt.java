// Stand-in for Minecraft's UniformInt: plain, written from this mod's calls.
package net.minecraft.util.valueproviders;

import net.minecraft.util.RandomSource;

/**
 * Samples an integer uniformly from min to max, both ends inclusive.
 */
public class UniformInt extends IntProvider {
    private final int min;
    private final int max;

    private UniformInt(int min, int max) {
        this.min = min;
        this.max = max;
    }

    public static UniformInt of(int min, int max) {
        if (max < min) throw new IllegalArgumentException("max must be >= min");
        return new UniformInt(min, max);
    }

    @Override
    public int sample(RandomSource random) { return min + random.nextInt(max - min + 1); }
}

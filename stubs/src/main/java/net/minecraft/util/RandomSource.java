// Stand-in for Minecraft's RandomSource: plain, written from this mod's calls.
package net.minecraft.util;

import java.util.Random;

/**
 * Random numbers for game code; unlike the game, whose sources use its own generators, both create
 * methods here wrap java.util.Random.
 */
public interface RandomSource {
    static RandomSource create() { return new Simple(new Random()); }

    static RandomSource create(long seed) { return new Simple(new Random(seed)); }

    void setSeed(long seed);

    int nextInt();

    int nextInt(int bound);

    default int nextInt(int min, int max) {
        if (min >= max) throw new IllegalArgumentException("bound - origin is non positive");
        return min + nextInt(max - min);
    }

    long nextLong();

    boolean nextBoolean();

    float nextFloat();

    double nextDouble();

    double nextGaussian();

    default double triangle(double center, double spread) { return center + spread * (nextDouble() - nextDouble()); }

    default float triangle(float center, float spread) { return center + spread * (nextFloat() - nextFloat()); }

    /** java.util.Random behind the interface. */
    record Simple(Random random) implements RandomSource {
        public void setSeed(long seed) { random.setSeed(seed); }

        public int nextInt() { return random.nextInt(); }

        public int nextInt(int bound) { return random.nextInt(bound); }

        public long nextLong() { return random.nextLong(); }

        public boolean nextBoolean() { return random.nextBoolean(); }

        public float nextFloat() { return random.nextFloat(); }

        public double nextDouble() { return random.nextDouble(); }

        public double nextGaussian() { return random.nextGaussian(); }
    }
}

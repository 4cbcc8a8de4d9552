package dev.zendera.quintessence.client.fx;

/** Pure math of the elemental state effects. */
public final class CasterModel {
  /** Most rings drawn on the ground at once. */
  public static final int MAX_RINGS = 5;

  private CasterModel() {}

  /** How many elements are set in an attunement mask. */
  public static int count(int mask) {
    return Integer.bitCount(mask);
  }

  /** Outward stacking: ring i sits {@code 0.25} beyond the previous one. */
  public static float ringRadius(int i, int total) {
    // The index is clamped to total - 1. For total 3 the radii are 0.9, 1.15 and 1.4.
    return 0.9F + 0.25F * Math.max(0, Math.min(i, Math.max(0, total - 1)));
  }

  /** Alternating spin direction, each ring slightly faster than the last. */
  public static float ringSpin(int i) {
    // Ring 0 spins +0.035, ring 1 spins -0.045 and ring 2 spins +0.055.
    return (i % 2 == 0 ? 1 : -1) * (0.035F + 0.01F * i);
  }

  /**
   * Eye-glow brightness, 0..1: swells in, rides high, dissolves at
   * the end. Outside 0..total, dark.
   */
  public static float glow(int age, int total) {
    if (age < 0 || age >= total) return 0;
    // Rise hits 1 at age 3. Fall drops below 1 in the last 6 ticks: total 20, age 17 gives 0.5.
    float rise = Math.min(1F, (age + 1) / 4F);
    float fall = Math.min(1F, (total - age) / 6F);
    return Math.min(rise, fall);
  }
}

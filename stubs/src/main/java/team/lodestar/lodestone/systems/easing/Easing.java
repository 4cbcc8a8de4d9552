// Stand-in for Lodestone's Easing: plain, written from this mod's calls.
package team.lodestar.lodestone.systems.easing;

public enum Easing {
    QUAD_OUT,
    QUARTIC_IN,
    SINE_IN,
    SINE_OUT,
    SINE_IN_OUT
}

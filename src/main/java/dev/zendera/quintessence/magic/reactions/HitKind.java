/*
 * Hit categories, each with an enabled flag, a damage strength multiplier, a minimum gap in ticks
 * and whether it may trigger reactions. The ordinal indexes the per-kind timestamps in
 * ElementAura.
 */
package dev.zendera.quintessence.magic.reactions;

import java.util.Locale;

public enum HitKind {
    SPELL(true, 1.0, 0, true),
    PET(true, 0.5, 10, true),
    THRALL(true, 0.5, 10, true),
    TAMED(true, 0.5, 10, true),
    TRAP(true, 1.0, 10, true),
    STAFF(true, 1.0, 10, true),
    HEX(true, 0.25, 40, true),
    /**
     * The only kind whose canReact is false, so its hits can only leave a mark.
     */
    WORLD(true, 0.5, 40, false),
    MOB(true, 0.5, 10, true);

    private final boolean enabled;
    private final double strength;
    private final int gap;
    private final boolean reacts;

    HitKind(boolean enabled, double strength, int gap, boolean reacts) {
        this.enabled = enabled;
        this.strength = strength;
        this.gap = gap;
        this.reacts = reacts;
    }

    public String id() { return name().toLowerCase(Locale.ROOT); }
    public boolean defaultEnabled() { return enabled; }
    public double defaultStrength() { return strength; }
    public int defaultGap() { return gap; }
    public boolean canReact() { return reacts; }
}

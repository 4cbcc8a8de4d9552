package dev.zendera.quintessence.magic.spells;

/**
 * Power scoring for compiled spells: damage per second weighted up by utility.
 */
public final class SpellScore {

    private SpellScore() {}

    /**
     * The score from loose parts: per-second damage weighted up by pierce,
     * radius, rune count and a trait.
     */
    public static double of(double perSecond, int pierce, double radius, int runes, boolean trait) {
        // Negative inputs count as zero. 10 per second, pierce 2, radius 3, 4 runes and a trait
        // give 10 × 1.62 = 16.2.
        return Math.max(0, perSecond)
                * (1.0 + 0.08 * Math.max(0, pierce) + 0.04 * Math.max(0, radius)
                + 0.06 * Math.max(0, runes) + (trait ? 0.1 : 0.0));
    }

    /** The score of a compiled spell. */
    public static double of(CompiledSpell s) {
        // The trait bonus counts only for a drawn spell whose trait is shown.
        return of(Comparison.perSecond(s), s.pierce(), s.radius(), s.runeIds().size(),
                s.drawn() && SpellNamer.showsTrait(s.trait()));
    }
}

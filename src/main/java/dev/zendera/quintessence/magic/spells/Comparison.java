/*
 * Builds lists of named stats for two compiled spells. all gives every stat, including score and
 * pierce, while of compares a current spell with a candidate and keeps only the stats that change
 * noticeably. The rate stats come from perSecond and manaPerSecond, which count continuous spells
 * per pulse and the others per cooldown.
 */
package dev.zendera.quintessence.magic.spells;

import java.util.ArrayList;
import java.util.List;

/** Side-by-side stats of two spells. */
public final class Comparison {

    private Comparison() {}

    /** Damage per second, including the share of a fused spell. */
    public static double perSecond(CompiledSpell s) {
        double damage = s.damage(1.0F);
        // A fused spell adds its full-charge damage scaled by the configured fusion power.
        if (s.carried().isPresent()) {
            damage += s.carried().get().damage(1.0F)
                    * dev.zendera.quintessence.core.QConfig.get(
                    dev.zendera.quintessence.core.QConfig.FUSION_POWER);
        }
        // Continuous spells hit every pulse: e.g. 4 damage with a 10-tick pulse is 4 × 20 / 10 = 8
        // per second.
        if (s.def().cast() == SpellDef.CastType.CONTINUOUS) {
            return damage * 20.0 / s.def().pulseTicks();
        }
        // Cooldown in seconds is floored at 0.25, so a zero cooldown counts as four casts a
        // second; a 40-tick cooldown with 4 damage gives 2 per second.
        return damage / Math.max(0.25, s.cooldown() / 20.0);
    }

    /** Mana spent per second. */
    public static double manaPerSecond(CompiledSpell s) {
        if (s.def().cast() == SpellDef.CastType.CONTINUOUS) {
            return s.manaCost() * 20.0 / s.def().pulseTicks();
        }
        return s.manaCost() / Math.max(0.25, s.cooldown() / 20.0);
    }

    /** Full comparison of two spells. */
    public static List<Stat> all(CompiledSpell a, CompiledSpell b) {
        List<Stat> out = new ArrayList<>();
        out.add(new Stat("score", SpellScore.of(a), SpellScore.of(b), false));
        out.add(new Stat("power_per_second", perSecond(a), perSecond(b), false));
        out.add(new Stat("mana", a.manaCost(), b.manaCost(), true));
        out.add(new Stat("mana_per_second", manaPerSecond(a), manaPerSecond(b), true));
        out.add(new Stat("cooldown", a.cooldown() / 20.0, b.cooldown() / 20.0, true));
        out.add(new Stat("range", a.range(), b.range(), false));
        out.add(new Stat("radius", a.radius(), b.radius(), false));
        out.add(new Stat("pierce", a.pierce(), b.pierce(), false));
        return out;
    }

    /** Stats that change by more than half a percent between the current spell and a candidate. */
    public static List<Stat> of(CompiledSpell now, CompiledSpell with) {
        List<Stat> all = new ArrayList<>();
        all.add(new Stat("power_per_second", perSecond(now), perSecond(with), false));
        all.add(new Stat("mana", now.manaCost(), with.manaCost(), true));
        all.add(new Stat("mana_per_second", manaPerSecond(now), manaPerSecond(with), true));
        all.add(new Stat("cooldown", now.cooldown() / 20.0, with.cooldown() / 20.0, true));
        all.add(new Stat("range", now.range(), with.range(), false));
        all.add(new Stat("radius", now.radius(), with.radius(), false));
        List<Stat> out = new ArrayList<>();
        for (Stat s : all) {
            // A stat is kept only if it moves by more than 0.5% of the larger absolute value. For
            // example, 10 to 10.04 changes by 0.04 against a limit of 0.05, so it is dropped. Two
            // zeros fall out because of the 1e-6 floor.
            if (Math.abs(s.change()) > 0.005 * Math.max(1e-6,
                    Math.max(Math.abs(s.before()), Math.abs(s.after())))) {
                out.add(s);
            }
        }
        return out;
    }

    public record Stat(String key, double before, double after, boolean lowerIsBetter) {
        public double change() {
            return after - before;
        }

        /** Relative change against `before`; zero when `before` is zero. */
        public double share() {
            return before == 0 ? 0 : (after - before) / Math.abs(before);
        }

        /** Whether the change is an improvement; for costs lower is better. */
        public boolean better() {
            // Equal values count as no improvement.
            return lowerIsBetter ? after < before : after > before;
        }
    }
}

package dev.zendera.quintessence.magic.runes;

import dev.zendera.quintessence.magic.effects.EffectSpec;
import dev.zendera.quintessence.magic.pentagram.Topology;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/**
 * The combined modifiers of a spell's runes. A pure value object: combining a rune list
 * is a static transform with no world access.
 */
public record RuneMods(
        Optional<String> form,

        Optional<Rune.Path> path,
        double strength, // the path's strength
        // Numerics: multiply (or add, for delay, radius and pierce) the base value.
        double speed,
        double range,
        double duration,
        int delay,
        double power,
        double radius,
        int pierce,
        // multiply the spell's own cooldown/mana
        double mana,
        double cooldown,

        List<EffectSpec> onHit,
        List<EffectSpec> onCast,

        double critChance,
        double execute,
        double echo,
        double backfire,

        int fortune,   // capped at 3
        int soulCost,  // capped at 8
        boolean silk,
        int vein       // capped at 24

) {
    public static final int MAX_VEIN = 24;
    public static final int MAX_FORTUNE = 3;
    public static final int MAX_SOUL_COST = 8;

    public enum Problem {
        NONE,
        TWO_SHAPES,
        TWO_PATHS
    }

    /**
     * Equal to what combine returns for an empty list. A conflict also returns this, so callers
     * must read the Problem, not compare mods.
     */
    public static final RuneMods NONE = new RuneMods(Optional.empty(), Optional.empty(), 0, 1, 1, 1, 0, 1, 0, 0,
            1, 1, List.of(), List.of(), 0, 0, 0, 0, 0, 0, false, 0);

    public record Result(RuneMods mods, Problem problem) {
    }

    /**
     * Conflicting runes are rejected outright rather than silently choosing a winner:
     * two forms or two paths give {@link #NONE} with the matching {@link Problem}.
     *
     * Sums add, multipliers multiply, echo takes the strongest and backfire chances
     * combine as independent chances.
     */
    public static Result combine(List<Rune> runes) {
        Optional<String> form = Optional.empty();
        Optional<Rune.Path> path = Optional.empty();
        // defaults are neutral: an absent axis is the identity of how it combines
        double strength = 0;
        // Multipliers are not capped here. Two speed 2.0 runes give 4.0, and each rune may reach
        // 20, so only capped() bounds power, mana and cooldown.
        double speed = 1, range = 1, duration = 1, power = 1, radius = 0, mana = 1, cooldown = 1;
        int delay = 0, pierce = 0, fortune = 0, soulCost = 0, vein = 0;
        boolean silk = false;
        List<EffectSpec> onHit = new ArrayList<>();
        List<EffectSpec> onCast = new ArrayList<>();
        // safe is the chance that no rune backfires. Runes at 0.5 and 0.5 leave 0.25, giving
        // backfire 0.75.
        double crit = 0, execute = 0, echo = 0, safe = 1;

        for (Rune r : runes) {
            Rune.Extras x = r.extras();
            onHit.addAll(x.onHit());
            onCast.addAll(x.onCast());
            crit += x.critChance();
            execute += x.execute();
            echo = Math.max(echo, x.echo());
            fortune += x.fortune();
            soulCost += x.soulCost();
            silk |= x.silk();
            vein += x.vein();
            safe *= 1 - x.backfire();

            if (r.form().isPresent()) {
                // Returning at once drops every total built so far. Any two forms conflict,
                // whatever their order in the list.
                if (form.isPresent()) return new Result(RuneMods.NONE, Problem.TWO_SHAPES);
                form = r.form();
            }
            if (r.path().isPresent()) {
                if (path.isPresent()) return new Result(RuneMods.NONE, Problem.TWO_PATHS);
                path = r.path();
                // Strength comes only from the rune that sets the path; other runes' strength is
                // ignored.
                strength = r.strength();
            }

            Rune.Numbers n = r.numbers();
            speed *= n.speed();
            range *= n.range();
            duration *= n.duration();
            delay += n.delay();
            power *= n.power();
            radius += n.radius();
            pierce += n.pierce();
            mana *= r.mana();
            cooldown *= r.cooldown();
        }

        return new Result(new RuneMods(
                form, path, strength, speed, range, duration, delay, power, radius, pierce, mana, cooldown,
                List.copyOf(onHit), List.copyOf(onCast),
                Math.min(1.0, crit),
                execute,
                echo,
                1 - safe,
                Math.min(MAX_FORTUNE, fortune),
                Math.min(MAX_SOUL_COST, soulCost),
                silk,
                Math.min(MAX_VEIN, vein)
        ), Problem.NONE);
    }

    /** Clamps power into a range, floors mana and cooldown, and caps crit chance and execute. */
    public RuneMods capped(double minPower, double maxPower, double minMana, double minCooldown, double maxCrit,
                           double maxExecute) {
        // If minPower exceeds maxPower, the result is always minPower, since the floor is applied
        // last.
        return new RuneMods(form, path, strength, speed, range, duration, delay,
                Math.max(minPower, Math.min(maxPower, power)), radius, pierce,
                Math.max(minMana, mana), Math.max(minCooldown, cooldown),
                onHit, onCast,
                Math.min(maxCrit, critChance),
                Math.min(maxExecute, execute), echo, backfire,
                fortune, soulCost, silk,
                vein);
    }

    public RuneMods withPath(Rune.Path p, double pathStrength) {
        // An existing path, from a rune, wins; the given path and strength are ignored.
        if (path.isPresent()) {
            return this;
        }
        return new RuneMods(form, Optional.of(p), pathStrength, speed, range, duration, delay, power, radius, pierce,
                mana, cooldown, onHit, onCast, critChance, execute, echo, backfire, fortune, soulCost, silk, vein);
    }

    public boolean has(Rune.Path p) {
        return path.isPresent() && path.get() == p;
    }

    /** Applies the star's topology trait on top of these modifiers. */
    public RuneMods withTrait(Topology.Trait trait) {
        Optional<Rune.Path> p = path;
        double st = strength, sp = speed, rg = range, du = duration, pw = power, rd = radius,
                mn = mana;
        int pr = pierce;
        List<EffectSpec> hit = onHit;
        // Each case edits only the local copies; fields outside them pass through unchanged.
        switch (trait) {
            case RING -> {
                rd += 1;
                du *= 1.4;
                pw *= 0.9;
            }
            case FORK -> {
                // Only adds a path when none is set; with a path present, neither the path nor
                // mana changes.
                if (p.isEmpty()) {
                    p = Optional.of(Rune.Path.SPLIT);
                    st = 2;
                    mn *= 1.05;
                }
            }
            case TRIANGLE -> {
                if (p.isEmpty()) {
                    p = Optional.of(Rune.Path.SPLIT);
                    st = 3;
                    mn *= 1.1;
                }
            }
            case HUB -> {
                pr += 2;
                rg *= 1.15;
                sp *= 1.1;
            }
            case CHAIN -> {
                // onHit from combine is unmodifiable, and this record's list must stay untouched,
                // so the effect is added to a copy.
                hit = new ArrayList<>(onHit);
                hit.add(new EffectSpec("chain", 0.5, 6, 0, 0, 1, "", "target"));
            }
            default -> {
            }
        }
        return new RuneMods(form, p, st, sp, rg, du, delay, pw, rd, pr, mn, cooldown,
                hit, onCast, critChance, execute, echo, backfire, fortune, soulCost, silk, vein);
    }
}

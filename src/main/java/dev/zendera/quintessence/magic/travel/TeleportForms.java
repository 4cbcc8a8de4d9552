/*
 * Provides a pre-cast check and an effect for each of blink, step and recall. Each check tests the
 * hex first, so HEXED wins over every other failure. Effects pass the spell's range, delay, colour
 * and cost on to Teleports and Recall.
 */
package dev.zendera.quintessence.magic.travel;

import dev.zendera.quintessence.core.QConfig;
import dev.zendera.quintessence.magic.hex.Hexes;
import dev.zendera.quintessence.magic.spells.Casting;
import dev.zendera.quintessence.magic.spells.SpellForms;

/**
 * The teleport spell forms — checks and effects for blink, step and recall. A hexed caster can cast
 * none of them.
 */
public final class TeleportForms {

    private TeleportForms() {}

    /** Every check repeats this one: teleports must be on, at all. */
    private static boolean on() { return QConfig.get(QConfig.TELEPORTS_ENABLED); }

    public static Casting.Failure checkBlink(SpellForms.Context c) {
        // Teleports being off and having no valid target both report NO_PLACE.
        if (Hexes.weighed(c.caster())) return Casting.Failure.HEXED;
        return on() && Teleports.blinkTarget(c.caster(), c.spell().range()).isPresent()
                ? Casting.Failure.NONE : Casting.Failure.NO_PLACE;
    }

    public static void blink(SpellForms.Context c) {
        Teleports.blink(c.caster(), c.spell().range(), c.spell().color());
    }

    public static Casting.Failure checkStep(SpellForms.Context c) {
        if (Hexes.weighed(c.caster())) return Casting.Failure.HEXED;
        return on() && Teleports.stepTarget(c.caster(), c.spell().range()).isPresent()
                ? Casting.Failure.NONE : Casting.Failure.NO_PLACE;
    }

    public static void step(SpellForms.Context c) {
        Teleports.step(c.caster(), c.spell().range(), c.spell().color());
    }

    public static Casting.Failure checkRecall(SpellForms.Context c) {
        if (Hexes.weighed(c.caster())) return Casting.Failure.HEXED;
        // Teleports being off is reported as HELD too.
        return on() && Travel.held(c.caster()) == null ? Casting.Failure.NONE : Casting.Failure.HELD;
    }

    public static void recall(SpellForms.Context c) {
        // The delay sets the channel length, which Recall.begin clamps to at least one tick. The
        // mana cost becomes the refund that Recall.broken returns if the channel breaks.
        Recall.begin(c.caster(), c.spell().delay(), c.spell().color(), c.spell().manaCost());
    }
}

/*
 * Finds a spot for the caster's pocket door and sets the door there as a spell form. Both check
 * and cast run the same place search.
 */
package dev.zendera.quintessence.magic.pocket;

import dev.zendera.quintessence.api.FxKind;
import dev.zendera.quintessence.core.QConfig;
import dev.zendera.quintessence.magic.gate.Gate;
import dev.zendera.quintessence.magic.gate.GateEnd;
import dev.zendera.quintessence.magic.gate.Gates;
import dev.zendera.quintessence.magic.spells.Casting;
import dev.zendera.quintessence.magic.spells.SpellForms;
import dev.zendera.quintessence.network.Fx;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;

/** The Pocket Door: places the door of the caster's pocket at the targeted
 *  spot, within the spell's range. */
public final class PocketDoorForm {

    private PocketDoorForm() {}

    private static Optional<GateEnd> place(ServerPlayer p, double range) {
        // Gives up before any targeting when gates or pockets are switched off or Pockets.level
        // returns null.
        if (!Gates.enabled() || !QConfig.get(QConfig.POCKET_ENABLED)
                || Pockets.level(p.server) == null) return Optional.empty();
        Optional<GateEnd> end = Gates.target(p, range);
        if (end.isEmpty() || !Pockets.allowedPlace(end.get())) return Optional.empty();
        // The caster's current gate id, empty if they have none, goes to placeFree together with
        // the spot.
        Optional<UUID> mine = Pockets.gateOf(p.server, p.getUUID()).map(Gate::id);
        return Gates.placeFree(p.server, mine, end.get()) ? end : Optional.empty();
    }

    /** Reports whether the door has a place to go. */
    public static Casting.Failure check(SpellForms.Context c) {
        return place(c.caster(), c.spell().range()).isPresent()
                ? Casting.Failure.NONE : Casting.Failure.NO_PLACE;
    }

    public static void cast(SpellForms.Context c) {
        ServerPlayer p = c.caster();
        // Searches again instead of reusing check's answer, and returns without effects if no spot
        // is left or setDoor returns false.
        Optional<GateEnd> end = place(p, c.spell().range());
        if (end.isEmpty() || !Pockets.setDoor(p, end.get())) return;
        Fx.play(c.level(), FxKind.RING, p.position(), c.spell().color(), 1.4F, c.spell().style());
        Fx.play(c.level(), FxKind.IMPLODE, end.get().center(), c.spell().color(), 2.0F, c.spell().style());
    }
}

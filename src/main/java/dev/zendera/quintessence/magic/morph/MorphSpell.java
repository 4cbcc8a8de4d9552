/*
 * Spell hooks for morphing: check runs before cast, ends any active form, and validates the chosen
 * one; cast then puts that form on. Because check ends an active form and returns CANCELLED,
 * casting while morphed only removes the form. Failures other than a disabled config or a hex show
 * a message on the action bar.
 */
package dev.zendera.quintessence.magic.morph;

import dev.zendera.quintessence.core.QConfig;
import dev.zendera.quintessence.magic.hex.Hexes;
import dev.zendera.quintessence.magic.spells.Casting;
import dev.zendera.quintessence.magic.spells.SpellForms;
import dev.zendera.quintessence.registry.QAttachments;

import java.util.Optional;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

/** Casting toggles the chosen form: it ends an active one, or puts the chosen one on. */
public final class MorphSpell {

    private MorphSpell() {}

    public static Casting.Failure check(SpellForms.Context c) {
        ServerPlayer p = c.caster();
        // With morphing disabled, the spell reports an unknown form before anything else is
        // tested.
        if (!QConfig.get(QConfig.MORPH_ENABLED)) return Casting.Failure.UNKNOWN_FORM;
        if (Morphs.morphed(p)) {
            Morphs.end(p, Morphs.Reason.KEY, true);
            return Casting.Failure.CANCELLED;
        }
        // A weighing hex blocks taking a new form but not ending one, since the ending step comes
        // first.
        if (Hexes.weighed(p)) return Casting.Failure.HEXED;
        Optional<MorphForm> chosen = p.getData(QAttachments.MORPH_CHOICE).form();
        MorphForm form = chosen.orElse(null);
        if (form == null) {
            p.displayClientMessage(Component.translatable("quintessence.morph.none"), true);
            return Casting.Failure.NO_PLACE;
        }
        if (!Morphs.earned(p, form)) {
            p.displayClientMessage(Component.translatable("quintessence.morph.not_earned", Morphs.name(form)), true);
            return Casting.Failure.NO_PLACE;
        }
        if (!Morphs.fits(p, form)) {
            p.displayClientMessage(Component.translatable("quintessence.morph.no_room", Morphs.name(form)), true);
            return Casting.Failure.NO_PLACE;
        }
        return Casting.Failure.NONE;
    }

    public static void cast(SpellForms.Context c) {
        ServerPlayer p = c.caster();
        if (Morphs.morphed(p)) return; // the check already ended it
        Optional<MorphForm> chosen = p.getData(QAttachments.MORPH_CHOICE).form();
        MorphForm form = chosen.orElse(null);
        // Earned and fits are tested again so that start, which assumes both, never receives a
        // form that fails them; otherwise cast does nothing.
        if (form != null && Morphs.earned(p, form) && Morphs.fits(p, form)) Morphs.start(p, form);
    }
}

/*
 * Pairs a check with an effect for each of two spells, calling thralls and casting fear. Each
 * check returns a Casting.Failure, where NONE means the cast may proceed and HEXED blocks a hexed
 * caster. The effects delegate to Thralls and Fear.
 */
package dev.zendera.quintessence.magic.necro;

import dev.zendera.quintessence.magic.hex.Hexes;
import dev.zendera.quintessence.magic.spells.Casting;
import dev.zendera.quintessence.magic.spells.SpellForms;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Mob;

/** Spell forms for the necromancy spells. */
public final class ThrallForms {

    private ThrallForms() {}

    public static Casting.Failure checkCall(SpellForms.Context c) {
        ServerPlayer player = c.caster();
        if (Hexes.weighed(player)) return Casting.Failure.HEXED;

        // any thrall in the caster's level counts
        boolean any = false;
        // Levels are compared by identity. The loop does not stop at the first match, but the
        // result is the same.
        for (Mob m : Thralls.of(player)) any |= m.level() == player.level();
        if (!any) {
            player.displayClientMessage(Component.translatable("quintessence.thrall.none"), true);
            return Casting.Failure.NO_PLACE;
        }
        return Casting.Failure.NONE;
    }

    public static void call(SpellForms.Context c) {
        int called = Thralls.callAll(c.caster());
        c.caster().displayClientMessage(
                Component.translatable("quintessence.thrall.called", called), true);
    }

    public static Casting.Failure checkFear(SpellForms.Context c) {
        return Hexes.weighed(c.caster()) ? Casting.Failure.HEXED : Casting.Failure.NONE;
    }

    public static void fear(SpellForms.Context c) {
        // A radius of zero or less falls back to 8 blocks.
        double radius = c.spell().radius() > 0 ? c.spell().radius() : 8.0;
        // Scales 120 ticks by the rune duration and rounds, so a duration of 1.5 gives 180 ticks.
        int ticks = (int) Math.round(120.0 * c.spell().runes().duration()); // 6s base
        Fear.cast(c.caster(), radius, ticks);
    }
}

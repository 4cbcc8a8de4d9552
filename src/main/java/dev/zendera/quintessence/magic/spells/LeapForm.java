/*
 * Launches the caster along the horizontal part of their look, then checks once per tick on the
 * server task queue until they land or LIMIT ticks pass. It then hits an area around them, plays
 * the shockwave and impact effects, and hands any carried rider on from the landing spot.
 */
package dev.zendera.quintessence.magic.spells;

import dev.zendera.quintessence.api.FxKind;
import dev.zendera.quintessence.core.ServerTasks;
import dev.zendera.quintessence.network.Fx;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;

/** Leap: a launch along the look direction, and a slam when you land. */
public final class LeapForm {

    /**
     * Ticks of polling after which the slam fires even if the caster never touches ground.
     */
    private static final int LIMIT = 60;

    private LeapForm() {
    }

    public static void cast(SpellForms.Context c) {
        ServerPlayer p = c.caster();
        Vec3 look = p.getLookAngle();
        Vec3 flat = new Vec3(look.x, 0, look.z);
        // A near-vertical look has almost no horizontal part, so the launch falls back to +Z
        // instead of normalizing a near-zero vector.
        flat = flat.lengthSqr() < 1.0E-4 ? new Vec3(0, 0, 1) : flat.normalize();
        // Range sets the leap's force too.
        double force = Math.max(0.5, c.spell().range() / 9.0);
        // Example: range 18 gives force 2, so 2.2 horizontal and 0.8 upward; range 3 floors at
        // force 0.5, giving 0.55 and 0.575.
        p.setDeltaMovement(flat.x * force * 1.1, 0.5 + force * 0.15, flat.z * force * 1.1);
        p.hurtMarked = true;
        p.fallDistance = 0;
        Fx.play(c.level(), FxKind.BURST, p.position().add(0, 0.2, 0), c.spell().color(), 0.9f, c.spell().style());
        watch(c, 0);
    }

    /** Polls each tick for the landing, then detonates the slam. */
    private static void watch(SpellForms.Context c, int tick) {
        ServerPlayer p = c.caster();
        ServerLevel level = c.level();
        ServerTasks.later(level, 1, () -> {
            // A caster who died or changed level ends the chain with no slam.
            if (!p.isAlive() || p.level() != level) return;
            p.fallDistance = 0;
            // The tick >= 4 guard keeps the still-grounded start of the leap from counting as a
            // landing.
            if ((tick >= 4 && p.onGround()) || tick >= LIMIT) {
                double radius = c.spell().radius() > 0 ? c.spell().radius() : 3.0;
                SpellHits.area(c.spell(), p, p, p.position().add(0, 0.5, 0), radius, c.damage(), null);
                Fx.play(level, FxKind.SHOCKWAVE, p.position().add(0, 0.1, 0),
                        c.spell().color(), (float) radius, c.spell().style());
                SpellFx.impact(level, c.spell(), p.position(), radius);
                // Any carried rider goes on from the landing point.
                Fusion.carry(
                        c.spell(), p, level, p.position(), c.charge());
            } else {
                watch(c, tick + 1);
            }
        });
    }
}

/*
 * Six lingering spell forms are registered by name with SpellForms. Most resolve their center once
 * through target, while aura and orbit follow the caster. Each one drives itself with repeat, a
 * self-rescheduling ServerTasks chain whose step returns false to stop. Every step first checks
 * gone, so a caster who dies or leaves the level ends the figure at its next pulse. Apart from
 * orbit's per-cast hit map, no state outlives the chain.
 */
package dev.zendera.quintessence.magic.spells;

import dev.zendera.quintessence.api.FxKind;
import dev.zendera.quintessence.core.ServerTasks;
import dev.zendera.quintessence.network.Fx;

import java.util.HashMap;
import java.util.Map;
import java.util.function.IntPredicate;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Spell figures that persist: they keep acting at the frozen target on a
 * pulse until the duration runs out. The pulse is a chained
 * {@link dev.zendera.quintessence.core.ServerTasks} task, so traps, walls, zones,
 * and auras tick without per-entity machinery. All are transient — when the
 * caster dies or leaves the level, so does the figure.
 */
final class LingeringForms {

    /** Pulse spacing in ticks. */
    private static final int PULSE = 10;

    private LingeringForms() {
    }

    static void register() {
        SpellForms.register("zone", LingeringForms::zone);
        SpellForms.register("aura", LingeringForms::aura);
        SpellForms.register("rain", LingeringForms::rain);
        SpellForms.register("trap", LingeringForms::trap);
        SpellForms.register("orbit", LingeringForms::orbit);
        SpellForms.register("wall", LingeringForms::wall);
    }

    /** Where a trigger-less spell lands: the frozen point, a hit block, the hit mob, or the reach. */
    static Vec3 target(SpellForms.Context c) {
        // A frozen point from the context wins outright; otherwise the point is found by looking
        // out from the caster's eyes.
        if (c.at() != null) return c.at();
        ServerPlayer p = c.caster();
        Vec3 from = p.getEyePosition();
        Vec3 to = from.add(p.getLookAngle().scale(c.spell().range()));
        // Stop where the look hits a block.
        HitResult block = c.level().clip(new ClipContext(
                from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, p));
        if (block.getType() != HitResult.Type.MISS) to = block.getLocation();
        // A mob on the look line becomes the figure's center.
        EntityHitResult e = ProjectileUtil.getEntityHitResult(c.level(), p, from, to,
                new AABB(from, to).inflate(1.0),
                e2 -> e2 instanceof LivingEntity && e2.isAlive() && e2.isPickable()
                        && SpellHits.targets(c.spell(), p, e2), 0.3f);
        // The mob's feet become the center, not the point where the line met it.
        if (e != null) return e.getEntity().position();
        return to;
    }

    private static boolean gone(ServerPlayer p, ServerLevel level) {
        return !p.isAlive() || p.level() != level;
    }

    /**
     * Runs {@code step} after one tick and then every {@code every} ticks, at most
     * {@code times} times, stopping early once it returns false.
     */
    private static void repeat(ServerLevel level, int every, int times, IntPredicate step) {
        // Example: with every 10 and times 3, steps 0, 1 and 2 run about 1, 11 and 21 ticks after
        // the call; times of zero runs nothing.
        repeatFrom(level, every, times, 0, step);
    }

    private static void repeatFrom(ServerLevel level, int every, int times, int i, IntPredicate step) {
        if (i >= times) return;
        // Each step schedules only the next one, so a false return ends the chain with nothing
        // left queued.
        ServerTasks.later(level, i == 0 ? 1 : every, () -> {
            if (step.test(i)) repeatFrom(level, every, times, i + 1, step);
        });
    }

    private static void zone(SpellForms.Context c) {
        Vec3 at = target(c);
        double radius = c.spell().radius() > 0 ? c.spell().radius() : 2.5;
        float damage = c.damage() * 0.5f;
        ServerLevel level = c.level();
        // The pulse count comes from duration: 45 ticks gives 4 pulses, and anything under 10
        // still gives one.
        repeat(level, PULSE, Math.max(1, c.spell().duration() / PULSE), i -> {
            if (gone(c.caster(), level)) return false;
            // The area center is half a block above the frozen point, so ground-level targets fall
            // inside it.
            SpellHits.area(c.spell(), c.caster(), c.caster(), at.add(0, 0.5, 0),
                    radius, damage, null);
            Fx.field(level, 0, at, at, c.spell().color(), (float) radius);
            return true;
        });
    }

    private static void wall(SpellForms.Context c) {
        Vec3 at = target(c);
        ServerPlayer p = c.caster();
        // Raised across the look axis, like drawing a line on the ground.
        Vec3 look = p.getLookAngle();
        // Rotating the look a quarter turn in the horizontal plane lays the wall across the
        // caster's line of sight.
        Vec3 along = new Vec3(-look.z, 0, look.x); // horizontal, perpendicular
        along = along.lengthSqr() < 1.0E-4 ? new Vec3(1, 0, 0) : along.normalize();
        // The half-length is never below 2, so the wall always spans at least 4 blocks.
        double half = Math.max(2.0f, c.spell().radius() > 0 ? c.spell().radius() : 3.0f);
        float damage = c.damage() * 0.5f;
        ServerLevel level = c.level();
        Vec3 a = at.subtract(along.scale(half));
        Vec3 b = at.add(along.scale(half));
        repeat(level, PULSE, Math.max(1, c.spell().duration() / PULSE), i -> {
            if (gone(p, level)) return false;
            Fx.field(level, 2, a, b, c.spell().color(), 2.2f);
            // The box is only a rough prefilter; the segment test below decides whether an entity
            // is hit.
            for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class,
                    new AABB(a, b).inflate(0.8, 1.5, 0.8),
                    e -> e.isAlive() && e != p && SpellHits.targets(c.spell(), p, e))) {
                // Horizontal distance here is to the segment itself, not the bounding box.
                Vec3 d = e.position().subtract(a);
                Vec3 ab = b.subtract(a);
                // t projects the entity onto the segment and is clamped to its ends: an entity
                // past b gets t = 1 and is measured to b.
                double t = Math.max(0, Math.min(1, d.dot(ab) / ab.lengthSqr()));
                Vec3 nearest = a.add(ab.scale(t));
                // Only horizontal distance counts, within 1 block; height is limited by the box's
                // 1.5 vertical inflation.
                if (nearest.subtract(e.position()).multiply(1, 0, 1).lengthSqr() <= 1.0) {
                    SpellHits.hit(c.spell(), p, p, e, damage, e.position().add(0, e.getBbHeight() / 2, 0));
                }
            }
            return true;
        });
    }

    private static void aura(SpellForms.Context c) {
        double radius = c.spell().radius() > 0 ? c.spell().radius() : 3.0;
        float damage = c.damage() * 0.4f;
        ServerLevel level = c.level();
        ServerPlayer p = c.caster();
        repeat(level, PULSE, Math.max(1, c.spell().duration() / PULSE), i -> {
            if (gone(p, level)) return false;
            // The aura is centered on the caster's current position each pulse, so it moves with
            // them.
            SpellHits.area(c.spell(), p, p, p.position().add(0, 1, 0), radius, damage, null);
            Fx.field(level, 1, p.position(), p.position(), c.spell().color(), (float) radius);
            return true;
        });
    }

    private static void rain(SpellForms.Context c) {
        Vec3 at = target(c);
        double spread = c.spell().radius() > 0 ? c.spell().radius() : 2.5;
        int drops = 8;
        float damage = c.damage() * 0.5f;
        ServerLevel level = c.level();
        ServerPlayer p = c.caster();
        // The summoning circle opens over the ground, then the drops fall from
        // above.
        Fx.play(level, FxKind.CAST_CIRCLE, at, c.spell().color(), (float) (spread / 1.35),
                c.spell().style());
        // Eight drops fall three ticks apart. Each starts 12 blocks up at a random point within
        // spread on both horizontal axes and is shot straight down.
        repeat(level, 3, drops, i -> {
            if (gone(p, level)) return false;
            Vec3 from = at.add((level.random.nextDouble() * 2 - 1) * spread, 12,
                    (level.random.nextDouble() * 2 - 1) * spread);
            SpellProjectile.shootFrom(level, p, c.spell(), damage, from, new Vec3(0, -1, 0));
            return true;
        });
    }

    private static void trap(SpellForms.Context c) {
        Vec3 at = target(c);
        double radius = c.spell().radius() > 0 ? c.spell().radius() : 1.5;
        float damage = c.damage();
        ServerLevel level = c.level();
        ServerPlayer p = c.caster();
        // Checked every 4 ticks until something steps in.
        int checks = Math.max(1, c.spell().duration() / (PULSE * 2 / 5));
        repeat(level, PULSE * 2 / 5, checks, i -> {
            if (gone(p, level)) return false;
            // Every fifth check, about every 20 ticks, the trap shows its field again.
            if (i % 5 == 0) Fx.field(level, 3, at, at, c.spell().color(), (float) radius);
            boolean stepped = !level.getEntitiesOfClass(LivingEntity.class,
                    new AABB(at, at).inflate(radius, 1.5, radius),
                    e -> e.isAlive() && e != p && SpellHits.targets(c.spell(), p, e)).isEmpty();
            if (!stepped) return true;
            // The blast reaches a block past the trigger radius, and returning false makes the
            // trap fire only once.
            SpellHits.area(c.spell(), p, p, at.add(0, 0.5, 0), radius + 1.0, damage, null);
            Fx.play(level, FxKind.BURST, at.add(0, 0.6, 0), c.spell().color(), 1.4f, c.spell().style());
            Fx.field(level, 4, at, at, c.spell().color(), (float) radius); // the field collapses
            return false;
        });
    }

    private static void orbit(SpellForms.Context c) {
        ServerLevel level = c.level();
        ServerPlayer p = c.caster();
        float damage = c.damage() * 0.5f;
        int orbs = 3;
        double radius = 1.8;
        Map<Integer, Long> lastHit = new HashMap<>();
        // The orbit runs every tick for duration steps; a duration of zero runs nothing.
        repeat(level, 1, c.spell().duration(), i -> {
            if (gone(p, level)) return false;
            for (int o = 0; o < orbs; o++) {
                // Each orb is offset by a third of a turn. All of them advance 0.25 radians a
                // tick, about one full circle in 25 ticks, at 1.8 blocks out and 1.1 above the
                // caster.
                double a = i * 0.25 + Math.PI * 2 * o / orbs;
                Vec3 at = p.position().add(Math.cos(a) * radius, 1.1, Math.sin(a) * radius);
                if (i % 2 == 0) Fx.play(level, FxKind.BURST, at, c.spell().color(), 0.15f, c.spell().style());
                for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class,
                        new AABB(at, at).inflate(0.7),
                        e2 -> e2.isAlive() && e2 != p && SpellHits.targets(c.spell(), p, e2))) {
                    // Orbs sweep continuously; the cooldown keeps one entity from
                    // being hit every tick.
                    long now = level.getGameTime();
                    // The map is keyed by entity id across all three orbs, so one entity takes at
                    // most one hit per 10 ticks however many orbs touch it. The -100 default lets
                    // the first touch land.
                    if (now - lastHit.getOrDefault(e.getId(), -100L) < 10) continue;
                    lastHit.put(e.getId(), now);
                    SpellHits.hit(c.spell(), p, p, e, damage, at);
                }
            }
            return true;
        });
    }
}

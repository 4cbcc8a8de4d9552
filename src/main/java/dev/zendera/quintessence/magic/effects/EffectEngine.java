/*
 * Runs the effects of a spell recipe. Each EffectSpec is dispatched by its type string to an
 * action on the target, on the caster, or on the non-allied entities near the origin. The action's
 * value is multiplied by the Context scale, and the damage-based types also multiply by hitDamage.
 * The trail and pool types act over time: trail schedules delayed pulses that keep the captured
 * Context, and pool spawns a cloud entity. No state is kept between calls, since everything an
 * effect reads comes from the Context and the spec.
 */
package dev.zendera.quintessence.magic.effects;

import dev.zendera.quintessence.api.FxKind;
import dev.zendera.quintessence.core.Allies;
import dev.zendera.quintessence.magic.SpellDamage;
import dev.zendera.quintessence.magic.hex.HexKind;
import dev.zendera.quintessence.magic.hex.Hexes;
import dev.zendera.quintessence.magic.spells.SpellStats;
import dev.zendera.quintessence.network.Fx;
import dev.zendera.quintessence.registry.QAttributes;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Applies a spell recipe's ordered list of effects. A small fixed set of effect types, each an atomic
 * action; recipes only decide order, selection and values.
 */
public final class EffectEngine {

    private EffectEngine() {
    }

    /**
     * Everything an effect might need, bundled so {@link #apply} stays one method. {@code hitDamage} is the
     * damage being dealt right now, which is what {@code damage}, {@code splash}, {@code chain} and
     * {@code lifesteal} scale with.
     */
    public record Context(ServerLevel level, LivingEntity caster, LivingEntity target,
                          Entity direct, Vec3 pos, float hitDamage, double scale, int color, ResourceLocation element) {

        /**
         * Leaves element null, so a hex applied through this constructor passes an empty string as
         * its element path.
         */
        public Context(ServerLevel level, LivingEntity caster, LivingEntity target,
                       Entity direct, Vec3 pos, float hitDamage, double scale, int color) {
            this(level, caster, target, direct, pos, hitDamage, scale, color, null);
        }
    }

    /** Apply an ordered list, each effect scaled by the imbue {@code scale} (1.0 = recipe-as-written). */
    public static void applyAll(List<EffectSpec> specs, Context c) {
        // Specs run in list order against the same Context, and an empty list does nothing.
        for (EffectSpec s : specs) apply(s, c);
    }

    public static void apply(EffectSpec s, Context c) {
        double mul = c.scale();
        // A scale of zero or below skips every type, even those that never read value, such as
        // extinguish and cleanse.
        if (mul <= 0.0) return;
        // Gives the scaled value: value 0.5 at scale 2 gives 1.0.
        double v = s.value() * mul;
        LivingEntity t = c.target();
        switch (s.type()) {
            case "damage" -> {
                // Deals v times hitDamage, so value 0.5, scale 1 and hitDamage 8 deal 4; nothing
                // happens without a target.
                if (t != null) SpellDamage.hurt(c.level(), t, c.direct(), c.caster(),
                        (float) (v * c.hitDamage()), c.color());
            }
            case "splash" -> {
                // Area damage around the origin, excluding the direct target.
                for (LivingEntity e : around(c, s.radius(), true))
                    SpellDamage.hurt(c.level(), e, c.direct(), c.caster(),
                            (float) (v * c.hitDamage()), c.color());
                // The ring plays even when nobody was hit; radius 3 gives size 2.0, and small
                // radii are floored at 0.5.
                Fx.play(c.level(), FxKind.RING, c.pos(), c.color(), (float) Math.max(0.5, s.radius() / 1.5));
            }
            case "chain" -> chain(s, c, v);
            case "ignite" -> {
                // Burn time scales with the caster's effect power and effect duration.
                float secs = (float) (s.seconds() * mul
                        * (1.0 + SpellStats.get(c.caster(), QAttributes.EFFECT_POWER))
                        * Math.max(0.1, 1.0 + SpellStats.get(c.caster(), QAttributes.EFFECT_DURATION)));
                // secs is seconds × scale × (1 + power) × max(0.1, 1 + duration): seconds 4, scale
                // 1, power 0.5 and duration 0 give 6. A positive radius ignites everyone in range,
                // the main target included; otherwise only the target burns.
                if (s.radius() > 0) {
                    for (LivingEntity e : around(c, s.radius(), false)) e.igniteForSeconds(secs);
                } else if (t != null) t.igniteForSeconds(secs);
            }
            case "freeze" -> {
                // Freeze is a control effect, so its extra frozen time is scaled by the control factor.
                if (t != null && t.canFreeze()) {
                    // Extra frozen time in ticks: seconds 3, scale 1 and control factor 1 give 60.
                    // Max keeps an already longer freeze from being shortened.
                    double dur = s.seconds() * 20 * mul * SpellStats.controlFactor(c.caster(), t);
                    t.setTicksFrozen(Math.max(t.getTicksFrozen(),
                            t.getTicksRequiredToFreeze() + (int) dur));
                }
            }
            case "extinguish" -> { if (t != null) t.clearFire(); }
            case "effect" -> effect(s, c);
            case "trail" -> trail(s, c);
            case "pool" -> pool(s, c);
            case "pull" -> {
                // Drag the target horizontally toward the caster.
                if (t != null && c.caster() != null) {
                    // The y component is zeroed so the pull stays horizontal; a near-zero offset
                    // is skipped rather than normalized.
                    Vec3 dir = c.caster().position().subtract(t.position()).multiply(1, 0, 1);
                    if (dir.lengthSqr() > 1.0E-4) {
                        // Knockback resistance is capped at 1, so full resistance gives zero push.
                        // Setting hurtMarked makes the server send the new velocity to the client.
                        t.push(dir.normalize().scale(v * (1.0 - resistKnockback(t))));
                        t.hurtMarked = true;
                    }
                }
            }
            // Duration is round(max(1, seconds) × scale), while the magnitude uses the raw,
            // unscaled value. An id that matches no HexKind does nothing.
            case "hex" -> {
                // s.id() names a HexKind; a zero value falls back to a magnitude of 1.
                if (t != null) HexKind.byId(s.id()).ifPresent(kind -> Hexes.apply(c.caster(), t, kind,
                        (int) Math.round(Math.max(1, s.seconds()) * mul),
                        s.value() == 0 ? 1.0 : s.value(),
                        c.element() == null ? "" : c.element().getPath()));
            }
            case "soul" -> { if (t != null && c.caster() instanceof ServerPlayer sp)
                    dev.zendera.quintessence.magic.necro.NecroEvents.mark(t, sp, (int) Math.round((v == 0 ? 20 : v) * 20)); }
            case "heal" -> {
                // Only "ally" heals the target; any other value, including the default "target",
                // heals the caster.
                LivingEntity who = "ally".equals(s.target()) ? t : c.caster();
                if (who != null) who.heal((float) v);
            }
            case "lifesteal" -> {
                // A share of the damage being dealt right now comes back to the caster as healing.
                if (c.caster() != null && c.hitDamage() > 0) c.caster().heal((float) (v * c.hitDamage()));
            }
            case "mana" -> {
                LivingEntity who = "ally".equals(s.target()) ? t : c.caster();
                // Only players have a mana pool, and a negative value lowers it.
                if (who instanceof ServerPlayer p) {
                    var pool = dev.zendera.quintessence.registry.QAttachments.mana(p);
                    pool.set(pool.mana() + (float) v);
                }
            }
            case "knockback", "launch" -> {
                if (t != null) {
                    boolean launch = "launch".equals(s.type());
                    // Knockback pushes horizontally away from the caster (or from the origin point when
                    // there is no caster); launch pushes straight up.
                    Vec3 from = c.caster() != null ? c.caster().position() : c.pos();
                    Vec3 dir = launch ? new Vec3(0, 1, 0)
                            : t.position().subtract(from).multiply(1, 0, 1);
                    // When the target stands on the caster's position, the push falls back to +Z
                    // so it still moves.
                    if (!launch && dir.lengthSqr() < 1.0E-4) dir = new Vec3(0, 0, 1);
                    // Launch ignores the caster's spell-knockback stat. For knockback, v 1, stat
                    // 0.5 and resistance 0.2 give 1.2.
                    double strength = launch ? v * (1.0 - resistKnockback(t))
                            : v * (1.0 + SpellStats.get(c.caster(), QAttributes.SPELL_KNOCKBACK))
                                       * (1.0 - resistKnockback(t));
                    t.push(dir.normalize().scale(strength));
                    t.hurtMarked = true;
                }
            }
            case "cleanse" -> {
                // Defaults to the target; only "caster" cleanses the caster.
                LivingEntity who = "caster".equals(s.target()) ? c.caster() : t;
                if (who != null) {
                    // The count uses the raw value, not the scaled one, and is at least 1.
                    int n = Math.max(1, (int) Math.round(s.value()));
                    // Iterates a copy because removeEffect changes the live collection. Only
                    // harmful effects count toward n; others are left alone.
                    for (var inst : java.util.List.copyOf(who.getActiveEffects())) {
                        if (n <= 0) break;
                        if (inst.getEffect().value().getCategory() == net.minecraft.world.effect.MobEffectCategory.HARMFUL) {
                            who.removeEffect(inst.getEffect());
                            n--;
                        }
                    }
                }
            }
            default -> { /* unknown effect type -> ignore */ }
        }
    }

    /** A lingering flame: repeatedly ignites foes around the origin, scheduled via {@link dev.zendera.quintessence.core.ServerTasks#later}. */
    private static void trail(EffectSpec s, Context c) {
        // Pulse i runs after a delay of i × 10, so count 3 schedules pulses at 10, 20 and 30.
        int ticks = Math.max(1, s.count());           // number of burn pulses
        double radius = s.radius() > 0 ? s.radius() : 2.0;
        // Burn is seconds × scale, with at least 1 second per pulse.
        float burn = (float) Math.max(1.0, s.seconds() * c.scale());
        for (int i = 1; i <= ticks; i++) {
            final int secondsIn = i * 10;             // ~0.5s between pulses
            dev.zendera.quintessence.core.ServerTasks.later(c.level(), secondsIn, () -> {
                // The box is radius wide and 1.5 tall around the origin, with no spherical check.
                // It excludes the caster and allies, and each pulse reuses the origin captured at
                // cast time.
                for (LivingEntity e : c.level().getEntitiesOfClass(LivingEntity.class,
                        new net.minecraft.world.phys.AABB(c.pos(), c.pos()).inflate(radius, 1.5, radius),
                        e2 -> e2.isAlive() && !Allies.allied(c.caster(), e2) && e2 != c.caster()))
                    e.igniteForSeconds(burn);
                // Flames show on every pulse, whether or not anyone burned.
                c.level().sendParticles(net.minecraft.core.particles.ParticleTypes.FLAME,
                        c.pos().x, c.pos().y + 0.1, c.pos().z, 6, radius * 0.4, 0.05, radius * 0.4, 0.01);
            });
        }
    }

    /** A lingering zone of a mob effect: spawns a shrinking vanilla AreaEffectCloud. */
    private static void pool(EffectSpec s, Context c) {
        var idRl = net.minecraft.resources.ResourceLocation.tryParse(s.id());
        // An unparsable or unregistered effect id spawns no cloud.
        if (idRl == null) return;
        var holder = net.minecraft.core.registries.BuiltInRegistries.MOB_EFFECT.getHolder(idRl);
        if (holder.isEmpty()) return;
        net.minecraft.world.entity.AreaEffectCloud cloud =
                new net.minecraft.world.entity.AreaEffectCloud(c.level(), c.pos().x, c.pos().y, c.pos().z);
        cloud.setRadius((float) (s.radius() > 0 ? s.radius() : 1.5));
        // Duration in ticks is at least 20: seconds 2 at scale 1 give 40.
        cloud.setDuration(Math.max(20, (int) Math.round(s.seconds() * 20 * c.scale())));
        cloud.setWaitTime(0);
        // A negative per-tick radius shrinks the cloud to zero as it expires: radius 3 over 60
        // ticks gives -0.05 per tick.
        cloud.setRadiusPerTick(-cloud.getRadius() / cloud.getDuration());
        // Each contact applies the effect for 40 ticks; the amplifier is floored at 0 and is not
        // raised by caster stats.
        cloud.addEffect(new net.minecraft.world.effect.MobEffectInstance(holder.get(), 40, Math.max(0, s.amplifier())));
        cloud.setParticle(net.minecraft.core.particles.ColorParticleOption.create(
                net.minecraft.core.particles.ParticleTypes.ENTITY_EFFECT, 0xFF000000 | (c.color() & 0x00FFFFFF)));
        if (c.caster() != null) cloud.setOwner(c.caster());
        c.level().addFreshEntity(cloud);
    }

    private static double resistKnockback(LivingEntity t) {
        return Math.min(1.0, t.getAttributeValue(net.minecraft.world.entity.ai.attributes.Attributes.KNOCKBACK_RESISTANCE));
    }

    private static void effect(EffectSpec s, Context c) {
        ResourceLocation id = ResourceLocation.tryParse(s.id());
        if (id == null) return;
        var holder = BuiltInRegistries.MOB_EFFECT.getHolder(id);
        if (holder.isEmpty()) return;
        // Base duration in ticks, at least 1; the per-target stat multipliers apply later.
        int dur = Math.max(1, (int) Math.round(s.seconds() * 20 * c.scale()));
        List<LivingEntity> targets = new ArrayList<>();
        // "area" uses a radius of at least 1 and includes the main target. Any value other than
        // "caster" or "area" means the main target.
        switch (s.target()) {
            case "caster" -> { if (c.caster() != null) targets.add(c.caster()); }
            case "area" -> targets.addAll(around(c, Math.max(1.0, s.radius()), false));
            default -> { if (c.target() != null) targets.add(c.target()); }
        }
        // Control effects on others are scaled by the control factor and gain amplifier from control power
        // minus the target's control resistance; other harmful effects gain amplifier from effect power.
        boolean control = isControl(holder.get());
        for (LivingEntity e : targets) {
            // Effects on the caster and helpful effects keep the base amplifier.
            int amp = Math.max(0, s.amplifier());
            // Effect duration is floored at 0.1 so large negative stats cannot erase or invert the
            // duration.
            double durMul = Math.max(0.1, 1.0 + SpellStats.get(c.caster(), QAttributes.EFFECT_DURATION));
            // Only harmful effects on others pick up stat bonuses.
            if (e != c.caster() && holder.get().value().getCategory() == net.minecraft.world.effect.MobEffectCategory.HARMFUL) {
                if (control) {
                    durMul *= SpellStats.controlFactor(c.caster(), e);
                    // Each level of the caster's control power minus each level of the target's
                    // control resistance shifts the amplifier.
                    amp += dev.zendera.quintessence.magic.spells.TraitMath.levels(
                                   SpellStats.get(c.caster(), QAttributes.CONTROL_POWER))
                            - dev.zendera.quintessence.magic.spells.TraitMath.levels(
                                   SpellStats.get(e, QAttributes.CONTROL_RESIST));
                } else {
                    amp += dev.zendera.quintessence.magic.spells.TraitMath.levels(
                            SpellStats.get(c.caster(), QAttributes.EFFECT_POWER));
                }
            }
            // Base 100 ticks with a multiplier of 1.5 gives 150. The amplifier is clamped to 0–4.
            int finalDur = Math.max(1, (int) Math.round(dur * durMul));
            e.addEffect(new MobEffectInstance(holder.get(), finalDur, Math.max(0, Math.min(amp, 4))), c.caster());
        }
    }

    /** The effects treated as control (lockdown) effects, as opposed to plain damage/debuff effects. */
    private static boolean isControl(net.minecraft.core.Holder<net.minecraft.world.effect.MobEffect> effect) {
        // Any harmful effect not in this list counts as a plain debuff and scales with effect
        // power instead.
        return effect.is(net.minecraft.world.effect.MobEffects.MOVEMENT_SLOWDOWN)
                || effect.is(net.minecraft.world.effect.MobEffects.WEAKNESS)
                || effect.is(net.minecraft.world.effect.MobEffects.BLINDNESS)
                || effect.is(net.minecraft.world.effect.MobEffects.DARKNESS)
                || effect.is(net.minecraft.world.effect.MobEffects.LEVITATION)
                || effect.is(net.minecraft.world.effect.MobEffects.CONFUSION)
                || effect.is(net.minecraft.world.effect.MobEffects.DIG_SLOWDOWN);
    }

    private static void chain(EffectSpec s, Context c, double v) {
        // Seeding the set with the main target keeps it from being chosen as a hop. The main
        // target takes no chain damage.
        Set<LivingEntity> hit = new HashSet<>();
        if (c.target() != null) hit.add(c.target());
        // Hops start from the target's mid-height, or from the origin when there is no target.
        Vec3 from = c.target() != null ? c.target().position().add(0, c.target().getBbHeight() / 2.0, 0) : c.pos();
        // Makes at most max(1, count) hops, each to the living, unhit, non-allied entity nearest
        // the previous hop point. The search box is a cube, so corner candidates can lie beyond
        // radius; with count 3 the chain goes target → B → C → D.
        for (int i = 0; i < Math.max(1, s.count()); i++) {
            final Vec3 at = from;
            Optional<LivingEntity> next = c.level().getEntitiesOfClass(LivingEntity.class,
                            new AABB(at, at).inflate(s.radius()),
                            e -> e.isAlive() && !hit.contains(e) && !Allies.allied(c.caster(), e))
                    .stream().min(Comparator.comparingDouble(e -> e.distanceToSqr(at)));
            // The chain stops early when nothing is left in range.
            if (next.isEmpty()) break;
            LivingEntity e = next.get();
            hit.add(e);
            Vec3 to = e.position().add(0, e.getBbHeight() / 2.0, 0);
            Fx.beam(c.level(), from, to, c.color(), 0.6f);
            SpellDamage.hurt(c.level(), e, c.direct(), c.caster(),
                    (float) (v * c.hitDamage()), c.color());
            // The next hop searches from the entity just hit.
            from = to;
        }
    }

    /** Non-allied, alive living entities within {@code radius} of the spell's origin (optionally excluding the main target). */
    private static List<LivingEntity> around(Context c, double radius, boolean excludeTarget) {
        // A radius of zero or below returns nothing. The box query is narrowed to a sphere by the
        // squared-distance test.
        if (radius <= 0) return List.of();
        return c.level().getEntitiesOfClass(LivingEntity.class, new AABB(c.pos(), c.pos()).inflate(radius),
                e -> e.isAlive() && (!excludeTarget || e != c.target())
                        && !Allies.allied(c.caster(), e) && e.distanceToSqr(c.pos()) <= radius * radius);
    }
}

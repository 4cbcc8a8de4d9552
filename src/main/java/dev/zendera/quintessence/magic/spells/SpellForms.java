/*
 * Maps string ids to cast functions and to optional pre-cast checks, in two concurrent maps filled
 * while the class initializes. A caller runs check(id, context) first, then looks the form up with
 * get(id) and casts it. The five built-in forms here (burst, ray, cone, spike, self) do their hits
 * through SpellHits and their visuals through Fx and SpellFx. Ray and spike also pass the cast's
 * charge onward through Fusion.carry. The static block also calls the register hooks of
 * HybridSpells, ArcTurret and LingeringForms, so those run during class initialization too.
 */
package dev.zendera.quintessence.magic.spells;

import dev.zendera.quintessence.api.FxKind;
import dev.zendera.quintessence.core.QConfig;
import dev.zendera.quintessence.core.ServerTasks;
import dev.zendera.quintessence.magic.bag.DimensionalBag;
import dev.zendera.quintessence.magic.bridge.LightBridge;
import dev.zendera.quintessence.magic.dig.DigForms;
import dev.zendera.quintessence.magic.eclipse.Eclipse;
import dev.zendera.quintessence.magic.flight.SpellFlight;
import dev.zendera.quintessence.magic.gate.FarGate;
import dev.zendera.quintessence.magic.gate.GateForms;
import dev.zendera.quintessence.magic.grapple.Grapple;
import dev.zendera.quintessence.magic.gravity.GravityWell;
import dev.zendera.quintessence.magic.grove.HolyGrove;
import dev.zendera.quintessence.magic.hearth.Hearthfire;
import dev.zendera.quintessence.magic.hole.BlackHoleForm;
import dev.zendera.quintessence.magic.mirror.SpellMirror;
import dev.zendera.quintessence.magic.morph.MorphSpell;
import dev.zendera.quintessence.magic.necro.Bind;
import dev.zendera.quintessence.magic.necro.BoneShield;
import dev.zendera.quintessence.magic.necro.Drain;
import dev.zendera.quintessence.magic.necro.Harvest;
import dev.zendera.quintessence.magic.necro.Ossuary;
import dev.zendera.quintessence.magic.necro.RaiseForm;
import dev.zendera.quintessence.magic.necro.ThrallForms;
import dev.zendera.quintessence.magic.path.HybridSpells;
import dev.zendera.quintessence.magic.path.PathEffects;
import dev.zendera.quintessence.magic.pocket.PocketDoorForm;
import dev.zendera.quintessence.magic.runes.Rune;
import dev.zendera.quintessence.magic.sanctum.Sanctums;
import dev.zendera.quintessence.magic.sight.FarSight;
import dev.zendera.quintessence.magic.stasis.Stasis;
import dev.zendera.quintessence.magic.taming.Taming;
import dev.zendera.quintessence.magic.tether.Tethers;
import dev.zendera.quintessence.magic.time.Rewind;
import dev.zendera.quintessence.magic.travel.TeleportForms;
import dev.zendera.quintessence.magic.turret.ArcTurret;
import dev.zendera.quintessence.magic.ultimate.Judgement;
import dev.zendera.quintessence.magic.weather.WeatherRite;
import dev.zendera.quintessence.network.Fx;

import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Registry of spell forms. A compiled spell names its form by id; each form is
 * a server-side function that realizes the cast, optionally paired with a
 * pre-cast check under the same id.
 */
public final class SpellForms {

    /** Everything a form needs to execute one cast. */
    public record Context(ServerPlayer caster, ServerLevel level, CompiledSpell spell, float charge, Vec3 at) {
        /**
         * A null chained point means there is none, so burst, spike and self fall back to
         * positions derived from the caster.
         */
        public Context(ServerPlayer caster, ServerLevel level, CompiledSpell spell, float charge) {
            this(caster, level, spell, charge, null);
        }
        /** Base potency for this cast. */
        public float damage() {
            // Potency depends on the charge, so two casts of the same spell at different charges
            // yield different damage.
            return spell.damage(charge);
        }
    }

    /**
     * Pre-cast validation for a form. Forms without a registered check report
     * {@link Casting.Failure#NONE}.
     */
    @FunctionalInterface
    public interface Check {
        Casting.Failure check(Context c);
    }

    /** A cast realization. */
    @FunctionalInterface
    public interface Form {
        void cast(Context c);
    }

    /**
     * Each id maps to exactly one realization, because register rejects a second one under the
     * same id.
     */
    private static final Map<String, Form> FORMS = new ConcurrentHashMap<>();
    /**
     * Checks are paired with forms by id only. A check may be registered before or after its form,
     * and a later check under the same id silently replaces the earlier one.
     */
    private static final Map<String, Check> CHECKS = new ConcurrentHashMap<>();

    static {
        // Projectile has no helper in this class; it fires SpellProjectile at the cast's base
        // damage.
        register("projectile", c -> SpellProjectile.shoot(c.level(), c.caster(), c.spell(), c.damage()));
        register("burst", SpellForms::burst);
        register("ray", SpellForms::ray);
        register("self", SpellForms::self);
        register("cone", SpellForms::cone);
        register("spike", SpellForms::spike);
        register("pocket", PocketDoorForm::cast);
        registerCheck("pocket", PocketDoorForm::check);
        // Teleportation
        register("blink", TeleportForms::blink);
        registerCheck("blink", TeleportForms::checkBlink);
        register("rift_step", TeleportForms::step);
        registerCheck("rift_step", TeleportForms::checkStep);
        register("recall", TeleportForms::recall);
        registerCheck("recall", TeleportForms::checkRecall);
        register("fly", SpellFlight::pulse);
        registerCheck("fly", SpellFlight::check);
        // Gates
        register("portal", GateForms::portal);
        registerCheck("portal", GateForms::checkPortal);
        register("doorway", GateForms::doorway);
        registerCheck("doorway", GateForms::checkDoorway);
        register("anchor", GateForms::anchor);
        registerCheck("anchor", GateForms::checkAnchor);
        register("bag", DimensionalBag::cast);
        registerCheck("bag", DimensionalBag::check);
        // Necromancy
        register("raise", RaiseForm::cast);
        registerCheck("raise", RaiseForm::check);
        register("call_dead", ThrallForms::call);
        registerCheck("call_dead", ThrallForms::checkCall);
        register("harvest", Harvest::cast);
        registerCheck("harvest", Harvest::check);
        register("bone_shield", BoneShield::cast);
        registerCheck("bone_shield", BoneShield::check);
        register("ossuary", Ossuary::cast);
        registerCheck("ossuary", Ossuary::check);
        register("bind", Bind::cast);
        register("seedburst", Seedburst::cast);
        register("bell", Bell::cast);
        register("morph", MorphSpell::cast);
        registerCheck("morph", MorphSpell::check);
        register("tame", Taming::castSpell);
        registerCheck("tame", Taming::checkSpell);
        // The bind check is registered apart from its form here; since pairing is by id, its
        // position in this block does not matter.
        registerCheck("bind", Bind::check);
        register("drain", Drain::cast);
        registerCheck("drain", Drain::check);
        register("fear", ThrallForms::fear);
        registerCheck("fear", ThrallForms::checkFear);
        // Digging
        register("dig_tunnel", DigForms::tunnel);
        registerCheck("dig_tunnel", DigForms::checkTunnel);
        register("dig_area", DigForms::area);
        registerCheck("dig_area", DigForms::checkArea);
        register("dig_beam", DigForms::beam);
        register("devour", DigForms::devour);
        register("light_bridge", LightBridge::cast);
        register("tether", Tethers::cast);
        registerCheck("tether", Tethers::check);
        register("hearthfire", Hearthfire::cast);
        registerCheck("hearthfire", Hearthfire::check);
        registerCheck("light_bridge", LightBridge::check);
        registerCheck("devour", DigForms::checkDevour);
        registerCheck("dig_beam", DigForms::checkBeam);
        // Hybrid-pillar spells
        HybridSpells.register();
        register("leap", LeapForm::cast);
        register("holy_grove", HolyGrove::cast);
        registerCheck("holy_grove", HolyGrove::check);
        register("arc_turret", ArcTurret::cast);
        registerCheck("arc_turret", ArcTurret::check);
        ArcTurret.register();
        register("eclipse", Eclipse::cast);
        registerCheck("eclipse", Eclipse::check);
        register("gravity_well", GravityWell::cast);
        registerCheck("gravity_well", GravityWell::check);
        register("weather_rite", WeatherRite::cast);
        registerCheck("weather_rite", WeatherRite::check);
        register("sanctum", Sanctums::cast);
        registerCheck("sanctum", Sanctums::check);
        register("spell_mirror", SpellMirror::cast);
        registerCheck("spell_mirror", SpellMirror::check);
        register("last_judgement", Judgement::cast);
        registerCheck("last_judgement", Judgement::check);
        register("grapple", Grapple::cast);
        registerCheck("grapple", Grapple::check);
        register("stasis", Stasis::cast);
        registerCheck("stasis", Stasis::check);
        register("far_sight", FarSight::cast);
        registerCheck("far_sight", FarSight::check);
        register("far_gate", FarGate::cast);
        registerCheck("far_gate", FarGate::check);
        register("rewind", Rewind::cast);
        registerCheck("rewind", Rewind::check);
        register("black_hole", BlackHoleForm::cast);
        registerCheck("black_hole", BlackHoleForm::check);
        // LingeringForms also supplies the target point that spike uses when no chained point is
        // given.
        LingeringForms.register();
    }

    private SpellForms() {}

    public static void register(String id, Form form) {
        // putIfAbsent is atomic, so the first registration is kept and any duplicate throws
        // instead of replacing it.
        if (FORMS.putIfAbsent(id, form) != null) {
            throw new IllegalArgumentException("spell form registered twice: " + id);
        }
    }

    /** Run a form's pre-cast check; {@link Casting.Failure#NONE} when it has none. */
    public static Casting.Failure check(String id, Context c) {
        Check check = CHECKS.get(id);
        // Unknown ids and ids with no check both pass with NONE; the check alone decides failure.
        return check == null ? Casting.Failure.NONE : check.check(c);
    }

    /** Register a form's precondition (paired by id with its {@link #register}). */
    public static void registerCheck(String id, Check check) {
        // Unlike register, this does not reject duplicates; it overwrites.
        CHECKS.put(id, check);
    }

    public static Optional<Form> get(String id) {
        // An id with no form gives an empty Optional rather than null.
        return Optional.ofNullable(FORMS.get(id));
    }

    public static Set<String> ids() {
        // This is an immutable snapshot, so forms registered later do not appear in a set already
        // returned.
        return Set.copyOf(FORMS.keySet());
    }

    // -------- forms --------

    /** Burst — area around the caster, or around the chained point when there is one. */
    private static void burst(Context c) {
        // A non-positive radius falls back to 3 blocks; the burst visual is then drawn at size 1.5
        // (r / 2).
        double r = c.spell().radius() > 0 ? c.spell().radius() : 3.0;
        // A chained point is raised half a block. Without one, the center is one block above the
        // caster's feet, roughly body height.
        Vec3 center = c.at() != null ? c.at().add(0, 0.5, 0) : c.caster().position().add(0, 1.0, 0);
        // The last argument is null here, whereas ray passes its direct target and self passes the
        // caster.
        SpellHits.area(c.spell(), c.caster(), c.caster(), center, r, c.damage(), null);
        Fx.play(c.level(), FxKind.BURST, center, c.spell().color(), (float) (r / 2.0), c.spell().style());
        // The impact is drawn 0.9 below the center; for a caster-centered burst that is 0.1 above
        // the feet.
        SpellFx.impact(c.level(), c.spell(), center.subtract(0, 0.9, 0), r);
    }

    /** Ray — an instant hit scan along the look direction, beamed. */
    private static void ray(Context c) {
        // SPLIT rune: several rays fanned from the aim, each at 60% of the base
        // potency and fusion charge.
        if (c.spell().runes().has(Rune.Path.SPLIT)) {
            // The ray count is 3 when strength is at most 1, otherwise strength rounded, never
            // fewer than 2. For example, strength 4.4 gives 4 rays, and strength 1.4 rounds to 1
            // and is lifted to 2.
            int n = Math.max(2, (int) Math.round(c.spell().runes().strength() <= 1.0 ? 3 : c.spell().runes().strength()));
            for (int i = 0; i < n; i++) {
                // The offsets are centered on the aim. With n=3 they are -12, 0 and 12 degrees;
                // with n=4 they are -18, -6, 6 and 18.
                double off = (i - (n - 1) / 2.0) * 12.0; // degrees, spread either side of aim
                // yRot turns only about the vertical axis, so the fan spreads sideways and keeps
                // the caster's pitch.
                Vec3 look = c.caster().getLookAngle().yRot((float) Math.toRadians(off));
                rayAlong(c, look, c.damage() * 0.6f, 0.6f);
            }
            return;
        }
        rayAlong(c, c.caster().getLookAngle(), c.damage(), 1.0f);
    }

    /** One hit-scan ray along {@code look} (the shared core for {@link #ray} + split). */
    private static void rayAlong(Context c, Vec3 look, float damage, float fusionShare) {
        ServerPlayer p = c.caster();
        Vec3 from = p.getEyePosition();
        double dist = c.spell().range();
        Vec3 to = from.add(look.scale(dist));
        // Stop at blocks.
        var block = c.level().clip(
                new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, p));
        // The end is pulled in to the first colliding block; fluids do not stop the ray.
        if (block.getType() != HitResult.Type.MISS) to = block.getLocation();
        // Stop at the first (spell-applicable) living thing on the way.
        EntityHitResult hit = ProjectileUtil.getEntityHitResult(c.level(), p, from, to,
                new AABB(from, to).inflate(1.0),
                e -> e instanceof LivingEntity && e.isAlive() && e.isPickable() && SpellHits.targets(c.spell(), p, e),
                0.3f);
        Vec3 end = to;
        LivingEntity hit0 = null;
        // Only the nearest qualifying entity takes the direct hit, and the beam, splash and fusion
        // all move to where it was struck.
        if (hit != null && hit.getEntity() instanceof LivingEntity le) {
            end = hit.getLocation();
            hit0 = le;
            SpellHits.hit(c.spell(), p, p, le, damage, end);
        }
        Fx.beam(c.level(), CastOrigin.hand(p), end, c.spell().color(), 1.0f, c.spell().style());
        // The splash deals half the ray's damage and only happens when the spell has a radius. For
        // example, a split ray at base 10 deals 6 direct damage and 3 splash.
        if (c.spell().radius() > 0) SpellHits.area(c.spell(), p, p, end, c.spell().radius(), damage * 0.5f, hit0);
        SpellFx.impact(c.level(), c.spell(), end, c.spell().radius());
        // Charge is carried in proportion to fusionShare. Three split rays each carry 60%, so 180%
        // of the charge in total.
        Fusion.carry(c.spell(), p, c.level(), end, c.charge() * fusionShare);
    }

    /**
     * Cone — a wide arc from the eyes. Every targetable living thing within range
     * whose direction falls inside the arc takes the hit.
     */
    private static void cone(Context c) {
        ServerPlayer p = c.caster();
        Vec3 eye = p.getEyePosition();
        Vec3 look = p.getLookAngle();
        double range = c.spell().range();
        // The stored value is a cosine: an entity passes when the dot product of its unit
        // direction with the look vector is at least this value. With angle 45 that threshold is
        // about 0.707, so angle() acts as the half-width from the aim.
        double half = Math.cos(Math.toRadians(c.spell().def().angle()));
        for (LivingEntity e : c.level().getEntitiesOfClass(LivingEntity.class,
                new AABB(eye, eye).inflate(range), e -> e != p && e.isAlive() && SpellHits.targets(c.spell(), p, e))) {
            Vec3 to = e.position().add(0, e.getBbHeight() / 2.0f, 0).subtract(eye);
            double d = to.length();
            // Entities at the eye itself are skipped, which also prevents dividing by a zero
            // length.
            if (d > range || d < 0.001) continue;
            if (to.scale(1.0 / d).dot(look) < half) continue; // outside the arc
            SpellHits.hit(c.spell(), p, p, e, c.damage(), e.position().add(0, e.getBbHeight() / 2.0f, 0));
        }
        // A few reaching beams across the span of the arc.
        Vec3 from = CastOrigin.hand(p);
        double span = Math.toRadians(c.spell().def().angle());
        // Five beams at -span, -span/2, 0, +span/2 and +span around the aim, so they reach the
        // edges of the arc.
        for (int i = -2; i <= 2; i++) {
            Vec3 dir = look.yRot((float) (span * i / 2.0));
            Fx.beam(c.level(), from, eye.add(dir.scale(range)), c.spell().color(), 0.7f, c.spell().style());
        }
    }

    /**
     * Spike — a delayed column of force at a point: a ring telegraphs the spot,
     * then after the spell's delay the area is hit.
     */
    private static void spike(Context c) {
        ServerPlayer p = c.caster();
        // Where the spike lands: a chained point, else the form's target point.
        Vec3 point = c.at() != null ? c.at()
                : LingeringForms.target(c);
        // A non-positive radius falls back to 1.5 blocks.
        double r = c.spell().radius() > 0 ? c.spell().radius() : 1.5;
        ServerLevel level = c.level();
        Fx.play(level, FxKind.RING, point, c.spell().color(), 0.6f, c.spell().style());
        // Damage is computed once at cast time, and the delayed task uses that value.
        float damage = c.damage();
        // Erupt after the delay (at least one tick), only while the caster lives.
        ServerTasks.later(level, Math.max(1, c.spell().delay()), () -> {
            // If the caster is dead when the task fires, nothing happens at all, including the
            // fusion carry.
            if (!p.isAlive()) return;
            SpellHits.area(c.spell(), p, p, point.add(0, 0.5, 0), r, damage, null);
            Fx.play(level, FxKind.RING, point, c.spell().color(), (float) r, c.spell().style());
            Fx.play(level, FxKind.BURST, point.add(0, 0.8, 0), c.spell().color(), 1.2f, c.spell().style());
            level.playSound(null, point.x, point.y, point.z, SoundEvents.POINTED_DRIPSTONE_LAND,
                    SoundSource.PLAYERS, 1.0f, 0.7f);
            SpellFx.impact(level, c.spell(), point, r);
            Fusion.carry(c.spell(), p, level, point, c.charge());
        });
    }

    /** Self — the direct effect on the caster. */
    private static void self(Context c) {
        ServerPlayer p = c.caster();
        CompiledSpell s = c.spell();
        // A hostile self spell never touches the caster; it runs as a burst around the caster or
        // the chained point.
        if (!s.friendly()) { // offense defaults to Burst rather than self-harm
            burst(c);
            return;
        }
        // Radius floored by the configured focus radius, scaled by the caster's reach.
        double r = Math.max(s.radius(), QConfig.get(QConfig.FOCUS_SELF_RADIUS))
                * PathEffects.reach(p);
        if (c.at() != null) {
            // A chained point: apply the effect around that point instead of the caster.
            SpellHits.area(s, p, p, c.at().add(0, 0.5, 0), Math.max(r, 3.0), c.damage(), null);
            Fx.play(c.level(), FxKind.RING, c.at(), s.color(), 1.0f, s.style());
            return;
        }
        // Direct mechanics on the caster.
        SpellHits.hit(s, p, p, p, c.damage(), p.position().add(0, 1.0, 0));
        // The area pass only runs for a positive radius, so a zero reach leaves just the direct
        // hit.
        if (r > 0) {
            SpellHits.area(s, p, p, p.position(), r, c.damage(), p);
        }
        Fx.play(c.level(), FxKind.RING, p.position(), s.color(), 1.0f, s.style());
    }

}

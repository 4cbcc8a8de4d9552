package dev.zendera.quintessence.magic.flight;

import dev.zendera.quintessence.api.FxKind;
import dev.zendera.quintessence.compat.Claims;
import dev.zendera.quintessence.core.Perf;
import dev.zendera.quintessence.core.QConfig;
import dev.zendera.quintessence.magic.hex.Hexes;
import dev.zendera.quintessence.magic.progress.Progression;
import dev.zendera.quintessence.magic.spells.Casting;
import dev.zendera.quintessence.magic.spells.CompiledSpell;
import dev.zendera.quintessence.magic.spells.FailureDetail;
import dev.zendera.quintessence.magic.spells.SpellForms;
import dev.zendera.quintessence.magic.wings.Wings;
import dev.zendera.quintessence.magic.wings.WingsItem;
import dev.zendera.quintessence.network.Fx;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.player.Abilities;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/** Spell-granted flight and its mechanics. */
public final class SpellFlight {
    /** Vanilla default flying speed, restored when the flight ends. */
    private static final float DEFAULT_FLY_SPEED = 0.05f;
    /** Keep-alive grace per pulse so flight doesn't drop between pulses. */
    private static final int GRACE = 4;

    /**
     * Per-player flight record. It exists from the first pulse until end() removes it, and
     * flying() depends only on its presence.
     */
    private static final class State {
        long until;
        float speed;
        double ceiling;
        double refY;     // ground Y under the cast spot, used when no ground is found below
        int color;
        boolean granted; // we set mayfly=true (the player didn't already have it)
        boolean wasFlying;
        boolean pending; // cast on the ground: waiting to leave it before flying is switched on
    }

    private static final Map<UUID, State> STATES = new HashMap<>();

    private SpellFlight() {
    }

    /**
     * Spell entry check (server config + safety). Failure closes with {@code NO_PLACE} and notifies
     * the player with the precise reason via {@link FailureDetail}:
     * flight off / creative / passenger / dimension blacklist / claimed land.
     */
    public static Casting.Failure check(SpellForms.Context c) {
        ServerPlayer p = c.caster();
        // A hex fails the cast without a detail message, and it is checked before any config
        // refusal.
        if (Hexes.weighed(p)) return Casting.Failure.HEXED;
        if (!QConfig.get(QConfig.FLIGHT_ENABLED)) return refuse(p, "flight_off");
        if (p.isCreative() || p.isSpectator()) return refuse(p, "flight_creative");
        if (p.isPassenger()) return refuse(p, "flight_passenger");
        if (blacklisted(p.level().dimension().location().toString())) return refuse(p, "flight_dimension");
        if (QConfig.get(QConfig.FLIGHT_NO_CLAIMS)
                && Claims.claimed(p.level(), p.blockPosition())) {
            return refuse(p, "flight_claim");
        }
        return Casting.Failure.NONE;
    }

    /**
     * Stores the reason for this player under the key "quintessence.fail.<why>". Every refusal
     * closes with NO_PLACE.
     */
    private static Casting.Failure refuse(ServerPlayer p, String why) {
        FailureDetail.set(p.getUUID(),
                Component.translatable("quintessence.fail." + why));
        return Casting.Failure.NO_PLACE;
    }

    /** Per-pulse effect: grant flight or refresh the keep-alive. */
    public static void pulse(SpellForms.Context c) {
        ServerPlayer p = c.caster();
        CompiledSpell spell = c.spell();
        // The checks run again on every pulse, so flying into claimed land or a blacklisted
        // dimension mid-cast ends the flight without slow fall.
        if (check(c) != Casting.Failure.NONE) {
            end(p, false);
            Casting.cancel(p);
            return;
        }
        var tier = Wings.tierOf(p);
        State s = STATES.get(p.getUUID());
        boolean fresh = s == null;
        if (fresh) s = new State();
        // The expiry is pushed just past the next pulse. With 20-tick pulses and GRACE 4, flight
        // lasts 24 ticks, so the next pulse at 20 renews it before tick() sees it expire.
        s.until = p.level().getGameTime() + spell.def().pulseTicks() + GRACE;
        // Speed, ceiling and color are refreshed on every pulse, so swapping wings mid-flight
        // takes effect at the next pulse.
        s.speed = speed(tier, spell);
        s.ceiling = ceiling(tier, spell);
        s.color = spell.color();

        if (fresh) {
            // Remember the ground beneath the cast spot as the fallback ceiling reference.
            s.refY = ground(p).orElse(p.getY());
            STATES.put(p.getUUID(), s);
            Abilities a = p.getAbilities();
            // Records only what was granted, so end() never revokes a mayfly the player already
            // had.
            s.granted = !a.mayfly;
            s.wasFlying = a.flying;
            a.mayfly = true;
            // Cast on the ground: defer flying until the player is airborne; cast in the air: fly now.
            s.pending = p.onGround();
            a.flying = !s.pending;
            if (s.pending) {
                // Push the player upward so they leave the ground.
                Vec3 v = p.getDeltaMovement();
                p.setDeltaMovement(v.x, 0.6, v.z);
                p.hurtMarked = true;
            }
            p.onUpdateAbilities();
            // Runs only on the first pulse, so one cast counts as one flight however long it
            // lasts.
            Progression.of(p).addStat("flights", 1);
            Fx.play(p.serverLevel(),
                    FxKind.RING,
                    p.position().add(0, p.getBbHeight() * 0.5, 0), s.color, 1.2f, spell.style());
        }
        applySpeed(p, s);
        p.fallDistance = 0;
    }

    /** Flying speed from the wing tier, scaled by the spell speed (clamped to 0.5–2). */
    static float speed(Optional<WingsItem.Tier> tier, CompiledSpell spell) {
        double base = tier.isEmpty() || tier.get() == WingsItem.Tier.FEATHER
                ? QConfig.get(QConfig.FLIGHT_SPEED_BARE)
                : tier.get() == WingsItem.Tier.AETHER
                        ? QConfig.get(QConfig.FLIGHT_SPEED_AETHER)
                        : QConfig.get(QConfig.FLIGHT_SPEED_STARSTEEL);
        // The multiplier is clamped to 0.5–2. With a base of 0.05 and spell speed 3, the result is
        // 0.05 × 2 = 0.1.
        return (float) (base * Math.max(0.5, Math.min(2.0, spell.speed())));
    }

    /** Range → the height ceiling above the ground beneath the player. */
    static double ceiling(Optional<WingsItem.Tier> tier, CompiledSpell spell) {
        double range = spell.range();
        // Without wings the ceiling is the plain range. Starsteel's infinite ceiling makes tick()
        // skip the height check.
        if (tier.isEmpty()) return range;
        return switch (tier.get()) {
            case FEATHER -> range + QConfig.get(QConfig.FLIGHT_FEATHER_BONUS);
            case AETHER -> range * QConfig.get(QConfig.FLIGHT_WINGED_FACTOR);
            case STARSTEEL -> Double.POSITIVE_INFINITY;
        };
    }

    private static void applySpeed(ServerPlayer p, State s) {
        Abilities a = p.getAbilities();
        boolean changed = false;
        // mayfly is re-asserted in case something else cleared it. The abilities are sent to the
        // client only when a value changed, not on every tick.
        if (!a.mayfly) { a.mayfly = true; changed = true; }
        if (Math.abs(a.getFlyingSpeed() - s.speed) > 1e-06) { a.setFlyingSpeed(s.speed); changed = true; }
        if (changed) p.onUpdateAbilities();
    }

    private static boolean blacklisted(String dimension) {
        return QConfig.strings(QConfig.FLIGHT_BLACKLIST).contains(dimension);
    }

    /** Scan down for solid ground; empty when there is none within 80 blocks. */
    static Optional<Double> ground(ServerPlayer p) {
        Vec3 from = p.position();
        Vec3 to = from.subtract(0, 80, 0);
        // Blocks are matched by collision shape and fluids are ignored, so water or lava below
        // does not count as ground.
        BlockHitResult hit = p.level().clip(new ClipContext(
                from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, p));
        return hit.getType() == HitResult.Type.MISS ? Optional.empty() : Optional.of(hit.getLocation().y);
    }

    private static final int PERF_ONTICK = Perf.section("SpellFlight.onTick");

    @SubscribeEvent
    public static void onTick(PlayerTickEvent.Post e) {
        long perfStart = Perf.start();
        // The finally block records the timing even if tick throws.
        try {
            if (e.getEntity() instanceof ServerPlayer p) {
                tick(p);
            }
        } finally {
            Perf.stop(PERF_ONTICK, perfStart);
        }
    }

    /** Per-tick mechanics: speed apply, fall damage, height ceiling, particles, expiry. */
    public static void tick(ServerPlayer p) {
        State s = STATES.get(p.getUUID());
        if (s == null) return;
        ServerLevel level = p.serverLevel();
        // Any of these ends the flight with slow fall. The pulse keep-alive expiring is how a
        // finished cast ends.
        if (!p.isAlive() || p.isCreative() || p.isSpectator() || level.getGameTime() > s.until
                || blacklisted(level.dimension().location().toString())) {
            end(p, true);
            return;
        }
        applySpeed(p, s);
        p.fallDistance = 0; // magic forgives falls
        // Deferred take-off: switch flying on once the player has left the ground.
        if (s.pending && !p.onGround()) {
            s.pending = false;
            p.getAbilities().flying = true;
            p.onUpdateAbilities();
        }

        // Height ceiling: keep the player below ground level + ceiling.
        if (Double.isFinite(s.ceiling)) {
            // Measured from the ground below the player, or from the cast ground when none is found.
            double top = ground(p).orElse(s.refY) + s.ceiling;
            if (p.getY() > top) {
                Vec3 v = p.getDeltaMovement();
                // Downward speed of at least 0.04 per tick keeps the player from climbing past the
                // ceiling.
                p.setDeltaMovement(v.x, Math.min(v.y, -0.04), v.z);
                p.hurtMarked = true;
                // Too far above: move the player back down to the ceiling.
                if (p.getY() > top + 1.5) {
                    p.teleportTo(level, p.getX(), top, p.getZ(), p.getYRot(), p.getXRot());
                    // if the teleport didn't take, set the position directly
                    if (p.getY() > top + 0.1) p.setPos(p.getX(), top, p.getZ());
                }
            }
        }

        if (p.tickCount % 6 == 0) {
            Fx.play(level, FxKind.BURST,
                    p.position().add(0, 0.6, 0), s.color, 0.3f);
        }
    }

    /** Remove our grants exactly. {@code slowFall} cushions flight that ended mid-air. */
    public static void end(ServerPlayer p, boolean slowFall) {
        // The record is removed first, so a second end() for the same player does nothing.
        State s = STATES.remove(p.getUUID());
        if (s == null) return;
        Abilities a = p.getAbilities();
        // Read before the flags change. This decides whether slow fall is needed.
        boolean wasFlying = a.flying;
        if (!p.isCreative() && !p.isSpectator()) { // never touch a real creative's own flying
            if (s.granted) a.mayfly = false;
            // A player who already had mayfly and was flying at cast time keeps flying.
            if (s.granted || !s.wasFlying) a.flying = false;
        }
        // The speed is reset to the vanilla default even if the player had a different speed
        // before the cast.
        a.setFlyingSpeed(DEFAULT_FLY_SPEED);
        p.onUpdateAbilities();
        if (slowFall && wasFlying && !p.onGround() && p.isAlive()) {
            p.addEffect(new MobEffectInstance(MobEffects.SLOW_FALLING,
                    QConfig.get(QConfig.FLIGHT_SLOW_FALL_TICKS), 0, false, false, true));
        }
    }

    public static boolean flying(ServerPlayer p) {
        return STATES.containsKey(p.getUUID());
    }

    /** The height ceiling for this player's current flight (infinite = none, 0 when not flying). */
    public static double ceilingOf(ServerPlayer p) {
        State s = STATES.get(p.getUUID());
        return s == null ? 0.0 : s.ceiling;
    }

    /** Heavy damage ends the flight. */
    @SubscribeEvent
    public static void onDamage(LivingDamageEvent.Post e) {
        if (!(e.getEntity() instanceof ServerPlayer p) || !STATES.containsKey(p.getUUID())) return;
        // Compared against the damage after reductions. Smaller hits leave the flight running.
        if (e.getNewDamage() < QConfig.get(QConfig.FLIGHT_CANCEL_DAMAGE)) return;
        // The cast is cancelled before end(), so no later pulse grants flight again.
        Casting.cancel(p);
        end(p, true);
    }

    /** Logging out removes granted flight so no mayfly is left in the player save. */
    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent e) {
        if (e.getEntity() instanceof ServerPlayer p) {
            end(p, false);
            FlightDash.forget(p.getUUID());
        }
    }

    @SubscribeEvent
    public static void onStopped(ServerStoppedEvent e) {
        // The map is static, so clearing it keeps records from carrying into another server run in
        // the same process.
        STATES.clear();
    }

    /** The configured dimension blacklist. */
    public static List<String> blacklist() {
        return List.copyOf(QConfig.strings(QConfig.FLIGHT_BLACKLIST));
    }

    /**
     * Same config, dimension and claim rules as check(), but for an arbitrary position. Hex,
     * creative and passenger checks are not applied.
     */
    public static boolean allowedAt(ServerPlayer p, BlockPos pos) {
        return QConfig.get(QConfig.FLIGHT_ENABLED)
                && !blacklisted(p.level().dimension().location().toString())
                && (!QConfig.get(QConfig.FLIGHT_NO_CLAIMS)
                        || !Claims.claimed(p.level(), pos));
    }
}

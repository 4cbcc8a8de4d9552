/*
 * Reels a player along a magic line, either toward a block or creature they aim at, or pulls a
 * free creature toward them, all on the server. aim ray-traces for a target, check and cast use it
 * to validate and start the spell, and hook stores one Line per caster in LINES and plays the
 * launch effects. On each server tick onTick finds the caster (test-registered players in FAKES
 * first) and drops lines whose caster is gone, dead or in another dimension. For the rest it calls
 * step, which applies GrappleMath velocities until timeout, sneaking, losing the creature or
 * arrival, and then finish. Both maps are static and cleared when the server stops.
 */
package dev.zendera.quintessence.magic.grapple;

import dev.zendera.quintessence.api.FxKind;
import dev.zendera.quintessence.core.Allies;
import dev.zendera.quintessence.core.Perf;
import dev.zendera.quintessence.core.QConfig;
import dev.zendera.quintessence.core.Quintessence;
import dev.zendera.quintessence.magic.hex.Hexes;
import dev.zendera.quintessence.magic.spells.CastOrigin;
import dev.zendera.quintessence.magic.spells.Casting;
import dev.zendera.quintessence.magic.spells.SpellForms;
import dev.zendera.quintessence.network.Fx;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * The grapple spell: fire a line at a creature or block. The caster is reeled toward
 * a block hook, or a free creature is reeled toward the caster.
 */
public final class Grapple {
    /** Heavy creatures resist the pull instead of being reeled in. */
    private static final TagKey<EntityType<?>> HEAVY = TagKey.create(Registries.ENTITY_TYPE,
            Quintessence.id("stasis_resist"));

    /**
     * anchor is the hit point; hooked is the creature's UUID, or null for a block hook; until is
     * the game tick at which the line expires; start is the tick it was cast, used for the sneak
     * grace period in step.
     */
    public record Line(UUID caster, ResourceKey<Level> dimension, Vec3 anchor, UUID hooked,
                       boolean pullHooked, long until, long start) {}

    /**
     * Keyed by caster UUID, so each caster holds at most one line and a new hook replaces the old
     * one.
     */
    private static final Map<UUID, Line> LINES = new HashMap<>();
    private static final Map<UUID, ServerPlayer> FAKES = new HashMap<>();

    private Grapple() {}

    public static void registerForTests(ServerPlayer p) { FAKES.put(p.getUUID(), p); }

    public static boolean holds(UUID caster) { return LINES.containsKey(caster); }

    /**
     * Drops the line at once, without finish's capped release motion or break sound.
     */
    public static void end(UUID caster) {
        LINES.remove(caster);
        FAKES.remove(caster);
    }

    public static void clear() {
        LINES.clear();
        FAKES.clear();
    }

    /** What the caster is aiming at: a creature to pull, or a surface to reel toward. */
    public record Hook(Vec3 point, LivingEntity creature, boolean pullsCreature) {}

    /** The thing under the crosshair within {@code range}, creature first. */
    public static Optional<Hook> aim(ServerPlayer p, double range) {
        Vec3 eye = p.getEyePosition();
        Vec3 end = eye.add(p.getLookAngle().scale(range));
        // Blocks are traced first so that the creature search below stops at the first solid block
        // and cannot hook through walls.
        BlockHitResult block = p.level().clip(
                new ClipContext(eye, end, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, p));
        Vec3 limit = block.getType() == HitResult.Type.MISS ? end : block.getLocation();
        // The search box spans the segment grown by 1 on each side, and each candidate's box is
        // grown by 0.3, so near misses still hook.
        EntityHitResult entity = ProjectileUtil.getEntityHitResult(p.level(), p, eye, limit,
                new AABB(eye, limit).inflate(1.0),
                e -> e instanceof LivingEntity && e.isAlive() && e != p && !e.isSpectator(), 0.3F);
        if (entity != null && entity.getEntity() instanceof LivingEntity le) {
            boolean friend = le instanceof ServerPlayer other && Allies.friend(p, other);
            // A creature in the heavy tag, or an allied player, is still hooked but with
            // pullsCreature false, so step reels the caster toward it instead.
            return Optional.of(new Hook(entity.getLocation(), le, !le.getType().is(HEAVY) && !friend));
        }
        if (block.getType() == HitResult.Type.BLOCK) {
            return Optional.of(new Hook(block.getLocation(), null, false));
        }
        return Optional.empty();
    }

    /**
     * A disabled grapple reports UNKNOWN_FORM, a hexed caster HEXED, and NO_PLACE when aim finds
     * nothing within the spell's range.
     */
    public static Casting.Failure check(SpellForms.Context c) {
        if (!QConfig.get(QConfig.GRAPPLE_ENABLED)) return Casting.Failure.UNKNOWN_FORM;
        if (Hexes.weighed(c.caster())) return Casting.Failure.HEXED;
        return aim(c.caster(), c.spell().range()).isPresent() ? Casting.Failure.NONE : Casting.Failure.NO_PLACE;
    }

    public static void cast(SpellForms.Context c) {
        ServerPlayer p = c.caster();
        // Aim is traced again because the caster may have turned since check; nothing is cast if
        // no target remains.
        Optional<Hook> hook = aim(p, c.spell().range());
        if (hook.isEmpty()) return;
        // Duration in ticks is seconds times 20 times the rune multiplier, for example 3 s × 20 ×
        // 1.5 = 90 ticks.
        long ticks = Math.round(QConfig.get(QConfig.GRAPPLE_SECONDS) * 20L * c.spell().runes().duration());
        hook(p, hook.get(), c.spell().color(), ticks);
    }

    public static void hook(ServerPlayer p, Hook h, int color, long ticks) {
        ServerLevel level = p.serverLevel();
        long now = level.getGameTime();
        // Math.max keeps until at least one tick past now even for zero or negative durations.
        LINES.put(p.getUUID(), new Line(p.getUUID(), level.dimension(), h.point(),
                h.creature() == null ? null : h.creature().getUUID(), h.pullsCreature(),
                now + Math.max(1, ticks), now));
        Fx.play(level, FxKind.BURST, h.point(), color, 0.9F);
        Fx.beam(level, CastOrigin.hand(p), h.point(), color, 0.7F);
        level.playSound(null, p.getX(), p.getY(), p.getZ(), SoundEvents.CROSSBOW_SHOOT,
                SoundSource.PLAYERS, 0.8F, 1.4F);
        level.playSound(null, h.point().x, h.point().y, h.point().z, SoundEvents.CHAIN_PLACE,
                SoundSource.PLAYERS, 1f, 1.2f);
    }

    private static final int PERF_ONTICK = Perf.section("Grapple.onTick");

    @SubscribeEvent
    public static void onTick(ServerTickEvent.Post event) {
        long perfStart = Perf.start();
        try {
        if (LINES.isEmpty()) return;
        MinecraftServer server = event.getServer();
        Iterator<Line> it = LINES.values().iterator();
        while (it.hasNext()) {
            Line line = it.next();
            // Test-registered players take precedence over the live player list.
            ServerPlayer p = FAKES.containsKey(line.caster())
                    ? FAKES.get(line.caster())
                    : server.getPlayerList().getPlayer(line.caster());
            // Lines dropped here skip finish, so there is no release motion or sound; the pattern
            // also binds level for step.
            if (p == null || !p.isAlive() || p.level().dimension() != line.dimension()
                    || !(p.level() instanceof ServerLevel level)) {
                it.remove();
                continue;
            }
            // step returns false once the line should end, and removal goes through the iterator
            // so the map can change during the loop.
            if (!step(p, level, line)) it.remove();
        }
        } finally { Perf.stop(PERF_ONTICK, perfStart); }
    }

    /** One tick of the reel. Returns whether the line holds. */
    public static boolean step(ServerPlayer p, ServerLevel level, Line line) {
        long now = level.getGameTime();
        double speed = QConfig.get(QConfig.GRAPPLE_SPEED);
        // Sneaking ends the line only after more than 4 ticks, so a player already sneaking at
        // cast time is not released at once.
        if (now >= line.until() || (p.isShiftKeyDown() && now - line.start() > 4)) {
            return finish(p, line);
        }
        Entity hooked = line.hooked() == null ? null : level.getEntity(line.hooked());
        // A hooked creature that has died or cannot be found in this level ends the line.
        if (line.hooked() != null && (hooked == null || !hooked.isAlive())) return finish(p, line);

        // For a creature the anchor follows its mid-height each tick; a block hook keeps the fixed
        // hit point.
        Vec3 anchor = hooked != null ? hooked.position().add(0, hooked.getBbHeight() * 0.5, 0) : line.anchor();
        Vec3 body = p.position().add(0, p.getBbHeight() * 0.5, 0);
        // The creature is pulled toward the caster's mid-height at 90% of the configured speed;
        // arrival is measured between feet positions against the same 2-block ARRIVED distance.
        if (line.pullHooked() && hooked != null) {
            Vec3 v = GrappleMath.velocity(anchor, body, hooked.getDeltaMovement(), speed * 0.9);
            hooked.setDeltaMovement(v);
            // hurtMarked makes the server send the changed velocity to clients, and resetting
            // fallDistance spares the pulled creature fall damage.
            hooked.hurtMarked = true;
            hooked.fallDistance = 0;
            if (hooked.position().distanceTo(p.position()) <= GrappleMath.ARRIVED) return finish(p, line);
        } else {
            // Arrival is checked before any velocity is applied; this branch covers block hooks
            // and heavy or allied creatures.
            if (GrappleMath.arrived(body, anchor)) return finish(p, line);
            Vec3 v = GrappleMath.velocity(body, anchor, p.getDeltaMovement(), speed);
            p.setDeltaMovement(v);
            p.hurtMarked = true;
            p.fallDistance = 0;
        }
        // The tether beam is redrawn only on even ticks.
        if (now % 2 == 0) Fx.beam(level, CastOrigin.hand(p), anchor, 0xC9E8FF, 0.5F);
        return true;
    }

    /**
     * Always returns false so onTick removes the line. Only a caster being reeled gets the release
     * cap, for example speed 1.2 becomes 0.6; pulled creatures keep their motion.
     */
    private static boolean finish(ServerPlayer p, Line line) {
        if (!line.pullHooked()) {
            // Carry the last of the momentum, capped, so the release reads.
            p.setDeltaMovement(GrappleMath.release(p.getDeltaMovement(), 0.6));
            p.hurtMarked = true;
        }
        p.fallDistance = 0;
        p.serverLevel().playSound(null, p.getX(), p.getY(), p.getZ(), SoundEvents.CHAIN_BREAK,
                SoundSource.PLAYERS, 0.8F, 1.4F);
        return false;
    }

    @SubscribeEvent
    public static void onStopped(ServerStoppedEvent event) { clear(); }
}

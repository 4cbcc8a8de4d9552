/*
 * Holds living entities frozen and invulnerable until an absolute game-time deadline, keyed by
 * entity UUID. hold records the caster, dimension, deadline and the entity's own no-AI and
 * invulnerable flags, then forces both flags on; players instead get transient speed and jump
 * modifiers. The post-tick handler zeroes each held entity's velocity, releases entries whose
 * deadline has passed and drops entries whose entity is gone or dead without restoring anything.
 * Logout, leaving a level and server stopping remove the entry first and then release, so forced
 * flags are restored before the entity is saved or moved.
 */
package dev.zendera.quintessence.magic.stasis;

import dev.zendera.quintessence.api.FxKind;
import dev.zendera.quintessence.api.event.SpellCastEvent;
import dev.zendera.quintessence.core.Allies;
import dev.zendera.quintessence.core.Perf;
import dev.zendera.quintessence.core.QConfig;
import dev.zendera.quintessence.core.Quintessence;
import dev.zendera.quintessence.magic.hex.Hexes;
import dev.zendera.quintessence.magic.spells.Casting;
import dev.zendera.quintessence.magic.spells.SpellForms;
import dev.zendera.quintessence.network.Fx;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.EntityLeaveLevelEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * Stasis - hold a living target motionless and invulnerable until a game-time
 * deadline. A held entity cannot take damage, interact, attack or cast, and a
 * held player is freed on logout.
 */
public final class Stasis {
    /**
     * Entity types in this tag have their hold length scaled by STASIS_BOSS_FACTOR in hold.
     */
    private static final TagKey<EntityType<?>> RESIST = TagKey.create(Registries.ENTITY_TYPE,
            Quintessence.id("stasis_resist"));
    /**
     * These ids name the transient modifiers, so release can remove exactly the ones hold added.
     */
    private static final ResourceLocation SLOW = Quintessence.id("stasis_slow");
    private static final ResourceLocation NOJUMP = Quintessence.id("stasis_nojump");

    /**
     * The dimension lets find look the entity up again from the server, until is absolute game
     * time, and the two flags are the values release writes back.
     */
    private record Held(UUID caster, ResourceKey<Level> dimension, long until,
                        boolean wasNoAi, boolean wasInvulnerable) {
    }

    /**
     * One entry per entity UUID, so holding an entity again replaces its entry. It is only cleared
     * through clear, free, onLeave or the tick loop.
     */
    private static final Map<UUID, Held> HELD = new ConcurrentHashMap<>();
    // entities registered for tests; looked up before the level
    private static final Map<UUID, LivingEntity> FAKES = new HashMap<>();

    private Stasis() {
    }

    /**
     * find checks this map before any level, so a registered entity resolves even when no level
     * holds it; only clear empties it.
     */
    public static void registerForTests(LivingEntity e) {
        FAKES.put(e.getUUID(), e);
    }

    /**
     * Null-safe, so every cancel handler can pass its event entity straight in.
     */
    public static boolean held(Entity e) {
        return e != null && HELD.containsKey(e.getUUID());
    }

    public static int count() {
        return HELD.size();
    }

    /**
     * Drops entries without releasing them, so any entity still held keeps the forced flags; in
     * onStopped this runs after onStopping has already freed everything.
     */
    public static void clear() {
        HELD.clear();
        FAKES.clear();
    }

    /** Look-target within range; with no real target in sight it holds the caster. */
    public static LivingEntity target(ServerPlayer p) {
        // The ray starts at the eye and runs STASIS_RANGE blocks along the look direction.
        double range = QConfig.get(QConfig.STASIS_RANGE);
        Vec3 eye = p.getEyePosition();
        Vec3 end = eye.add(p.getLookAngle().scale(range));
        // The search box spans the ray inflated by one block, and the filter skips the caster and
        // dead or non-living entities.
        EntityHitResult hit = ProjectileUtil.getEntityHitResult(p.level(), p, eye, end,
                new AABB(eye, end).inflate(1.0), e -> e instanceof LivingEntity && e.isAlive() && e != p);
        if (hit != null && hit.getEntity() instanceof LivingEntity le) {
            // A spectator, or a player that Allies.friend rejects, yields null, which makes check
            // report NO_PLACE and cast do nothing; other players and all non-player entities can
            // be held.
            if (le instanceof ServerPlayer other && (other.isSpectator() || !Allies.friend(p, other))) return null;
            return le;
        }
        // With no hit the caster targets itself.
        return p;
    }

    /**
     * Checks run in order: disabled config reports UNKNOWN_FORM, a weighed caster reports HEXED,
     * then the same target ray cast uses decides NO_PLACE or NONE.
     */
    public static dev.zendera.quintessence.magic.spells.Casting.Failure check(SpellForms.Context c) {
        if (!QConfig.get(QConfig.STASIS_ENABLED)) return dev.zendera.quintessence.magic.spells.Casting.Failure.UNKNOWN_FORM;
        if (Hexes.weighed(c.caster())) return dev.zendera.quintessence.magic.spells.Casting.Failure.HEXED;
        return target(c.caster()) == null
                ? dev.zendera.quintessence.magic.spells.Casting.Failure.NO_PLACE
                : dev.zendera.quintessence.magic.spells.Casting.Failure.NONE;
    }

    public static void cast(SpellForms.Context c) {
        ServerPlayer p = c.caster();
        LivingEntity t = target(p);
        if (t == null) return;
        // Seconds become ticks at 20 per second, scaled by the runes' duration: 5 seconds with
        // duration 1.5 gives 150 ticks.
        long ticks = Math.round(QConfig.get(QConfig.STASIS_SECONDS) * 20L * c.spell().runes().duration());
        hold(p, t, ticks);
    }

    public static void hold(ServerPlayer caster, LivingEntity e, long ticks) {
        // With factor 0.25, 150 ticks becomes Math.round(37.5), which is 38.
        if (e.getType().is(RESIST)) ticks = Math.round(ticks * QConfig.get(QConfig.STASIS_BOSS_FACTOR));
        // At least one tick, so zero or negative lengths still set a deadline that the next tick
        // release reaches.
        long until = e.level().getGameTime() + Math.max(1L, ticks);
        Held old = HELD.get(e.getUUID());
        // A repeat hold replaces the caster and deadline even if the new deadline is sooner, but
        // keeps the first flags, because the entity's current flags are the forced ones.
        if (old != null) {
            // re-stasis remembers the TRUE original flags, never our own forcing
            HELD.put(e.getUUID(), new Held(caster.getUUID(), e.level().dimension(), until,
                    old.wasNoAi(), old.wasInvulnerable()));
            return;
        }
        // Captured before forcing, so release restores the values the entity had before any
        // stasis.
        boolean noAi = e instanceof Mob m && m.isNoAi();
        boolean invulnerable = e.isInvulnerable();
        HELD.put(e.getUUID(), new Held(caster.getUUID(), e.level().dimension(), until, noAi, invulnerable));
        if (e instanceof Mob mob) mob.setNoAi(true);
        e.setInvulnerable(true);
        // Players are not Mobs and have no AI flag to turn off, so their movement and jumping are
        // zeroed through attributes.
        if (e instanceof ServerPlayer sp) {
            modifier(sp, Attributes.MOVEMENT_SPEED, SLOW, true);
            modifier(sp, Attributes.JUMP_STRENGTH, NOJUMP, true);
        }
        // hurtMarked makes the server send the zeroed velocity to clients.
        e.setDeltaMovement(Vec3.ZERO);
        e.hurtMarked = true;
        if (e.level() instanceof ServerLevel level) {
            Fx.play(level, FxKind.RING, e.position().add(0, 0.1, 0), 0xB8E8FF, 1.6f);
            level.playSound(null, e.getX(), e.getY(), e.getZ(), SoundEvents.AMETHYST_CLUSTER_PLACE,
                    SoundSource.PLAYERS, 1.0f, 0.6f);
        }
    }

    /**
     * ADD_MULTIPLIED_TOTAL with -1 multiplies the final value by (1 - 1) = 0; addOrUpdate keyed by
     * id means repeated holds never stack.
     */
    private static void modifier(ServerPlayer p, Holder<Attribute> attribute, ResourceLocation id, boolean on) {
        AttributeInstance i = p.getAttribute(attribute);
        if (i == null) return;
        if (on) i.addOrUpdateTransientModifier(
                new AttributeModifier(id, -1.0, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
        else i.removeModifier(id);
    }

    /**
     * Does not touch HELD; every caller removes the entry first, so a release never runs twice for
     * one entry.
     */
    private static void release(LivingEntity e, Held h) {
        if (e instanceof Mob m) m.setNoAi(h.wasNoAi());
        e.setInvulnerable(h.wasInvulnerable());
        if (e instanceof ServerPlayer sp) {
            modifier(sp, Attributes.MOVEMENT_SPEED, SLOW, false);
            modifier(sp, Attributes.JUMP_STRENGTH, NOJUMP, false);
        }
        if (e.level() instanceof ServerLevel level) {
            Fx.play(level, FxKind.BURST, e.position().add(0, e.getBbHeight() / 2f, 0), 0xB8E8FF, 1.0f);
            level.playSound(null, e.getX(), e.getY(), e.getZ(), SoundEvents.AMETHYST_BLOCK_BREAK,
                    SoundSource.PLAYERS, 0.8f, 1.4f);
        }
    }

    /**
     * Returns null when the recorded dimension has no level or the entity is not loaded there or
     * not living.
     */
    private static LivingEntity find(MinecraftServer server, UUID id, ResourceKey<Level> dimension) {
        LivingEntity fake = FAKES.get(id);
        if (fake != null) return fake;
        ServerLevel level = server.getLevel(dimension);
        return level != null && level.getEntity(id) instanceof LivingEntity le ? le : null;
    }

    /**
     * The entry is removed even when the entity cannot be found, in which case its flags are not
     * restored.
     */
    public static void free(MinecraftServer server, UUID id) {
        Held h = HELD.remove(id);
        if (h == null) return;
        LivingEntity e = find(server, id, h.dimension());
        if (e != null) release(e, h);
    }

    private static final int PERF_ONTICK = dev.zendera.quintessence.core.Perf.section("Stasis.onTick");

    @SubscribeEvent
    public static void onTick(ServerTickEvent.Post event) {
        long perfStart = Perf.start();
        try {
            // The early return still passes through finally, so the perf section is stopped on
            // every tick.
            if (HELD.isEmpty()) return;
            MinecraftServer server = event.getServer();
            // The ConcurrentHashMap iterator supports remove, so expired and missing entries are
            // dropped during the walk.
            Iterator<Map.Entry<UUID, Held>> it = HELD.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<UUID, Held> entry = it.next();
                Held h = entry.getValue();
                LivingEntity e = find(server, entry.getKey(), h.dimension());
                if (e == null || !e.isAlive()) {
                    it.remove(); // entity gone or dead; drop without releasing
                    continue;
                }
                // The deadline is compared against the entity's own level time, the same clock
                // hold used to set it.
                if (e.level().getGameTime() >= h.until()) {
                    it.remove();
                    release(e, h);
                    continue;
                }
                // Velocity is zeroed every tick because held players keep no AI flag and mobs can
                // still be moved by physics.
                e.setDeltaMovement(Vec3.ZERO);
                if (e instanceof ServerPlayer) e.hurtMarked = true; // push the zero velocity to the player's client
                // Every fourth tick of the entity's own tickCount, one particle spawns at a random
                // spot across 1.4 times the width and the full height.
                if (e.level() instanceof ServerLevel level && e.tickCount % 4 == 0) {
                    level.sendParticles(ParticleTypes.END_ROD,
                            e.getX() + (level.random.nextDouble() - 0.5) * e.getBbWidth() * 1.4,
                            e.getY() + level.random.nextDouble() * e.getBbHeight(),
                            e.getZ() + (level.random.nextDouble() - 0.5) * e.getBbWidth() * 1.4,
                            1, 0, 0.02, 0, 0);
                }
            }
        } finally {
            dev.zendera.quintessence.core.Perf.stop(PERF_ONTICK, perfStart);
        }
    }

    @SubscribeEvent
    public static void onDamage(LivingIncomingDamageEvent event) {
        // Cancels damage outright, alongside the invulnerable flag hold sets.
        if (held(event.getEntity())) event.setCanceled(true);
    }

    @SubscribeEvent
    public static void onUse(PlayerInteractEvent.RightClickItem event) {
        if (held(event.getEntity())) event.setCanceled(true);
    }

    @SubscribeEvent
    public static void onUseBlock(PlayerInteractEvent.RightClickBlock event) {
        if (held(event.getEntity())) event.setCanceled(true);
    }

    @SubscribeEvent
    public static void onBreak(PlayerInteractEvent.LeftClickBlock event) {
        if (held(event.getEntity())) event.setCanceled(true);
    }

    @SubscribeEvent
    public static void onInteract(PlayerInteractEvent.EntityInteract event) {
        if (held(event.getEntity())) event.setCanceled(true);
    }

    @SubscribeEvent
    public static void onAttack(AttackEntityEvent event) {
        if (held(event.getEntity())) event.setCanceled(true);
    }

    @SubscribeEvent
    public static void onCast(SpellCastEvent.Pre event) {
        if (held(event.caster())) event.setCanceled(true);
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        // Freed on logout so the player's forced invulnerability is restored before it is saved.
        if (event.getEntity() instanceof ServerPlayer p) free(p.getServer(), p.getUUID());
    }

    /**
     * Only server levels are handled, matching where hold's entries are resolved.
     */
    @SubscribeEvent
    public static void onLeave(EntityLeaveLevelEvent event) {
        // Restores the flags before an unloading entity is saved or a player changes dimension.
        if (event.getLevel() instanceof ServerLevel && event.getEntity() instanceof LivingEntity e) {
            Held h = HELD.remove(e.getUUID());
            if (h != null) release(e, h);
        }
    }

    /**
     * Iterating the key set while free removes from the map is allowed by ConcurrentHashMap.
     */
    @SubscribeEvent
    public static void onStopping(ServerStoppingEvent event) {
        // Releases every held entity before the worlds are saved.
        for (UUID id : HELD.keySet()) free(event.getServer(), id);
    }

    @SubscribeEvent
    public static void onStopped(ServerStoppedEvent event) {
        // Runs after stopping, so both maps start empty if a server starts again in the same
        // process.
        clear();
    }
}

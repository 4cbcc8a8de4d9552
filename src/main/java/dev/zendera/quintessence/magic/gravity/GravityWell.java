/*
 * Lifts hostile or neutral living entities and dropped items inside a vertical cylinder above a
 * point the caster aims at, holding each near a height above where it was first caught. cast
 * ray-traces to the centre and open stores one Well per owner and plays the opening effects. Each
 * server tick onTick resolves the well's level and owner (live player first, then FAKES), removes
 * expired or orphaned wells with a shockwave, and calls lift for the rest. Each well keeps a
 * per-entity floor map so that target heights stay fixed while it lasts. Wells also end through
 * close, owner logout and server stop.
 */
package dev.zendera.quintessence.magic.gravity;

import dev.zendera.quintessence.api.FxKind;
import dev.zendera.quintessence.core.Allies;
import dev.zendera.quintessence.core.Perf;
import dev.zendera.quintessence.core.QConfig;
import dev.zendera.quintessence.core.Quintessence;
import dev.zendera.quintessence.magic.hex.Hexes;
import dev.zendera.quintessence.magic.pocket.Pockets;
import dev.zendera.quintessence.magic.spells.Casting;
import dev.zendera.quintessence.magic.spells.SpellForms;
import dev.zendera.quintessence.network.Fx;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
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
import net.minecraft.world.entity.animal.FlyingAnimal;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * Gravity Well: raises entities over a central point instead of pulling them in.
 * It cannot be cast inside pockets.
 */
public final class GravityWell {
    /** Heavy creatures are hard to lift; they rise a fifth of the way. */
    private static final TagKey<EntityType<?>> RESIST = TagKey.create(Registries.ENTITY_TYPE,
            Quintessence.id("black_hole_resist"));

    /**
     * floor maps each caught entity's UUID to the Y it had on its first tick in the well; until is
     * the expiry game time.
     */
    private record Well(UUID owner, ResourceKey<Level> dimension, Vec3 center,
                        double radius, long until, Map<UUID, Double> floor) {}

    /**
     * Keyed by owner UUID, so recasting replaces the old well and discards its floor heights.
     */
    private static final Map<UUID, Well> WELLS = new HashMap<>();
    private static final Map<UUID, ServerPlayer> FAKES = new HashMap<>();

    private GravityWell() {}

    public static void registerForTests(ServerPlayer p) { FAKES.put(p.getUUID(), p); }

    public static void clear() {
        WELLS.clear();
        FAKES.clear();
    }

    /**
     * Removes the well silently, without the shockwave onTick plays on expiry.
     */
    public static void close(UUID owner) { WELLS.remove(owner); }

    public static int count() { return WELLS.size(); }

    /**
     * Unlike the grapple there is no target check; only pocket levels refuse the cast.
     */
    public static Casting.Failure check(SpellForms.Context c) {
        if (!QConfig.get(QConfig.GRAVITY_ENABLED)) return Casting.Failure.UNKNOWN_FORM;
        if (Hexes.weighed(c.caster())) return Casting.Failure.HEXED;
        return Pockets.isPocket(c.level()) ? Casting.Failure.NO_PLACE : Casting.Failure.NONE;
    }

    public static void cast(SpellForms.Context c) {
        ServerPlayer p = c.caster();
        // A range or radius of zero or less falls back to 24 and 6 blocks.
        double range = c.spell().range() > 0 ? c.spell().range() : 24.0D;
        Vec3 eye = p.getEyePosition();
        Vec3 end = eye.add(p.getLookAngle().scale(range));
        BlockHitResult hit = p.level().clip(
                new ClipContext(eye, end, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, p));
        // A trace that hits nothing puts the centre in mid-air at full range.
        Vec3 at = hit.getType() == HitResult.Type.MISS ? end : hit.getLocation();
        double radius = c.spell().radius() > 0 ? c.spell().radius() : 6.0D;
        long ticks = Math.round(QConfig.get(QConfig.GRAVITY_SECONDS) * 20L * c.spell().runes().duration());
        open(p, at, radius, ticks);
    }

    public static void open(ServerPlayer p, Vec3 center, double radius, long ticks) {
        // There is no minimum duration, so with zero ticks the well is removed on its first tick.
        WELLS.put(p.getUUID(), new Well(p.getUUID(), p.level().dimension(), center, radius,
                p.level().getGameTime() + ticks, new HashMap<>()));
        if (p.level() instanceof ServerLevel level) {
            Fx.play(level, FxKind.VORTEX, center, 0x9A7CFF, (float) radius * 0.6F);
            Fx.play(level, FxKind.RING, center.add(0, 0.1, 0), 0x9A7CFF, (float) radius * 0.7F);
            level.playSound(null, center.x, center.y, center.z, SoundEvents.BEACON_ACTIVATE,
                    SoundSource.PLAYERS, 1.2F, 0.5F);
        }
    }

    private static final int PERF_ONTICK = Perf.section("GravityWell.onTick");

    @SubscribeEvent
    public static void onTick(ServerTickEvent.Post event) {
        long perfStart = Perf.start();
        try {
        if (WELLS.isEmpty()) return;
        MinecraftServer server = event.getServer();
        Iterator<Well> it = WELLS.values().iterator();
        while (it.hasNext()) {
            Well w = it.next();
            ServerLevel level = server.getLevel(w.dimension());
            ServerPlayer owner = server.getPlayerList().getPlayer(w.owner());
            // The live player list is checked before test players, the reverse of the grapple's
            // lookup order.
            if (owner == null) owner = FAKES.get(w.owner());
            // A well is removed when its level is unloaded, its owner is absent, or its time is
            // up.
            if (level == null || owner == null || level.getGameTime() >= w.until()) {
                it.remove();
                if (level != null) {
                    Fx.play(level, FxKind.SHOCKWAVE, w.center(), 0x9A7CFF, (float) w.radius() * 0.5F);
                }
                continue;
            }
            lift(level, w, owner);
        }
        } finally { Perf.stop(PERF_ONTICK, perfStart); }
    }

    private static void lift(ServerLevel level, Well w, ServerPlayer owner) {
        double lift = QConfig.get(QConfig.GRAVITY_LIFT);
        // The box reaches the radius horizontally and radius + lift + 2 above and below the
        // centre, for example radius 6 and lift 4 give ±6 across and ±12 vertically.
        AABB box = new AABB(w.center(), w.center())
                .inflate(w.radius(), w.radius() + lift + 2, w.radius());
        for (Entity e : level.getEntities((Entity) null, box,
                x -> x.isAlive() && x != owner && (x instanceof LivingEntity || x instanceof ItemEntity))) {
            double dx = e.getX() - w.center().x, dz = e.getZ() - w.center().z;
            // Squared horizontal distance cuts the box down to a cylinder, dropping its corners
            // without a square root.
            if (dx * dx + dz * dz > w.radius() * w.radius()) continue;
            if (e instanceof LivingEntity le) {
                // The owner is already excluded by the filter; allies and creative or spectator
                // players are skipped here.
                if (Allies.friend(owner, le)) continue;
                if (le instanceof ServerPlayer sp && (sp.isCreative() || sp.isSpectator())) continue;
            }
            // Flying animals and entities without gravity get 0.3 of the lift; all others get the
            // full lift.
            double factor = e instanceof LivingEntity le && le.getType().is(RESIST) ? 0.2D
                    : e instanceof FlyingAnimal || e.isNoGravity() ? 0.3D : 1.0D;
            // The floor is stored once per entity and never updated, so an entity that leaves and
            // re-enters the cylinder aims for its original height.
            double floor = w.floor().computeIfAbsent(e.getUUID(), id -> e.getY());
            double top = floor + lift * factor;
            double dy = top - e.getY();
            Vec3 v = e.getDeltaMovement();
            // Vertical speed is dy × 0.12 clamped to between −0.1 and 0.28. With floor 64, lift 4
            // and an entity at 64, dy = 4 gives 0.48, capped to 0.28; at 67.5, dy = 0.5 gives
            // 0.06; above the top it sinks no faster than 0.1.
            double vy = Math.max(-0.1D, Math.min(0.28D, dy * 0.12D));
            // Horizontal motion is damped by 0.7 every tick, so caught entities drift to a stop.
            e.setDeltaMovement(v.x * 0.7D, vy, v.z * 0.7D);
            e.fallDistance = 0;
            e.hurtMarked = true;
            // Particles are sent only every fifth game tick.
            if (level.getGameTime() % 5L == 0L) {
                level.sendParticles(ParticleTypes.REVERSE_PORTAL, e.getX(), e.getY() + 0.2D,
                        e.getZ(), 2, 0.2D, 0.1D, 0.2D, 0.02D);
            }
        }
    }

    /** Logging out ends the owner's well. */
    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        // Logging out removes the well without the expiry shockwave.
        WELLS.remove(event.getEntity().getUUID());
    }

    /**
     * Clears wells and test players so neither outlives the server.
     */
    @SubscribeEvent
    public static void onStopped(ServerStoppedEvent event) { clear(); }
}

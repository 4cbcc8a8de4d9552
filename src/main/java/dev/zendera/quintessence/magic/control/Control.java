package dev.zendera.quintessence.magic.control;

import dev.zendera.quintessence.core.Perf;
import dev.zendera.quintessence.core.QConfig;
import dev.zendera.quintessence.magic.ManaPool;
import dev.zendera.quintessence.network.ControlPayload;
import dev.zendera.quintessence.registry.QAttachments;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.FlyingMob;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.OwnableEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.FlyingMoveControl;
import net.minecraft.world.entity.animal.FlyingAnimal;
import net.minecraft.world.entity.animal.WaterAnimal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.common.util.FakePlayer;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/// Controlling mobs: a player rides a mob, steers it with their own movement
/// input and strikes with it by swinging.
///
/// The mob's AI is switched off while controlled and its previous no-AI and
/// no-gravity flags are remembered in its persistent data, so they can be
/// restored when control ends or when the mob is loaded again. Control drains
/// mana every tick, scaled by the mob's power. Live state is kept in memory only.
public final class Control {
    private Control() {}

    public enum Source { SADDLE, POSSESSION }

    public enum Reason { KEY, DISMOUNT, MOB_DIED, PLAYER_DIED, LOGOUT, DIMENSION, NO_MANA, MOB_GONE, DISABLED }

    /// Result of a control attempt.
    public enum Refusal { NONE, OFF, NOT_MOB, TOO_STRONG, TAKEN, OWNED, BUSY, NO_MANA }

    /**
     * These keys live in the mob's persistent data and survive a save, so onJoin can undo control
     * of a mob saved while controlled.
     */
    private static final String TAG = "quintessence_controlled";

    private static final String TAG_NOAI = "quintessence_prev_noai";
    private static final String TAG_NOGRAVITY = "quintessence_prev_nogravity";

    public static final class Controlled {
        final UUID controller; // the controlling player's UUID, the key in ACTIVE
        final ServerPlayer player;
        final Mob mob;
        final Source source;
        /// Game time at which control started.
        final long started;
        final boolean wasNoAi;
        final boolean wasNoGravity;
        boolean wasSwinging;
        boolean warned;
        int attackCooldown;

        /**
         * The flags are captured here, before start sets no-AI, so they hold the mob's own prior
         * state.
         */
        Controlled(ServerPlayer player, Mob mob, Source source, long started) {
            this.controller = player.getUUID();
            this.player = player;
            this.mob = mob;
            this.source = source;
            this.started = started;
            this.wasNoAi = mob.isNoAi();
            this.wasNoGravity = mob.isNoGravity();
        }

        public Mob mob() { return mob; }
        public Source source() { return source; }
    }

    /// A mob left inert after its controller ran out of mana, carrying the
    /// flags it had before control, until `until` passes and [#restore] gives
    /// them back.
    private record Stun(Mob mob, long until, boolean wasNoAi, boolean wasNoGravity) {}

    /// Active controls keyed by the controlling player's UUID.
    private static final Map<UUID, Controlled> ACTIVE = new HashMap<>();
    /// The other direction: mob UUID -> the player controlling it.
    private static final Map<UUID, UUID> BY_MOB = new HashMap<>();

    /// Stunned mobs, swept each tick.
    private static final List<Stun> STUNS = new ArrayList<>();

    public static boolean active(UUID controller) { return ACTIVE.containsKey(controller); }

    public static Controlled of(UUID controller) { return ACTIVE.get(controller); }

    public static boolean isControlled(Mob mob) { return BY_MOB.containsKey(mob.getUUID()); }

    /// Active controls plus mobs still stunned.
    public static int count() { return ACTIVE.size() + STUNS.size(); }

    /// The mob's strength from its max health, attack damage and armor.
    public static double power(Mob mob) {
        // A mob without an attack attribute counts as having 0 attack.
        double attack = mob.getAttributes().hasAttribute(Attributes.ATTACK_DAMAGE)
                ? mob.getAttributeValue(Attributes.ATTACK_DAMAGE) : 0.0D;
        return ControlCost.power(mob.getMaxHealth(), attack, mob.getArmorValue());
    }

    public static double costPerSecond(Mob mob) {
        // This is a per-second rate; tick divides it by 20 for each tick.
        return ControlCost.perSecond(power(mob), QConfig.get(QConfig.CONTROL_BASE), QConfig.get(QConfig.CONTROL_SLOPE));
    }

    /// Tamed pets and thralls that belong to someone else cannot be taken.
    private static boolean ownedByOther(Mob mob, UUID player) {
        // An ownable mob with no owner is free to take.
        if (mob instanceof OwnableEntity o && o.getOwnerUUID() != null && !o.getOwnerUUID().equals(player)) return true;
        return mob.hasData(QAttachments.THRALL)
                && !mob.getData(QAttachments.THRALL).owner().equals(player);
    }

    /// Whether `player` may take control of `target` now. With `bossSaddle`
    /// the power threshold is skipped.
    public static Refusal check(ServerPlayer player, Entity target, boolean bossSaddle) {
        if (!QConfig.get(QConfig.CONTROL_ENABLED)) return Refusal.OFF;
        if (!(target instanceof Mob mob) || !mob.isAlive()) return Refusal.NOT_MOB;
        if (isControlled(mob)) return Refusal.TAKEN;
        // A stunned mob stays taken until its stun ends.
        if (STUNS.stream().anyMatch(s -> s.mob() == mob)) return Refusal.TAKEN;
        // A player holds at most one control. A riding player, or a mob that carries or rides
        // something, is refused.
        if (ACTIVE.containsKey(player.getUUID()) || player.isPassenger()
                || mob.isVehicle() || mob.isPassenger()) return Refusal.BUSY;
        if (ownedByOther(mob, player.getUUID())) return Refusal.OWNED;

        // The boss saddle skips only the power threshold; every earlier refusal still applies.
        boolean attuned = bossSaddle;
        if (!attuned && !ControlCost.allowed(power(mob), QConfig.get(QConfig.CONTROL_THRESHOLD)))
            return Refusal.TOO_STRONG;
        // Creative players skip the mana check. Any positive mana is enough to start, and the
        // drain comes per tick.
        if (!player.getAbilities().instabuild && QAttachments.mana(player).mana() <= 0.0f)
            return Refusal.NO_MANA;
        return Refusal.NONE;
    }

    public static Refusal start(ServerPlayer player, Mob mob, Source source, boolean bossSaddle) {
        Refusal refusal = check(player, mob, bossSaddle);
        if (refusal != Refusal.NONE) return refusal;

        Controlled c = new Controlled(player, mob, source, player.serverLevel().getGameTime());
        // The tags are written before no-AI is switched on, so a save from here on has the prior
        // flags.
        mob.getPersistentData().putBoolean(TAG, true);
        mob.getPersistentData().putBoolean(TAG_NOAI, c.wasNoAi);
        mob.getPersistentData().putBoolean(TAG_NOGRAVITY, c.wasNoGravity);

        // Switch the mob's own will off: it is moved only by drive().
        mob.setNoAi(true);
        mob.setTarget(null);
        mob.getNavigation().stop();

        // Fake players control without riding.
        boolean sneaky = player instanceof FakePlayer;
        // Fake players are never mounted, and tick exempts them from the dismount check to match.
        if (!sneaky) {
            if (!player.startRiding(mob, true)) {
                // Nothing is registered yet, so a failed mount only needs the flags and tags
                // undone.
                restore(mob, c.wasNoAi, c.wasNoGravity);
                return Refusal.BUSY;
            }
        }
        // ACTIVE and BY_MOB are always updated together; this happens only after mounting
        // succeeded.
        ACTIVE.put(player.getUUID(), c);
        BY_MOB.put(mob.getUUID(), player.getUUID());
        PacketDistributor.sendToPlayer(player, new ControlPayload(true, false));
        return Refusal.NONE;
    }

    public static void end(UUID controller, Reason reason) {
        // The entry is removed first, so a second end for the same controller (for example the
        // death event and then tick) does nothing.
        Controlled c = ACTIVE.remove(controller);
        if (c == null) return;
        BY_MOB.remove(c.mob.getUUID());

        // A disconnected player gets no packet or message but is still dismounted.
        ServerPlayer player = c.player.hasDisconnected() ? null : c.player;
        if (c.player.getVehicle() == c.mob) c.player.stopRiding();

        // Running out of mana leaves the mob stunned for a configured time;
        // any other end, or a zero stun time, restores it at once.
        if (reason == Reason.NO_MANA && QConfig.get(QConfig.CONTROL_STUN_SECONDS) > 0 && c.mob.isAlive()) {
            // Seconds are turned into ticks past the current game time; 3 s gives 60 ticks. The
            // mob stays without AI and keeps its tags until the sweep restores it.
            STUNS.add(new Stun(c.mob, c.mob.level().getGameTime()
                    + QConfig.get(QConfig.CONTROL_STUN_SECONDS) * 20L, c.wasNoAi, c.wasNoGravity));
        } else {
            restore(c.mob, c.wasNoAi, c.wasNoGravity);
        }

        if (player != null) {
            PacketDistributor.sendToPlayer(player, new ControlPayload(false, false));
            // Logout and death show no message. The key comes from the reason name, so NO_MANA
            // reads "quintessence.control.end.no_mana".
            if (reason != Reason.LOGOUT && reason != Reason.PLAYER_DIED) {
                player.displayClientMessage(Component.translatable(
                        "quintessence.control.end." + reason.name().toLowerCase(Locale.ROOT)), true);
            }
        }
    }

    /// Gives a mob back its former flags and drops the control tags.
    private static void restore(Mob mob, boolean wasNoAi, boolean wasNoGravity) {
        mob.setNoAi(wasNoAi);
        mob.setNoGravity(wasNoGravity);
        // Dropping the tags stops onJoin from restoring the mob a second time.
        mob.getPersistentData().remove(TAG);
        mob.getPersistentData().remove(TAG_NOAI);
        mob.getPersistentData().remove(TAG_NOGRAVITY);
    }

    private static final int PERF_ONTICK = Perf.section("Control.onTick");

    @SubscribeEvent
    public static void onTick(ServerTickEvent.Pre event) {
        long perfStart = Perf.start();
        try {
            tickAll();
        } finally {
            Perf.stop(PERF_ONTICK, perfStart);
        }
    }

    /// Ticks every active control, then releases stunned mobs whose stun is
    /// over or that died or were removed.
    public static void tickAll() {
        if (ACTIVE.isEmpty() && STUNS.isEmpty()) return;
        // This iterates over a copy because tick may call end, which removes from ACTIVE.
        for (Controlled c : new ArrayList<>(ACTIVE.values())) tick(c);
        STUNS.removeIf(s -> {
            // A stun also ends early on death or removal. A removed mob is dropped without a
            // restore.
            if (s.mob().isRemoved() || !s.mob().isAlive() || s.mob().level().getGameTime() >= s.until()) {
                if (!s.mob().isRemoved()) restore(s.mob(), s.wasNoAi(), s.wasNoGravity());
                return true;
            }
            return false;
        });
    }

    private static void tick(Controlled c) {
        ServerPlayer player = c.player;

        // Checks run in this order, and the first match decides the reason reported.
        if (!QConfig.get(QConfig.CONTROL_ENABLED)) { end(c.controller, Reason.DISABLED); return; }
        if (player.isRemoved() || player.hasDisconnected()) { end(c.controller, Reason.LOGOUT); return; }
        if (c.mob.isRemoved() || !c.mob.isAlive()) {
            // A mob removed without being destroyed (e.g. unloaded) is gone, not dead.
            end(c.controller, c.mob.isRemoved() && c.mob.getRemovalReason() != null
                    && !c.mob.getRemovalReason().shouldDestroy() ? Reason.MOB_GONE : Reason.MOB_DIED);
            return;
        }
        if (!player.isAlive()) { end(c.controller, Reason.PLAYER_DIED); return; }
        if (player.level() != c.mob.level()) { end(c.controller, Reason.DIMENSION); return; }
        if (player.getVehicle() != c.mob && !(player instanceof FakePlayer)) {
            end(c.controller, Reason.DISMOUNT); return;
        }

        drive(c.mob, player);
        attack(c, player);

        // Particles are sent every 5 ticks, which is four times a second.
        if (c.mob.tickCount % 5 == 0 && c.mob.level() instanceof ServerLevel sl) {
            sl.sendParticles(ParticleTypes.ENCHANT, c.mob.getX(), c.mob.getY() + c.mob.getBbHeight() * 0.75,
                    c.mob.getZ(), 2, c.mob.getBbWidth() * 0.45, 0.15, c.mob.getBbWidth() * 0.45, 0.4);
        }

        if (player.getAbilities().instabuild) return; // creative: no drain
        ManaPool pool = QAttachments.mana(player);
        // A cost of 10 mana per second is 0.5 per tick.
        float perTick = (float) (costPerSecond(c.mob) / 20.0);
        if (!pool.spend(perTick)) {
            pool.set(0.0f); // drained: empty the pool
            end(c.controller, Reason.NO_MANA);
            return;
        }
        // Edge-trigger the low-mana warning so the client effect toggles cleanly.
        boolean warn = ControlCost.warn(pool.mana(), pool.max(), QConfig.get(QConfig.CONTROL_WARN));
        // The packet is sent only when the warning state flips, not every tick.
        if (warn != c.warned) {
            c.warned = warn;
            PacketDistributor.sendToPlayer(player, new ControlPayload(true, warn));
        }
    }

    /// Whether this mob is steered in three dimensions: flying animals and
    /// mobs, mobs with a flying move control, and water animals while in water.
    static boolean flies(Mob mob) {
        // Water animals steer in three dimensions only while in water; out of water they walk.
        return mob instanceof FlyingAnimal
                || mob instanceof FlyingMob
                || mob.getMoveControl() instanceof FlyingMoveControl
                || (mob instanceof WaterAnimal && mob.isInWater());
    }

    /// Steers the mob from the player's facing and movement input:
    /// - forward/back: along the player's yaw (or full look direction when flying)
    /// - strafe: sideways to the yaw
    /// - jump: upward push on ground or in water
    /// The mob turns to match the player.
    private static void drive(Mob mob, ServerPlayer player) {
        float yaw = player.getYRot();
        mob.setYRot(yaw);
        // The previous yaw is set too, so the mob snaps to the player's heading instead of turning
        // across ticks.
        mob.yRotO = yaw;
        mob.setYHeadRot(yaw);
        mob.yBodyRot = yaw;
        // Pitch is halved, so the mob tilts less than the player looks.
        mob.setXRot(player.getXRot() * 0.5f);

        double speed = mob.getAttributes().hasAttribute(Attributes.MOVEMENT_SPEED)
                ? mob.getAttributeValue(Attributes.MOVEMENT_SPEED) : 0.1;
        // Movement input is clamped to the range -1 to 1.
        double forward = Math.max(-1.0F, Math.min(1.0F, player.zza));
        double strafe = Math.max(-1.0F, Math.min(1.0F, player.xxa));
        double rad = Math.toRadians(yaw);
        Vec3 ahead = new Vec3(-Math.sin(rad), 0, Math.cos(rad));   // horizontal unit
        // This is perpendicular to ahead; positive strafe input moves along it.
        Vec3 left = new Vec3(Math.cos(rad), 0, Math.sin(rad));
        Vec3 dm = mob.getDeltaMovement();

        if (flies(mob)) {
            // Flyers follow the full look vector, so pitch climbs and dives;
            // velocity eases toward the wanted one for smooth turns.
            Vec3 look = player.getLookAngle();
            Vec3 want = look.scale(forward).add(left.scale(strafe));
            // Flyer speed is clamped to the range 0.1 to 0.4.
            double base = Math.max(0.1, Math.min(0.4, speed));
            // Each tick covers 30% of the gap between the current velocity and the wanted one.
            Vec3 next = dm.lerp(want.scale(base), 0.3);
            mob.setDeltaMovement(next);
            mob.move(MoverType.SELF, next);
            return;
        }

        // Walkers: horizontal intent from the player's yaw, vertical from
        // water, ground contact, jump input and gravity.
        Vec3 walk = ahead.scale(forward).add(left.scale(strafe));
        // Diagonal input has length about 1.41 before this, so normalizing stops it from moving
        // faster than straight input.
        if (walk.lengthSqr() > 1.0) walk = walk.normalize();
        // A floor of 0.05 keeps very slow mobs moving.
        walk = walk.scale(Math.max(0.05, speed));
        boolean jump = player.jumping;
        double dy;
        if (mob.isInWater()) {
            // Slow, capped sinking; jump swims up.
            dy = jump ? 0.12 : Math.max(dm.y * 0.8 - 0.01, -0.08);
        } else if (mob.onGround()) {
            // -0.0784 is one tick of the falling formula below from rest: (0 - 0.08) * 0.98.
            dy = jump ? 0.42 : -0.0784;
        } else {
            // Falling: apply gravity and drag.
            dy = (dm.y - 0.08) * 0.98;
        }
        Vec3 step = new Vec3(walk.x, dy, walk.z);
        mob.setDeltaMovement(step);
        // Collision-aware move: walls and ledges still stop the mob.
        mob.move(MoverType.SELF, step);
    }

    /// On a fresh swing of the player's arm, the mob swings and strikes the
    /// nearest valid target in reach in front of the player's view.
    /// Cooldown-gated.
    private static void attack(Controlled c, ServerPlayer player) {
        boolean swinging = player.swinging;
        boolean fresh = swinging && !c.wasSwinging; // edge-detect one press
        c.wasSwinging = swinging;
        // The cooldown counts down every tick, whether or not the player swings.
        if (c.attackCooldown > 0) c.attackCooldown--;
        if (!fresh || c.attackCooldown > 0) return;

        Mob mob = c.mob;
        // Reach is half the mob's width plus 2 blocks.
        double reach = mob.getBbWidth() * 0.5 + 2.0;
        Vec3 from = mob.position().add(0, mob.getBbHeight() * 0.5, 0);
        Vec3 look = player.getLookAngle();

        LivingEntity best = null;
        double bestDist = Double.MAX_VALUE;
        for (LivingEntity e : mob.level().getEntitiesOfClass(LivingEntity.class,
                mob.getBoundingBox().inflate(reach + 1.0),
                x -> x != mob && x != player && x.isAlive())) {
            // Players are skipped when in creative or spectator mode, or when PvP is off.
            if (e instanceof Player p && (p.isCreative() || p.isSpectator() || !mob.getServer().isPvpAllowed())) continue;
            // Never strike the player's own pets or thralls.
            if (e instanceof OwnableEntity o && player.getUUID().equals(o.getOwnerUUID())) continue;
            if (e.hasData(QAttachments.THRALL)
                    && e.getData(QAttachments.THRALL).owner().equals(player.getUUID())) continue;
            Vec3 to = e.position().add(0, e.getBbHeight() * 0.5, 0).subtract(from);
            double dist = to.length() - mob.getBbWidth() * 0.5 - e.getBbWidth() * 0.5; // reach to the hull, not the centre
            if (dist > reach) continue;
            if (to.normalize().dot(look) < 0.5) continue; // within ~60 degrees of the look direction
            if (dist < bestDist) { bestDist = dist; best = e; }
        }

        // The cooldown starts even on a miss, so empty swings must wait too.
        c.attackCooldown = 10; // 0.5s at 20tps
        mob.swing(InteractionHand.MAIN_HAND);
        if (best == null) return;

        // A mob with no attack attribute deals a flat 1 damage instead.
        if (mob.getAttributes().hasAttribute(Attributes.ATTACK_DAMAGE)) {
            mob.doHurtTarget(best);
        } else {
            best.hurt(mob.damageSources().mobAttack(mob), 1.0f);
        }
    }

    // --- lifecycle hooks ---

    @SubscribeEvent
    public static void onDeath(LivingDeathEvent event) {
        LivingEntity dead = event.getEntity();
        if (dead instanceof ServerPlayer p) {
            end(p.getUUID(), Reason.PLAYER_DIED);
        } else if (dead instanceof Mob mob && BY_MOB.containsKey(mob.getUUID())) {
            // BY_MOB gives the controller to end.
            end(BY_MOB.get(mob.getUUID()), Reason.MOB_DIED);
        }
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        // end does nothing for a player without an active control.
        end(event.getEntity().getUUID(), Reason.LOGOUT);
    }

    @SubscribeEvent
    public static void onDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        end(event.getEntity().getUUID(), Reason.DIMENSION);
    }

    /// A mob saved while controlled still carries the control tags. When it
    /// joins a level again and is neither controlled nor stunned, its former
    /// flags are restored.
    @SubscribeEvent
    public static void onJoin(EntityJoinLevelEvent event) {
        // Only the server side tracks control.
        if (event.getLevel().isClientSide()) return;
        if (!(event.getEntity() instanceof Mob mob)) return;
        if (!mob.getPersistentData().getBoolean(TAG)) return;
        // A mob that is in use keeps its tags; restoring it now would switch its AI back on
        // mid-control.
        if (BY_MOB.containsKey(mob.getUUID())
                || STUNS.stream().anyMatch(s -> s.mob() == mob)) return;
        restore(mob, mob.getPersistentData().getBoolean(TAG_NOAI),
                mob.getPersistentData().getBoolean(TAG_NOGRAVITY));
    }

    @SubscribeEvent
    public static void onStopping(ServerStoppingEvent event) {
        // This iterates over a copy because end removes from ACTIVE. The LOGOUT reason creates no
        // stun and sends no message.
        for (UUID id : new ArrayList<>(ACTIVE.keySet())) end(id, Reason.LOGOUT);
        // Restore stunned mobs so none is saved inert.
        for (Stun s : STUNS) if (!s.mob().isRemoved()) restore(s.mob(), s.wasNoAi(), s.wasNoGravity());
        STUNS.clear();
    }
}

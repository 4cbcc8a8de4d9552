package dev.zendera.quintessence.magic.necro;

import dev.zendera.quintessence.core.Allies;
import dev.zendera.quintessence.core.QConfig;
import dev.zendera.quintessence.magic.progress.Progression;
import dev.zendera.quintessence.magic.taming.Taming;
import dev.zendera.quintessence.registry.QAttachments;
import dev.zendera.quintessence.registry.QItems;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.OwnableEntity;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.living.LivingChangeTargetEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.MobDespawnEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * Necromancy events: taking souls, protecting and ticking thralls.
 *
 * <p>A kill by a player carrying a Soul Lantern within range takes the victim's soul, as does the
 * death of a mob whose soul mark is still fresh. Spawner mobs keep their soul on a coin flip, a mob's
 * soul is taken at most once, and thralls, owned and tamable mobs yield none.
 */
public final class NecroEvents {
    /** UUID of the marking player and the game time until which the mark holds. */
    public static final String MARK = "quintessence_soul_mark";
    /**
     * An absolute game time, not a duration. The mark still holds on that exact tick, because
     * expiry is tested with a strict greater-than.
     */
    public static final String MARK_UNTIL = "quintessence_soul_mark_until";
    public static final String SPAWNER = "quintessence_spawner";
    /** Set once a mob's soul has been taken. */
    public static final String TAKEN = "quintessence_soul_taken";
    /** How close the lantern must be to the kill. */
    public static final double LANTERN_RANGE = 12.0;

    private NecroEvents() { }

    /** A thrall counts as an ally of its owner. */
    public static void init() {
        // Any mob whose thrall owner is the caster counts as a friend of the caster. Friendship
        // checks elsewhere, such as in onDamage, rely on this.
        Allies.register((caster, other) -> Thralls.ownerOf(other)
                .filter(caster.getUUID()::equals).isPresent());
    }

    /** Marks a mob for {@code ticks}: if it dies meanwhile, the marking player may take its soul. */
    public static void mark(LivingEntity victim, ServerPlayer by, int ticks) {
        Thralls.remember(by);
        victim.getPersistentData().putUUID(MARK, by.getUUID());
        // With game time 1000 and 200 ticks, the mark holds through tick 1200.
        victim.getPersistentData().putLong(MARK_UNTIL, victim.level().getGameTime() + ticks);
    }

    /** Whether this mob's soul can be taken: no thrall, not owned or tamable, not blacklisted, with a ThrallDef. */
    public static boolean soulOf(Mob victim, net.minecraft.core.RegistryAccess access) {
        if (Thralls.isThrall(victim)) return false; // arisen and bound are not collectible
        if (victim instanceof OwnableEntity owned && owned.getOwnerUUID() != null) return false; // tamed
        if (victim instanceof net.minecraft.world.entity.TamableAnimal) return false; // tamable kinds
        if (Thralls.never(victim.getType())) return false; // list blacklist
        return ThrallDef.of(access, victim.getType()).isPresent();
    }

    /** Takes the victim's soul into the player's soul table; returns whether it was taken. */
    public static boolean take(ServerPlayer p, Mob victim) {
        if (!QConfig.get(QConfig.NECRO_ENABLED)) return false;
        if (!soulOf(victim, p.server.registryAccess())) return false;
        // a mob's soul is taken at most once
        if (victim.getPersistentData().getBoolean(TAKEN)) return false;
        // Spawner mobs: a coin flip spares the soul
        if (victim.getPersistentData().getBoolean(SPAWNER)) {
            // A spared spawner mob is not flagged TAKEN, so a later take for the same mob rolls
            // again.
            if (p.getRandom().nextBoolean()) return false;
        }
        ResourceLocation kind = BuiltInRegistries.ENTITY_TYPE.getKey(victim.getType());
        Souls before = Thralls.souls(p);
        Souls after = before.add(kind, 1, Thralls.capacity(p));
        // Relies on add returning the same instance when no soul fits. TAKEN then stays unset and
        // nothing is recorded.
        if (after == before) return false; // nothing was added
        // Eclipse may add a second soul of the same kind
        if (dev.zendera.quintessence.magic.eclipse.Eclipse.deepens(p, victim)) {
            // The result is not checked: at capacity this second add leaves only the first soul.
            after = after.add(kind, 1, Thralls.capacity(p));
        }
        // Set only after a soul was actually stored.
        victim.getPersistentData().putBoolean(TAKEN, true);
        p.setData(QAttachments.SOULS, after);
        Progression.of(p).addStat("souls_taken", 1L);
        // the soul rising from the slain
        dev.zendera.quintessence.network.Fx.play(p.serverLevel(),
                dev.zendera.quintessence.api.FxKind.IMPLODE,
                victim.position().add(0, victim.getBbHeight() / 2F, 0), 0x6FE0B8, 0.7F);
        return true;
    }

    public static boolean carriesLantern(Player p) {
        return p.getInventory().contains(s -> s.is(QItems.SOUL_LANTERN.get()));
    }

    /** A mob's death: thrall kill stats, harvest, guardian souls, then the soul for a lantern or a mark. */
    @SubscribeEvent(priority = net.neoforged.bus.api.EventPriority.LOW)
    public static void onKill(LivingDeathEvent event) {
        // Runs at LOW priority, so for the same death it comes after the NORMAL-priority
        // onKillMarked and onThrallDeath. Only non-player mobs on the server are handled.
        if (!(event.getEntity() instanceof Mob victim) || victim.level().isClientSide) return;
        // a kill by a thrall counts for its owner
        if (event.getSource().getEntity() instanceof Mob thrall && Thralls.isThrall(thrall)
                && !Thralls.isThrall(victim)) {
            ServerPlayer owner = Thralls.ownerPlayer(thrall);
            if (owner != null) Progression.of(owner).addStat("thrall_kills", 1L);
        }
        Harvest.reap(victim);
        // Runs before the lantern take. When it stores souls it sets TAKEN, so the take below then
        // returns false.
        guardianSouls(victim, event);
        // A player's kill takes the soul only with a lantern carried within range
        if (event.getSource().getEntity() instanceof ServerPlayer killer) {
            // Squared distances avoid a square root: 12 blocks becomes 144.
            if (carriesLantern(killer) && killer.distanceToSqr(victim) <= LANTERN_RANGE * LANTERN_RANGE) {
                take(killer, victim);
            }
            // A player kill never reaches the mark path here. Carrying a lantern out of range
            // yields nothing, even for a marked mob, because onKillMarked skips lantern carriers.
            return;
        }
        if (!victim.getPersistentData().hasUUID(MARK)) return;
        if (victim.level().getGameTime() > victim.getPersistentData().getLong(MARK_UNTIL)) return;
        ServerPlayer by = Thralls.player(victim.getServer(), victim.getPersistentData().getUUID(MARK));
        // If the marking player cannot be found, the soul is lost.
        if (by == null) return;
        // a thrall's kill does not claim a marked soul
        if (event.getSource().getEntity() instanceof Mob m && Thralls.isThrall(m)) return;
        take(by, victim);
    }

    /** A rift guardian slain by a player of stage 1 or higher yields several souls of its kind at once. */
    private static void guardianSouls(Mob victim, LivingDeathEvent event) {
        net.minecraft.nbt.CompoundTag data = victim.getPersistentData();
        if (!data.getBoolean("quintessence_rift_guardian")) return;
        if (!(event.getSource().getEntity() instanceof ServerPlayer killer)) return;
        if (NecroStage.of(killer) < 1) return; // the line is required
        if (!QConfig.get(QConfig.NECRO_ENABLED)) return;
        if (!soulOf(victim, killer.server.registryAccess())) return;
        // The config amount plus the rift level, for example 3 + 2 = 5 souls requested; capacity
        // may store fewer.
        int n = QConfig.get(QConfig.GUARDIAN_SOULS) + data.getInt("quintessence_rift_level");
        var key = BuiltInRegistries.ENTITY_TYPE.getKey(victim.getType());
        Souls before = Thralls.souls(killer);
        Souls after = before.add(key, n, Thralls.capacity(killer));
        if (after == before) return; // nothing was added
        killer.setData(QAttachments.SOULS, after);
        // This key equals TAKEN.
        data.putBoolean("quintessence_soul_taken", true); // the death must not double-take
        // Counts the souls actually gained, which can be fewer than n when capacity limits the
        // add.
        Progression.of(killer).addStat("souls_taken", after.count(key) - before.count(key));
        killer.sendSystemMessage(net.minecraft.network.chat.Component.translatable(
                "quintessence.souls.guardian", after.count(key) - before.count(key),
                victim.getType().getDescription()));
        dev.zendera.quintessence.network.Fx.play(killer.serverLevel(),
                dev.zendera.quintessence.api.FxKind.IMPLODE,
                victim.position().add(0, victim.getBbHeight() / 2F, 0), 0x6FE0B8, 1.4F);
    }

    /** A marked mob killed by the marking player without a lantern still yields its soul. */
    @SubscribeEvent
    public static void onKillMarked(LivingDeathEvent event) {
        if (!(event.getEntity() instanceof Mob victim) || victim.level().isClientSide) return;
        if (!(event.getSource().getEntity() instanceof ServerPlayer killer)) return;
        net.minecraft.nbt.CompoundTag data = victim.getPersistentData();
        if (!data.hasUUID(MARK) || !data.getUUID(MARK).equals(killer.getUUID())) return;
        if (victim.level().getGameTime() > data.getLong(MARK_UNTIL)) return;
        // Leaving lantern carriers to onKill keeps one death from being taken by both handlers.
        if (carriesLantern(killer)) return; // the lantern path is handled in onKill
        take(killer, victim);
    }

    /** Flags spawner-born mobs for their whole life. */
    @SubscribeEvent
    public static void onSpawn(net.neoforged.neoforge.event.entity.living.FinalizeSpawnEvent event) {
        // Kept in persistent data, so the flag survives saving and reloading the mob.
        if (event.getSpawnType() == net.minecraft.world.entity.MobSpawnType.SPAWNER) {
            event.getEntity().getPersistentData().putBoolean(SPAWNER, true);
        }
    }

    private static final int PERF_ONPLAYERTICK = dev.zendera.quintessence.core.Perf.section("NecroEvents.onPlayerTick");

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        long perfStart = dev.zendera.quintessence.core.Perf.start();
        try {
        // The bone shield ticks every tick; only decay is gated below.
        if (event.getEntity() instanceof ServerPlayer shielded) BoneShield.tick(shielded);
        // tickCount is per player, so decay runs once per 1200 of that player's ticks (a minute at
        // 20 ticks per second), and players are not in step with each other.
        if (!(event.getEntity() instanceof ServerPlayer p) || p.tickCount % 1200 != 0) return;
        // A setting of zero or less disables decay.
        if (QConfig.get(QConfig.SOUL_DECAY) <= 0) return; // decay disabled
        Souls s = Thralls.souls(p);
        Souls d = s.decayed(QConfig.get(QConfig.SOUL_DECAY_FLOOR));
        // The attachment is written only when decayed returned a new instance.
        if (d != s) p.setData(QAttachments.SOULS, d);
        } finally { dev.zendera.quintessence.core.Perf.stop(PERF_ONPLAYERTICK, perfStart); }
    }

    /** A thrall joining a level is cancelled when {@link Thralls#join} refuses it. */
    @SubscribeEvent
    public static void onJoin(EntityJoinLevelEvent event) {
        if (event.getLevel().isClientSide || !(event.getEntity() instanceof Mob mob)) return;
        if (!mob.hasData(QAttachments.THRALL)) return; // only thralls
        // Cancelling the join keeps the mob out of the level.
        if (!Thralls.join(mob)) event.setCanceled(true);
    }

    private static final int PERF_ONSERVERTICK = dev.zendera.quintessence.core.Perf.section("NecroEvents.onServerTick");

    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        long perfStart = dev.zendera.quintessence.core.Perf.start();
        try {
        // the Ossuary ticks every second tick
        if (event.getServer().getTickCount() % 2 == 0) Ossuary.tick(event.getServer());
        if (event.getServer().getTickCount() % 20 != 0) return;
        // Thralls and taming tick once every 20 server ticks.
        Thralls.tick(event.getServer());
        Taming.tick(event.getServer());
        } finally { dev.zendera.quintessence.core.Perf.stop(PERF_ONSERVERTICK, perfStart); }
    }

    /** Logging out dismisses the player's thralls and clears their per-player state. */
    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof ServerPlayer p) {
            // All four per-player clean-ups run only for server players.
            Thralls.dismissAll(p);
            Harvest.close(p.getUUID());
            Ossuary.forget(p.getUUID());
            BoneShield.forget(p.getUUID());
        }
    }

    private static final int PERF_ONTICK = dev.zendera.quintessence.core.Perf.section("NecroEvents.onTick");

    /**
     * Unless configured to burn, thralls burning under the open daytime sky (not in lava, not fire immune)
     * are put out.
     */
    @SubscribeEvent
    public static void onTick(EntityTickEvent.Pre event) {
        long perfStart = dev.zendera.quintessence.core.Perf.start();
        try {
        if (!(event.getEntity() instanceof Mob m) || !m.hasData(QAttachments.THRALL)) return;
        if (m.level().isClientSide || QConfig.get(QConfig.THRALL_DAYLIGHT_BURNS)) return;
        // Only burning thralls are touched; lava and fire-immune mobs keep their fire.
        if (m.getRemainingFireTicks() <= 0 || m.isInLava() || m.fireImmune()) return;
        // Both the open sky and daytime are required; burning from other sources at night is left
        // alone.
        if (m.level().canSeeSky(m.blockPosition()) && m.level().isDay()) m.clearFire();
        } finally { dev.zendera.quintessence.core.Perf.stop(PERF_ONTICK, perfStart); }
    }

    /**
     * A thrall takes no target that {@link Thralls#mayTarget} forbids; frightened mobs and thralls
     * in mode 3 take no new target at all.
     */
    @SubscribeEvent
    public static void onTarget(LivingChangeTargetEvent event) {
        // Clearing a target (null) is never blocked; only new targets are checked.
        if (event.getEntity() instanceof Mob m && m.hasData(QAttachments.THRALL)
                && event.getNewAboutToBeSetTarget() != null
                && !Thralls.mayTarget(m, event.getNewAboutToBeSetTarget())) {
            event.setCanceled(true);
        }
        // Fear applies to any mob, not only thralls. This check is separate from the first one, so
        // either one may cancel.
        if (event.getEntity() instanceof Mob f && event.getNewAboutToBeSetTarget() != null
                && (Fear.frightened(f) || (f.hasData(QAttachments.THRALL)
                && f.getData(QAttachments.THRALL).mode() == 3))) {
            event.setCanceled(true);
        }
    }

    /**
     * A thrall deals no damage to those it may not target, however the hit was made, and a thrall takes
     * no damage from its owner or the owner's friends.
     */
    @SubscribeEvent
    public static void onDamage(net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent event) {
        LivingEntity victim = event.getEntity();
        if (victim.level().isClientSide) return;
        // getEntity is the entity responsible for the hit, so projectiles and other indirect hits
        // by a thrall are covered too.
        if (event.getSource().getEntity() instanceof Mob attacker && Thralls.isThrall(attacker)
                && !Thralls.mayTarget(attacker, victim)) { event.setCanceled(true); return; }
        if (victim instanceof Mob thrall && Thralls.isThrall(thrall)
                && event.getSource().getEntity() instanceof LivingEntity hitter) {
            ServerPlayer owner = Thralls.ownerPlayer(thrall);
            if (owner == null) return;
            // the owner's own hand, or a friend of the owner that is not a thrall of another owner
            boolean ownersHand = hitter == owner;
            // Through the Allies rule in init, the owner's own thralls count as friends. A thrall
            // of a different owner never qualifies, even when that owner is an ally.
            boolean friendly = dev.zendera.quintessence.core.Allies.friend(owner, hitter)
                    && (!(hitter instanceof Mob hm) || (!Thralls.isThrall(hm)
                            || Thralls.ownerOf(hm).equals(Thralls.ownerOf(thrall))));
            if (ownersHand || friendly) event.setCanceled(true);
        }
    }

    /** Thralls never despawn. */
    @SubscribeEvent
    public static void onDespawn(net.neoforged.neoforge.event.entity.living.MobDespawnEvent event) {
        // DENY stops despawning whatever the default rules say.
        if (event.getEntity().hasData(QAttachments.THRALL)) event.setResult(MobDespawnEvent.Result.DENY);
    }

    /** Thralls drop no loot. */
    @SubscribeEvent
    public static void onDrops(net.neoforged.neoforge.event.entity.living.LivingDropsEvent event) {
        if (event.getEntity() instanceof Mob m && m.hasData(QAttachments.THRALL)) event.setCanceled(true);
    }

    /** Thralls drop no experience orbs. */
    @SubscribeEvent
    public static void onExperience(net.neoforged.neoforge.event.entity.living.LivingExperienceDropEvent event) {
        if (event.getEntity() instanceof Mob m && m.hasData(QAttachments.THRALL)) event.setCanceled(true);
    }

    /** A dying thrall bursts where it falls; tamed ones die quietly. */
    @SubscribeEvent
    public static void onThrallDeath(LivingDeathEvent event) {
        if (!(event.getEntity() instanceof Mob m) || !m.hasData(QAttachments.THRALL)) return;
        if (m.hasData(QAttachments.TAMED)) return; // a tamed thrall dies without the burst
        if (!(m.level() instanceof net.minecraft.server.level.ServerLevel level)) return;
        dev.zendera.quintessence.network.Fx.play(level, dev.zendera.quintessence.api.FxKind.BURST,
                m.position().add(0, m.getBbHeight() / 2F, 0), 0x6FE0B8, 0.7F);
    }
}

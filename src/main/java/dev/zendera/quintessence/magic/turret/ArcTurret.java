package dev.zendera.quintessence.magic.turret;

import dev.zendera.quintessence.api.FxKind;
import dev.zendera.quintessence.core.Allies;
import dev.zendera.quintessence.core.Perf;
import dev.zendera.quintessence.core.QConfig;
import dev.zendera.quintessence.core.Quintessence;
import dev.zendera.quintessence.magic.SpellDamage;
import dev.zendera.quintessence.magic.elements.Elements;
import dev.zendera.quintessence.magic.hex.Hexes;
import dev.zendera.quintessence.magic.infusion.Cells;
import dev.zendera.quintessence.magic.necro.Thralls;
import dev.zendera.quintessence.magic.path.ManaPath;
import dev.zendera.quintessence.magic.path.Paths;
import dev.zendera.quintessence.magic.reactions.ElementHits;
import dev.zendera.quintessence.magic.reactions.HitKind;
import dev.zendera.quintessence.magic.spells.Casting;
import dev.zendera.quintessence.magic.spells.SpellForms;
import dev.zendera.quintessence.magic.spells.SpellHits;
import dev.zendera.quintessence.magic.spells.SpellStats;
import dev.zendera.quintessence.network.Fx;
import dev.zendera.quintessence.registry.QAttributes;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.living.LivingDropsEvent;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * The arc turret: a spell that places an invisible {@link ArmorStand} wearing a
 * lightning rod, which fires a lightning hit at the nearest hostile once per second
 * until its lifetime runs out.
 *
 * <p>Turrets are tracked in {@link #TURRETS} as {@code (owner, stand, dimension, expiry)}
 * and the stand carries a tag. Each caster may have at most {@link QConfig#ARC_MAX}
 * turrets; placing a new one evicts the oldest. Attacks, interactions and drops on a
 * turret stand are intercepted, and a caster's turrets are removed when they log out.
 */
public final class ArcTurret {

    /** Identifies a placed turret so it can be recognized and managed. */
    private static final String TAG = "quintessence_arc_turret";

    /** Pale blue used for the turret's bursts and bolt damage. */
    private static final int COLOR = 0x9FD0FF;

    /** A placed turret — who owns it, which stand, which dimension, and its expiry. */
    private record Turret(UUID owner, UUID stand, ResourceKey<Level> dimension, long until) {}

    /**
     * Kept in placement order, which eviction in place relies on. Entries are only appended or
     * removed, never reordered.
     */
    private static final List<Turret> TURRETS = new ArrayList<>();

    /** Test players that are not in the player list but may still own turrets. */
    private static final Map<UUID, ServerPlayer> FAKES = new HashMap<>();

    private ArcTurret() {}

    /** Registers a test player so its turrets keep firing while it isn't in the player list. */
    public static void registerForTests(ServerPlayer p) {
        // Registering the same player again replaces the earlier entry.
        FAKES.put(p.getUUID(), p);
    }

    /** Forgets all turrets and test players. */
    public static void clear() {
        TURRETS.clear();
        FAKES.clear();
    }

    /** Number of live turrets owned by {@code caster}. */
    public static int count(UUID caster) {
        // This may include turrets whose stand is already gone, until the next tick prunes them.
        int n = 0;
        for (Turret t : TURRETS) {
            if (t.owner().equals(caster)) {
                n++;
            }
        }
        return n;
    }

    /**
     * Treats a caster's own turret armour stands as allies of that caster.
     */
    public static void register() {
        // A tagged stand missing from the list is never an ally, because ownerOf returns false for
        // it.
        Allies.register((caster, other) -> other instanceof ArmorStand as
                && as.getTags().contains(TAG)
                && ownerOf(as, caster));
    }

    /**
     * Only the first entry for this stand is consulted.
     */
    private static boolean ownerOf(ArmorStand stand, LivingEntity caster) {
        for (Turret t : TURRETS) {
            if (t.stand().equals(stand.getUUID())) {
                return t.owner().equals(caster.getUUID());
            }
        }
        return false;
    }

    /**
     * Fails with an unknown form when turrets are disabled in the config, requires the
     * Technical path at level 2, and refuses while the caster is hexed.
     */
    public static Casting.Failure check(SpellForms.Context c) {
        // A disabled turret is reported as an unknown form before the path check runs.
        if (!QConfig.get(QConfig.ARC_ENABLED)) {
            return Casting.Failure.UNKNOWN_FORM;
        }
        if (!Paths.walks(c.caster(), ManaPath.TECHNICAL, 2)) {
            return Casting.Failure.NO_PATH;
        }
        return Hexes.weighed(c.caster()) ? Casting.Failure.HEXED : Casting.Failure.NONE;
    }

    /**
     * Places a turret on the block the caster is looking at (within the spell range, or
     * 12 blocks if none), or two blocks ahead of the caster on a miss. The lifetime is
     * {@link QConfig#ARC_SECONDS} scaled by the spell's duration rune.
     */
    public static void cast(SpellForms.Context c) {
        ServerPlayer p = c.caster();
        // A spell range of zero or less falls back to 12 blocks.
        double range = c.spell().range() > 0 ? c.spell().range() : 12.0;
        Vec3 eye = p.getEyePosition();
        Vec3 end = eye.add(p.getLookAngle().scale(range));
        BlockHitResult hit = p.level().clip(
                new ClipContext(eye, end, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, p));
        // On a miss, only the horizontal part of the look vector is used, at foot height. Looking
        // steeply up or down therefore places the stand nearer than two blocks. A hit is raised
        // 0.05 above the hit point.
        Vec3 at = hit.getType() == HitResult.Type.MISS
                ? p.position().add(p.getLookAngle().x * 2.0, 0.0, p.getLookAngle().z * 2.0)
                : hit.getLocation().add(0.0, 0.05, 0.0);
        // Seconds are converted to ticks at 20 per second. For example, 30 seconds with a duration
        // rune of 1.5 gives 900 ticks.
        long ticks = Math.round(QConfig.get(QConfig.ARC_SECONDS) * 20 * c.spell().runes().duration());
        place(p, at, ticks);
    }

    /**
     * Spawns the turret stand at {@code at}, records it with a lifetime of {@code ticks},
     * and plays the placement burst and sound.
     */
    public static ArmorStand place(ServerPlayer p, Vec3 at, long ticks) {
        // The caster must be on the server side, or this cast fails.
        ServerLevel level = (ServerLevel) p.level();
        // Evict (and despawn) the oldest turret first if this one would cross the cap.
        List<Turret> mine = new ArrayList<>();
        for (Turret t : TURRETS) {
            if (t.owner().equals(p.getUUID())) {
                mine.add(t);
            }
        }
        // The loop runs while the caster already has as many turrets as the cap allows, leaving
        // room for one more. With a cap of 3 and three placed, one is evicted. A cap below 1 still
        // leaves the new turret as the only one.
        while (!mine.isEmpty() && mine.size() >= QConfig.get(QConfig.ARC_MAX)) {
            // The list keeps placement order, so the first of the caster's entries is the oldest.
            Turret oldest = mine.remove(0);
            TURRETS.remove(oldest);
            remove(level.getServer(), oldest);
        }
        ArmorStand stand = new ArmorStand(level, at.x, at.y, at.z);
        stand.setInvisible(true);
        stand.setNoBasePlate(true);
        stand.setItemSlot(EquipmentSlot.HEAD, new ItemStack(Items.LIGHTNING_ROD));
        stand.setSilent(true);
        stand.setInvulnerable(true);
        stand.addTag(TAG);
        stand.setShowArms(false);
        level.addFreshEntity(stand);
        // The expiry is an absolute game time of the stand's own level, compared against that
        // level in onTick.
        TURRETS.add(new Turret(p.getUUID(), stand.getUUID(), level.dimension(),
                level.getGameTime() + ticks));
        Fx.play(level, FxKind.BURST, at.add(0, 1.0, 0), COLOR, 1.0f);
        level.playSound(null, at.x, at.y, at.z,
                SoundEvents.COPPER_PLACE, SoundSource.PLAYERS, 1f, 1.4f);
        return stand;
    }

    private static void remove(MinecraftServer server, Turret t) {
        ServerLevel level = server.getLevel(t.dimension());
        if (level != null && level.getEntity(t.stand()) instanceof ArmorStand as) {
            Fx.play(level, FxKind.BURST, as.position().add(0, 1.0, 0), COLOR, 1.0f);
            as.discard();
        }
    }

    // ---- runtime: at most one shot per turret per second ----

    /**
     * The server-tick loop: every turret gets one shot attempt each second, and turrets
     * whose level, stand or owner is gone, or whose lifetime has ended, are removed.
     */
    @SubscribeEvent
    public static void onTick(ServerTickEvent.Post event) {
        long perfStart = Perf.start();
        try {
        // Returning here still runs the finally block, so the profiler section is always closed.
        if (TURRETS.isEmpty()) {
            return;
        }
        MinecraftServer server = event.getServer();
        Iterator<Turret> it = TURRETS.iterator();
        while (it.hasNext()) {
            Turret t = it.next();
            ServerLevel level = server.getLevel(t.dimension());
            // Test players are looked up only when the owner is not in the player list.
            ServerPlayer owner = server.getPlayerList().getPlayer(t.owner());
            if (owner == null) {
                owner = FAKES.get(t.owner());
            }
            // A stand that cannot be found, including one in an unloaded chunk, drops its turret
            // from the list. So does an owner who is neither online nor a registered test player,
            // or a reached expiry tick.
            if (level == null || !(level.getEntity(t.stand()) instanceof ArmorStand stand) || !stand.isAlive()
                    || owner == null || level.getGameTime() >= t.until()) {
                // The entry is removed through the iterator because the list is being walked. The
                // despawn below only touches the entity, not the list.
                it.remove();
                if (level != null) {
                    remove(server, t);
                }
                continue;
            }
            // All turrets fire on the same ticks, whenever the level's game time is a multiple of
            // 20, not counted from placement. A new turret may wait up to 19 ticks for its first
            // shot.
            if (level.getGameTime() % 20 == 0) {
                shoot(level, stand, owner);
            }
        }
        } finally {
        Perf.stop(PERF_ONTICK, perfStart);
    }
    }

    /** Profiler section for {@link #onTick}. */
    private static final int PERF_ONTICK = Perf.section("ArcTurret.onTick");

    /**
     * Picks the nearest living {@link Enemy} in {@link QConfig#ARC_RANGE} that is neither
     * a thrall nor a friend of the owner, charges {@link QConfig#ARC_COST} mana (free in
     * creative mode) and hits it with lightning. The damage is {@link QConfig#ARC_DAMAGE}
     * scaled by the owner's lightning power and {@link QAttributes#SUMMON_POWER}.
     * Returns whether a shot was fired.
     */
    public static boolean shoot(ServerLevel level, ArmorStand stand, ServerPlayer owner) {
        double range = QConfig.get(QConfig.ARC_RANGE);
        LivingEntity target = null;
        // Starting at range squared limits targets to a sphere. Entities in the corners of the
        // inflated box search are skipped.
        double best = range * range;
        for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class, stand.getBoundingBox().inflate(range),
                x -> x.isAlive() && x instanceof Enemy)) {
            if (Thralls.isThrall(e) || Allies.friend(owner, e)) {
                continue;
            }
            double d = e.distanceToSqr(stand);
            // A strict comparison keeps the first-found entity on equal distances.
            if (d < best) {
                best = d;
                target = e;
            }
        }
        if (target == null) {
            return false;
        }
        float cost = (float) QConfig.get(QConfig.ARC_COST);
        boolean free = owner.getAbilities().instabuild;
        // Creative owners skip payment. Otherwise, receiving more than 0.001 less than the cost
        // counts as unable to pay, and no shot is fired.
        if (!free && Cells.pay(owner, cost) < cost - 0.001f) {
            level.sendParticles(ParticleTypes.SMOKE, stand.getX(), stand.getY() + 1.4, stand.getZ(),
                    2, 0.05, 0.05, 0.05, 0.01);
            return false;
        }
        var elements = Elements.registry(level.registryAccess());
        // For example, a base of 4, lightning power 1.5 and summon power 0.2 give 4 × 1.5 × 1.2 =
        // 7.2.
        float damage = (float) (QConfig.get(QConfig.ARC_DAMAGE)
                * SpellHits.power(elements, owner, Quintessence.id("lightning"))
                * (1 + SpellStats.get(owner, QAttributes.SUMMON_POWER)));
        SpellDamage.hurt(level, target, stand, owner, damage, COLOR);
        ElementHits.hit(level, HitKind.TRAP, owner, target, stand, Quintessence.id("lightning"), damage);
        Vec3 from = stand.position().add(0, 1.5, 0);
        Vec3 to = target.position().add(0, target.getBbHeight() / 2.0f, 0);
        // Thirteen points from stand to target, both ends included. Each is jittered by up to
        // 0.125 on every axis.
        for (int i = 0; i <= 12; i++) {
            Vec3 p = from.add(to.subtract(from).scale(i / 12.0))
                    .add((level.random.nextDouble() - .5) * 0.25,
                         (level.random.nextDouble() - .5) * 0.25,
                         (level.random.nextDouble() - .5) * 0.25);
            level.sendParticles(ParticleTypes.ELECTRIC_SPARK, p.x, p.y, p.z, 1, 0, 0, 0, 0);
        }
        level.playSound(null, stand.getX(), stand.getY(), stand.getZ(),
                SoundEvents.LIGHTNING_BOLT_IMPACT, SoundSource.PLAYERS, 0.35f, 1.9f);
        return true;
    }

    /**
     * Hitting a turret cancels the attack and breaks the turret with a burst and sound.
     */
    @SubscribeEvent
    public static void onAttack(AttackEntityEvent event) {
        // Any player's hit breaks the turret, not just the owner's. The list entry stays until the
        // next tick, which no longer finds a live stand and drops it.
        if (event.getTarget() instanceof ArmorStand as && as.getTags().contains(TAG)) {
            event.setCanceled(true);
            if (as.level() instanceof ServerLevel level) {
                Fx.play(level, FxKind.BURST, as.position().add(0, 1.0, 0), COLOR, 1.0f);
                level.playSound(null, as.getX(), as.getY(), as.getZ(),
                        SoundEvents.COPPER_BREAK, SoundSource.PLAYERS, 1f, 1.2f);
            }
            as.discard();
        }
    }

    /**
     * Cancels right-clicks at a specific spot on a turret, so its equipment can't be taken.
     */
    @SubscribeEvent
    public static void onInteract(PlayerInteractEvent.EntityInteractSpecific event) {
        // Both interaction events are cancelled so that neither path can reach the stand's
        // equipment.
        if (event.getTarget() instanceof ArmorStand as && as.getTags().contains(TAG)) {
            event.setCanceled(true);
        }
    }

    /** Same as {@link #onInteract} but for the generic entity interaction. */
    @SubscribeEvent
    public static void onInteractAt(PlayerInteractEvent.EntityInteract event) {
        if (event.getTarget() instanceof ArmorStand as && as.getTags().contains(TAG)) {
            event.setCanceled(true);
        }
    }

    /**
     * Turrets drop nothing when they die.
     */
    @SubscribeEvent
    public static void onDrops(LivingDropsEvent event) {
        if (event.getEntity() instanceof ArmorStand as && as.getTags().contains(TAG)) {
            event.setCanceled(true);
        }
    }

    /**
     * Removes and despawns all turrets of a player who logs out.
     */
    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        // List entries are removed even when there is no server. Despawning then happens only if a
        // server is available.
        MinecraftServer server = event.getEntity().getServer();
        Iterator<Turret> it = TURRETS.iterator();
        while (it.hasNext()) {
            Turret t = it.next();
            if (!t.owner().equals(event.getEntity().getUUID())) {
                continue;
            }
            it.remove();
            if (server != null) {
                remove(server, t);
            }
        }
    }

    /** Clears all turrets and test players on server stop. */
    @SubscribeEvent
    public static void onStopped(ServerStoppedEvent event) {
        // The static lists would otherwise carry stale entries into the next server started in the
        // same process.
        clear();
    }
}

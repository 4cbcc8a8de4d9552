package dev.zendera.quintessence.magic.hole;

import dev.zendera.quintessence.core.Allies;
import dev.zendera.quintessence.core.QConfig;
import dev.zendera.quintessence.core.Quintessence;
import dev.zendera.quintessence.magic.SpellDamage;
import dev.zendera.quintessence.magic.dig.DigGuard;
import dev.zendera.quintessence.magic.elements.Elements;
import dev.zendera.quintessence.magic.spells.SpellHits;
import dev.zendera.quintessence.registry.QAttachments;
import dev.zendera.quintessence.registry.QSounds;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.FallingBlockEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.item.PrimedTnt;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * Black holes. A seed flies where it is aimed and opens a hole where it
 * lands; the hole pulls entities in, hurts them near its horizon, swallows
 * projectiles and loose items, and eats blocks. It lives while its owner
 * stays near, alive, in the same dimension and able to pay upkeep.
 * <p>
 * The numbers — pull, horizon, core, damage — come from {@link HoleMath}.
 */
public final class BlackHole {
    /** Pull factor for entities without gravity and flying animals. */
    private static final double FLYER_FACTOR = 0.35;

    /** Pull factor for entities in the resist tag. */
    private static final double BOSS_FACTOR = 0.1;
    /**
     * Entities with this tag get BOSS_FACTOR, even if they also fly or ignore gravity.
     */
    private static final TagKey<EntityType<?>> RESIST =
            TagKey.create(Registries.ENTITY_TYPE, Quintessence.id("black_hole_resist"));

    /**
     * How far from the caster a hole can be. Beyond this it collapses.
     */
    private static final double LEASH = 96.0;

    public static final class Hole {
        /**
         * Random for each hole, so clients can tell holes apart across syncs.
         */
        public final UUID id = UUID.randomUUID();
        public final UUID owner;
        public final ResourceKey<Level> dimension;
        /** Centre, in world coordinates. */
        public final Vec3 center;
        /** Radius of the pull. */
        public final double pull;
        /** Derived from {@link #pull} — it never takes a number of its own. */
        public final double horizon;
        public final int core;
        /**
         * Game time when the hole opened. The age counted from it schedules upkeep every 20 ticks,
         * damage every 10, particles every 3 and block refills on ticks where age % 20 == 1.
         */
        final long opened;
        /** Blocks waiting to be eaten. */
        final Deque<BlockPos> queue = new ArrayDeque<>();

        Hole(UUID owner, ResourceKey<Level> dimension, Vec3 center, double pull, long opened) {
            this.owner = owner;
            this.dimension = dimension;
            this.center = center;
            this.pull = pull;
            this.horizon = HoleMath.horizon(pull);
            this.core = HoleMath.core(pull);
            this.opened = opened;
        }

        /** Mana per second for this hole. */
        public double upkeep() {
            // The config is read on every call, so changed upkeep settings apply to holes already
            // open.
            return HoleMath.upkeep(pull, core,
                    QConfig.get(QConfig.HOLE_UPKEEP_BASE),
                    QConfig.get(QConfig.HOLE_UPKEEP_PER_RADIUS));
        }
    }

    /**
     * A seed in flight. It moves a fixed step each tick and opens a hole
     * where it lands.
     */
    private static final class Seed {
        final UUID owner;
        final ResourceKey<Level> dimension;
        Vec3 pos;
        final Vec3 step;
        double left;
        /** The pull the hole will open with. */
        final double pull;

        Seed(UUID owner, ResourceKey<Level> dimension, Vec3 pos, Vec3 dir, double range, double pull) {
            this.owner = owner;
            this.dimension = dimension;
            this.pos = pos;
            // A seed always moves 0.9 blocks per tick, whatever the length of dir.
            this.step = dir.normalize().scale(0.9);
            // Blocks of flight left. A range of 18 lands after 20 steps of 0.9.
            this.left = range;
            this.pull = pull;
        }
    }

    /**
     * These lists are shared by every dimension. Holes and seeds are removed during a tick only
     * through their iterators.
     */
    private static final List<Hole> HOLES = new ArrayList<>();
    private static final List<Seed> SEEDS = new ArrayList<>();

    /** Whether holes existed at the last sync, so clients also hear when the last one is gone. */
    private static boolean hadHoles;

    /** Owners registered by tests, looked up when no online player matches. */
    private static final Map<UUID, ServerPlayer> FAKES = new HashMap<>();

    public static void registerForTests(ServerPlayer p) {
        FAKES.put(p.getUUID(), p);
    }

    private static ServerPlayer owner(net.minecraft.server.MinecraftServer server, UUID id) {
        ServerPlayer p = server.getPlayerList().getPlayer(id);
        return p != null ? p : FAKES.get(id);
    }

    private BlackHole() {
    }

    public static List<Hole> holes() {
        // A snapshot, so callers cannot change the live list.
        return List.copyOf(HOLES);
    }

    /** Openings and seeds in flight together. */
    public static int count(UUID owner) {
        // Seeds in flight count here, but the HOLE_MAX check when a seed lands counts only open
        // holes.
        int n = 0;
        for (Hole h : HOLES) {
            if (h.owner.equals(owner)) {
                n++;
            }
        }
        for (Seed s : SEEDS) {
            if (s.owner.equals(owner)) {
                n++;
            }
        }
        return n;
    }

    /**
     * May a hole open at this point? Not in a pocket, and not within 8
     * blocks of another hole in the same dimension.
     */
    public static boolean canOpenAt(ServerLevel level, Vec3 at) {
        if (dev.zendera.quintessence.magic.pocket.Pockets.isPocket(level)) {
            return false;
        }
        for (Hole h : HOLES) {
            // 64 is 8 blocks squared.
            if (h.dimension.equals(level.dimension()) && h.center.distanceToSqr(at) < 64.0) {
                return false;
            }
        }
        return true;
    }

    /** Opens a hole at once. */
    public static Hole open(ServerPlayer owner, ServerLevel level, Vec3 at, double pull) {
        // Neither canOpenAt nor HOLE_MAX is checked here; callers that need them must check first.
        Hole h = new Hole(owner.getUUID(), level.dimension(), at, pull, level.getGameTime());
        HOLES.add(h);
        dev.zendera.quintessence.network.Fx.play(level, dev.zendera.quintessence.api.FxKind.RING, at,
                0x6A3CC8, (float) Math.max(2, h.horizon));
        dev.zendera.quintessence.network.Fx.play(level, dev.zendera.quintessence.api.FxKind.VORTEX, at,
                0x1A0A30, (float) h.horizon);
        level.playSound(null, at.x, at.y, at.z, QSounds.HOLE_BOOM.get(),
                SoundSource.PLAYERS, 0.8f, 1.4f);
        return h;
    }

    /**
     * Fires a seed from {@code from} along {@code dir}; the hole opens
     * where it lands.
     */
    public static void hurl(ServerPlayer owner, ServerLevel level, Vec3 from, Vec3 dir,
            double range, double pull) {
        SEEDS.add(new Seed(owner.getUUID(), level.dimension(), from, dir, range, pull));
    }

    /** Close every one of a player's holes and seeds. */
    public static void closeAll(UUID owner, MinecraftServer server, boolean collapse) {
        // Seeds vanish with no effect. Only open holes play an ending.
        SEEDS.removeIf(s -> s.owner.equals(owner));
        Iterator<Hole> it = HOLES.iterator();
        while (it.hasNext()) {
            Hole h = it.next();
            if (!h.owner.equals(owner)) {
                continue;
            }
            // The hole is removed before its ending plays.
            it.remove();
            end(h, server, collapse);
        }
    }

    /**
     * Plays a hole's ending. A collapse also flings nearby living entities
     * and items outward.
     */
    private static void end(Hole h, MinecraftServer server, boolean collapse) {
        // With no server or level there is no effect to play, but the hole is already gone from
        // the list.
        var level = server == null ? null : server.getLevel(h.dimension);
        if (level == null) {
            return;
        }
        if (collapse) {
            dev.zendera.quintessence.network.Fx.play(level, dev.zendera.quintessence.api.FxKind.SHOCKWAVE,
                    h.center, 0x6A3CC8, (float) h.pull);
            level.playSound(null, h.center.x, h.center.y, h.center.z, QSounds.HOLE_BOOM.get(),
                    SoundSource.PLAYERS, 1.6f, 0.7f);
            for (Entity e : level.getEntities((Entity) null,
                    new net.minecraft.world.phys.AABB(h.center, h.center).inflate(h.pull),
                    x -> x instanceof net.minecraft.world.entity.LivingEntity
                            || x instanceof net.minecraft.world.entity.item.ItemEntity)) {
                Vec3 away = e.position().subtract(h.center);
                // An entity at the exact centre has no outward direction, so it is flung straight
                // up instead.
                if (away.lengthSqr() < 0.0001) {
                    away = new Vec3(0, 1, 0);
                }
                // Each collapse adds 1.2 outward plus 0.3 upward to the entity's motion.
                e.setDeltaMovement(e.getDeltaMovement().add(away.normalize().scale(1.2))
                        .add(0, 0.3, 0));
                // Marks the motion change so the new velocity reaches the client.
                e.hurtMarked = true;
            }
        } else {
            dev.zendera.quintessence.network.Fx.play(level, dev.zendera.quintessence.api.FxKind.RING, h.center,
                    0x6A3CC8, (float) h.horizon);
            level.playSound(null, h.center.x, h.center.y, h.center.z, QSounds.HOLE_BOOM.get(),
                    SoundSource.PLAYERS, 0.5f, 1.8f);
        }
    }

    public static void clear() {
        FAKES.clear();
        HOLES.clear();
        SEEDS.clear();
        // Resetting this lets the next tick return early.
        hadHoles = false;
    }

    public static void tick(MinecraftServer server) {
        // While hadHoles is set, ticking continues once the lists are empty so the final empty
        // sync can go out.
        if (HOLES.isEmpty() && SEEDS.isEmpty() && !hadHoles) {
            return;
        }
        tickSeeds(server);
        Iterator<Hole> it = HOLES.iterator();
        while (it.hasNext()) {
            Hole h = it.next();
            ServerLevel level = server.getLevel(h.dimension);
            ServerPlayer owner = owner(server, h.owner);
            // A missing owner or level, a dead owner, an owner in another dimension, or holes
            // being disabled all end the hole quietly. Only the leash and unpaid upkeep end in a
            // collapse.
            if (level == null || owner == null || !owner.isAlive() || owner.level() != level
                    || !QConfig.get(QConfig.HOLE_ENABLED)) {
                it.remove();
                end(h, server, false);
                continue;
            }
            if (owner.position().distanceToSqr(h.center) > LEASH * LEASH) {
                it.remove();
                end(h, server, true);
                continue;
            }
            long age = level.getGameTime() - h.opened;
            // The opening tick is free; upkeep is first paid at age 20, then every 20 ticks.
            if (age > 0 && age % 20 == 0 && !payUpkeep(owner, h)) {
                owner.displayClientMessage(Component.translatable("quintessence.hole.collapsed"), true);
                it.remove();
                end(h, server, true);
                continue;
            }
            work(level, h, owner, age);
        }
        // Server ticks are used here, not level time. A sync goes out every 10 ticks, twice a
        // second.
        if (server.getTickCount() % 10 == 0) {
            sync(server);
        }
    }

    /** Pays one second of upkeep; creative players pay nothing. */
    public static boolean payUpkeep(ServerPlayer owner, Hole h) {
        // A failed spend makes tick collapse the hole.
        return owner.getAbilities().instabuild || QAttachments.mana(owner).spend((float) h.upkeep());
    }

    /** The pull, and the gobbling. */
    public static void work(ServerLevel level, Hole h, ServerPlayer owner, long age) {
        net.minecraft.world.phys.AABB box =
                new net.minecraft.world.phys.AABB(h.center, h.center).inflate(h.pull);
        // Damage lands every 10 ticks, twice a second, each time with half the configured value as
        // its base.
        boolean hurt = age % 10 == 0;
        var elements = Elements.registry(level.registryAccess());
        // The owner's void power scales the damage.
        double power = SpellHits.power(elements, owner, Quintessence.id("void"));
        for (Entity e : level.getEntities((Entity) null, box,
                x -> x.isAlive() && x != owner)) {
            if (!(e instanceof LivingEntity) && !(e instanceof ItemEntity)
                    && !(e instanceof ExperienceOrb) && !(e instanceof Projectile)
                    && !(e instanceof FallingBlockEntity) && !(e instanceof PrimedTnt)) {
                continue;
            }
            // Measured to the middle of the entity's height.
            Vec3 toward = h.center.subtract(e.position().add(0, e.getBbHeight() / 2, 0));
            double dist = toward.length();
            if (e instanceof LivingEntity le) {
                // Friends, creative players and spectators are neither pulled nor hurt.
                if (Allies.friend(owner, le)
                        || (le instanceof ServerPlayer sp && (sp.isCreative() || sp.isSpectator()))) {
                    continue;
                }
                // The resist tag is checked first, so a tagged flyer gets 0.1, not 0.35.
                double k = le.getType().is(RESIST) ? BOSS_FACTOR
                        : le.isNoGravity() || le instanceof net.minecraft.world.entity.animal.FlyingAnimal
                                ? FLYER_FACTOR : 1.0;
                push(le, toward, dist, h.pull, k);
                if (hurt && dist < h.horizon) {
                    float amount = (float) (HoleMath.damage(dist, h.horizon,
                            QConfig.get(QConfig.HOLE_DAMAGE) / 2.0) * power);
                    // Nothing is dealt when the computed amount is zero or below.
                    if (amount > 0) {
                        SpellDamage.hurt(level, le, null, owner, amount, 0x6A3CC8);
                    }
                }
            } else if (e instanceof Projectile) {
                // Projectiles close enough to the centre are swallowed.
                if (dist < HoleMath.swallow(h.pull)) {
                    level.sendParticles(new net.minecraft.core.particles.DustParticleOptions(
                            new org.joml.Vector3f(0.4f, 0.2f, 0.8f), 1.0f),
                            e.getX(), e.getY(), e.getZ(), 3, 0.1, 0.1, 0.1, 0);
                    e.discard();
                } else {
                    push(e, toward, dist, h.pull, 1.0);
                }
            } else {
                // Items, orbs, falling blocks and TNT are eaten close to the core.
                if (dist < Math.min(1.4, h.horizon)) {
                    e.discard();
                } else {
                    push(e, toward, dist, h.pull, 1.0);
                }
            }
        }
        if (age % 3 == 0) {
            level.sendParticles(new net.minecraft.core.particles.DustParticleOptions(
                    new org.joml.Vector3f(0.02f, 0f, 0.05f), 2.4f),
                    h.center.x, h.center.y, h.center.z, 2, 0.4, 0.4, 0.4, 0);
        }
        if (QConfig.get(QConfig.HOLE_BREAKS_BLOCKS)) {
            breakBlocks(level, h, owner, age);
        }
    }

    /** Adds the hole's pull toward its centre to an entity's motion. */
    private static void push(Entity e, Vec3 toward, double dist, double pull, double factor) {
        // An entity at the centre is left alone, which avoids dividing by a near-zero distance.
        if (dist < 0.001) {
            return;
        }
        double f = HoleMath.force(dist, pull) * factor;
        if (f <= 0) {
            return;
        }
        // toward divided by dist is a unit vector, so f is the speed added this tick.
        e.setDeltaMovement(e.getDeltaMovement().add(toward.scale(f / dist)));
        // This clears the fall distance built up while being pulled.
        e.fallDistance = 0;
        e.hurtMarked = true;
    }

    /** Why a hole may not eat the block at {@code pos}, or null if it may. */
    public static String refuse(ServerPlayer owner, ServerLevel level, BlockPos pos) {
        // Load and border are checked before the state is read.
        if (!level.isLoaded(pos) || !level.getWorldBorder().isWithinBounds(pos)) {
            return "unloaded";
        }
        BlockState state = level.getBlockState(pos);
        if (state.isAir()) {
            return "air";
        }
        if (state.getBlock() instanceof LiquidBlock) {
            return "fluid";
        }
        // A negative destroy speed marks an unbreakable block such as bedrock.
        if (state.getDestroySpeed(level, pos) < 0) {
            return "unbreakable";
        }
        if (DigGuard.never(state)) {
            return "never";
        }
        if (state.hasBlockEntity() && !QConfig.get(QConfig.HOLE_BREAKS_CONTAINERS)) {
            return "block entity";
        }
        if (QConfig.get(QConfig.HOLE_RESPECT_CLAIMS)
                && dev.zendera.quintessence.compat.Claims.claimed(level, pos)) {
            return "claimed";
        }
        // Runs last, after all the cheaper checks.
        if (dev.zendera.quintessence.magic.dig.DigGuard.cancelled(owner, level, pos, state)) {
            return "cancelled";
        }
        return null;
    }

    // ─── blocks ───────────────────────────────────────────────────────────

    /** Eats queued blocks within the configured budget, refilling the queue once a second. */
    private static void breakBlocks(ServerLevel level, Hole h, ServerPlayer owner, long age) {
        // The queue is refilled only once it is empty, so earlier positions are finished first.
        // Refills happen on ticks where age % 20 == 1, one tick after upkeep.
        if (h.queue.isEmpty() && age % 20 == 1) {
            BlockPos c = BlockPos.containing(h.center);
            for (int[] o : HoleMath.sphere(h.core)) {
                h.queue.add(c.offset(o[0], o[1], o[2]));
            }
        }
        int budget = QConfig.get(QConfig.HOLE_BLOCKS_PER_TICK);
        // At most 64 queued positions are looked at per tick.
        int looked = 0;
        // The budget counts eaten blocks, while the 64-position cap also counts refused ones. A
        // budget of 4 stops after 4 blocks are eaten or 64 positions are looked at, whichever
        // comes first.
        while (budget > 0 && !h.queue.isEmpty() && looked++ < 64) {
            BlockPos pos = h.queue.poll();
            if (refuse(owner, level, pos) != null) {
                continue;
            }
            BlockState state = level.getBlockState(pos);
            level.levelEvent(2001, pos, Block.getId(state));
            // The state is recorded before removal, so the recorder sees the block as it was.
            dev.zendera.quintessence.magic.time.TimeRecorder.record(level, pos, state,
                    net.minecraft.world.level.block.Blocks.AIR.defaultBlockState());
            // removeBlock drops no items.
            level.removeBlock(pos, false);
            budget--;
        }
    }

    // ─── the seed, flying ─────────────────────────────────────────────────

    private static void tickSeeds(MinecraftServer server) {
        Iterator<Seed> it = SEEDS.iterator();
        while (it.hasNext()) {
            Seed s = it.next();
            ServerLevel level = server.getLevel(s.dimension);
            ServerPlayer owner = owner(server, s.owner);
            // A seed only needs a live owner; unlike a hole it does not check which dimension the
            // owner is in.
            if (level == null || owner == null || !owner.isAlive()) {
                it.remove();
                continue;
            }
            Vec3 from = s.pos;
            Vec3 to = from.add(s.step);
            // Fluids are ignored, so seeds fly through water and lava.
            net.minecraft.world.phys.HitResult block = level.clip(
                    new net.minecraft.world.level.ClipContext(from, to,
                            net.minecraft.world.level.ClipContext.Block.COLLIDER,
                            net.minecraft.world.level.ClipContext.Fluid.NONE, owner));
            // Entities are only searched up to the block hit, if there is one.
            Vec3 reach = block.getType() != net.minecraft.world.phys.HitResult.Type.MISS
                    ? block.getLocation() : to;
            // The search box is widened by 0.6 so the seed can hit entities just off its line.
            net.minecraft.world.phys.EntityHitResult hit =
                    net.minecraft.world.entity.projectile.ProjectileUtil.getEntityHitResult(level, owner,
                            from, reach, new net.minecraft.world.phys.AABB(from, reach).inflate(0.6),
                            x -> x instanceof LivingEntity && x.isAlive() && x != owner
                                    && !Allies.friend(owner, x));
            Vec3 land = null;
            // A hit entity is where the seed lands.
            if (hit != null) {
                land = hit.getLocation();
            } else if (block.getType() != net.minecraft.world.phys.HitResult.Type.MISS) {
                // A hit block: the landing point is moved back out of it
                // rather than opening in the stone.
                land = block.getLocation().subtract(s.step.normalize().scale(0.6));
            }
            // Range counts down 0.9 per tick, hit or not.
            s.left -= s.step.length();
            if (land == null && s.left <= 0) {
                // With range spent and nothing hit, the hole opens at the end of the last step.
                land = to;
            }
            level.sendParticles(new net.minecraft.core.particles.DustParticleOptions(
                    new org.joml.Vector3f(0.05f, 0f, 0.1f), 1.6f),
                    to.x, to.y, to.z, 3, 0.1, 0.1, 0.1, 0);
            if (land == null) {
                s.pos = to;
                continue;
            }
            // The seed is removed whether or not a hole opens.
            it.remove();
            // Both the 8-block spacing rule and the owner's open-hole count are checked on
            // landing.
            if (canOpenAt(level, land) && HOLES.stream()
                    .filter(x -> x.owner.equals(s.owner)).count() < QConfig.get(QConfig.HOLE_MAX)) {
                open(owner, level, land, s.pull);
            } else {
                owner.displayClientMessage(Component.translatable("quintessence.fail.no_place"),
                        true);
            }
        }
    }

    // ─── the sync, twice a second, skipped when there are none ────────────

    private static void sync(MinecraftServer server) {
        if (HOLES.isEmpty() && !hadHoles) {
            return;
        }
        for (ServerLevel level : server.getAllLevels()) {
            List<dev.zendera.quintessence.network.HoleSyncPayload.Info> infos = new ArrayList<>();
            for (Hole h : HOLES) {
                if (h.dimension.equals(level.dimension())) {
                    infos.add(new dev.zendera.quintessence.network.HoleSyncPayload.Info(
                            h.id, h.center.x, h.center.y, h.center.z,
                            (float) h.pull, (float) h.horizon));
                }
            }
            // After the last hole anywhere closes, every level still gets one empty payload, so
            // clients clear what they show.
            if (infos.isEmpty() && !hadHoles) {
                continue;
            }
            var payload = new dev.zendera.quintessence.network.HoleSyncPayload(infos);
            for (ServerPlayer p : level.players()) {
                net.neoforged.neoforge.network.PacketDistributor.sendToPlayer(p, payload);
            }
        }
        // Updated only after all levels have been sent their payloads.
        hadHoles = !HOLES.isEmpty();
    }
}

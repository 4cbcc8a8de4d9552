package dev.zendera.quintessence.magic.time;

import dev.zendera.quintessence.core.QConfig;
import dev.zendera.quintessence.core.Quintessence;
import dev.zendera.quintessence.registry.QAttachments;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * The memory Rewind turns back into something happening.
 *
 * Two halves, because the two things behind it happen to us very differently.
 * Blocks tell us that they changed; entities never do, so we have to go and keep looking at them.
 *
 * <p><b>Blocks</b> are cheap: every change near somebody who can use the spell goes on a bounded
 * queue of changes.
 *
 * <p><b>Entities</b> are expensive, so they are looked at only if somebody who knows the spell is
 * around. Once nobody has looked at them for a while, they are forgotten.
 */
public final class TimeRecorder {

    private TimeRecorder() {
    }

    /** How often, in ticks, anything is looked at. */
    public static final int SNAP_EVERY = 5;

    /** How close to somebody who can use the spell before we start paying attention. */
    public static final double WATCH = 40.0;

    /** One block that changed, and the tick it changed on. Enough, later, to put it back. */
    public record Change(ResourceKey<Level> dimension, BlockPos pos, BlockState before, BlockState after, long tick) {
    }

    /** Where one creature was, on one tick. */
    public record Snap(long tick, ResourceKey<Level> dimension, double x, double y, double z, float yRot, float xRot, float health) {
        public Vec3 at() {
            return new Vec3(x, y, z);
        }
    }

    /** Every block change, oldest left. */
    private static final Deque<Change> CHANGES = new ArrayDeque<>();

    /** Every creature worth remembering, and where it had been, tick by tick. */
    private static final Map<UUID, Deque<Snap>> SNAPS = new HashMap<>();

    /** Last tick we actually looked at a creature. */
    private static final Map<UUID, Long> LAST_SEEN = new HashMap<>();

    /** The players who might cast this - found by touching their attachment, so we do that once per snapshot. */
    private static final Set<UUID> KNOWERS = new HashSet<>();

    /** Players standing in for players, in tests. */
    private static final Map<UUID, ServerPlayer> FAKES = new HashMap<>();

    /** Game tests reach for this. */
    public static void registerForTests(ServerPlayer p) {
        // Fakes are knowers at once, and knowers() adds them back every time KNOWERS is rebuilt.
        FAKES.put(p.getUUID(), p);
        KNOWERS.add(p.getUUID());
    }

    public static void clear() {
        CHANGES.clear();
        SNAPS.clear();
        LAST_SEEN.clear();
        KNOWERS.clear();
        FAKES.clear();
    }

    public static int changes() {
        return CHANGES.size();
    }

    public static int watched() {
        return SNAPS.size();
    }

    /**
     * How much history is kept, in ticks: the spell's longest possible rewind plus five seconds.
     */
    private static int maxTicks() {
        // With a 30 second rewind this keeps (30 + 5) * 20 = 700 ticks of history.
        return (QConfig.get(QConfig.REWIND_MAX_SECONDS) + 5) * 20;
    }

    /** Spell users who are also here, and any fakes that stood in for players. */
    private static List<ServerPlayer> knowers(MinecraftServer server) {
        List<ServerPlayer> out = new ArrayList<>();
        for (ServerPlayer p : server.getPlayerList().getPlayers()) {
            if (knows(p)) out.add(p);
        }
        for (ServerPlayer p : FAKES.values()) {
            if (!out.contains(p)) out.add(p);
        }
        return out;
    }

    public static boolean knows(ServerPlayer p) {
        return p.getData(QAttachments.KNOWLEDGE).knowsSpell(Quintessence.id("rewind"));
    }

    /** A block changed, on the level's current tick. */
    public static void record(ServerLevel level, BlockPos pos, BlockState before, BlockState after) {
        record(level, pos, before, after, level.getGameTime());
    }

    /** A block changed, on the given tick. */
    public static void record(ServerLevel level, BlockPos pos, BlockState before, BlockState after, long tick) {
        // Block states are shared instances, so identity here means nothing changed.
        if (!QConfig.get(QConfig.REWIND_ENABLED) || before == after) return;
        // Block entities carry inventories and state we could not give back.
        if (before.hasBlockEntity() || after.hasBlockEntity()) return;
        // Somebody who knows the spell has to be around to care.
        boolean near = false;
        for (ServerPlayer p : level.players()) {
            // KNOWERS is only rebuilt each snapshot, so a player who has just learned the spell
            // counts from the next snapshot on. Distance is squared and measured to the block's
            // center: within 40 blocks means within 1600.
            if (KNOWERS.contains(p.getUUID()) && p.distanceToSqr(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5) <= WATCH * WATCH) near = true;
        }
        for (ServerPlayer p : FAKES.values()) {
            // Fakes count wherever they stand in this level, with no knowledge check.
            if (p.level() == level && p.distanceToSqr(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5) <= WATCH * WATCH) near = true;
        }
        if (!near) return;
        // Copied, since a caller may pass a mutable position it goes on reusing.
        CHANGES.addLast(new Change(level.dimension(), pos.immutable(), before, after, tick));
        // Over the limit, the oldest changes go first.
        while (CHANGES.size() > QConfig.get(QConfig.REWIND_MAX_CHANGES)) {
            CHANGES.pollFirst();
        }
    }

    /** Every change in a place since tick, newest first. */
    public static List<Change> changesIn(ResourceKey<Level> dimension, Vec3 center, double radius, long since) {
        List<Change> out = new ArrayList<>();
        // Walks from the newest and stops at the first change older than since, which holds only
        // while changes were appended in tick order.
        Iterator<Change> it = CHANGES.descendingIterator();
        while (it.hasNext()) {
            Change c = it.next();
            if (c.tick() < since) break;
            if (c.dimension().equals(dimension) && c.pos().distToCenterSqr(center) <= radius * radius) out.add(c);
        }
        return out;
    }

    /** Forget changes that have been rewound. */
    public static void remove(List<Change> done) {
        // Changes are records and compare by value, so every entry equal to one in done goes; the
        // set keeps each lookup cheap.
        CHANGES.removeAll(new HashSet<>(done));
    }

    /** The heartbeat. Called every server tick; it only takes a snapshot every five. */
    public static void tick(MinecraftServer server) {
        long now = server.overworld().getGameTime();
        // The overworld's clock drives every dimension.
        if (now % SNAP_EVERY != 0) return;
        snapshot(server, now);
        // Every 100 ticks, which is every 20th snapshot, since 100 is a multiple of SNAP_EVERY.
        if (now % 100L == 0) prune(now);
    }

    /** One tick of memory: where every creature near a spell user is right now. */
    public static void snapshot(MinecraftServer server, long now) {
        List<ServerPlayer> knowers = knowers(server);
        // Asked here, once, because it costs an attachment lookup and block changes happen by the hundred.
        KNOWERS.clear();
        for (ServerPlayer p : knowers) KNOWERS.add(p.getUUID());

        // For 700 ticks this is 700 / 5 + 2 = 142 snapshots per creature.
        int cap = maxTicks() / SNAP_EVERY + 2;

        Set<LivingEntity> seen = new HashSet<>();
        for (ServerPlayer k : knowers) {
            // The set keeps each creature once when several knowers' boxes overlap, and the
            // knowers themselves are always in it.
            seen.add(k);
            if (k.level() instanceof ServerLevel level) {
                // A box, not a sphere: 40 blocks out on every side, so its corners reach beyond
                // WATCH.
                seen.addAll(level.getEntitiesOfClass(LivingEntity.class,
                        new AABB(k.blockPosition()).inflate(WATCH),
                        e -> e.isAlive() && !(e instanceof ArmorStand)));
            }
        }

        for (LivingEntity e : seen) {
            Deque<Snap> q = SNAPS.computeIfAbsent(e.getUUID(), x -> new ArrayDeque<>());
            q.addLast(new Snap(now, e.level().dimension(), e.getX(), e.getY(), e.getZ(), e.getYRot(), e.getXRot(), e.getHealth()));
            while (q.size() > cap) q.pollFirst();
            LAST_SEEN.put(e.getUUID(), now);
        }
    }

    /** Drops block changes older than the history window, and creatures nobody has looked at for 200 ticks. */
    private static void prune(long now) {
        long old = now - maxTicks();
        while (!CHANGES.isEmpty() && CHANGES.peekFirst().tick() < old) CHANGES.pollFirst();
        Iterator<Map.Entry<UUID, Long>> it = LAST_SEEN.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<UUID, Long> e = it.next();
            // 200 ticks is ten seconds; since pruning runs every 100 ticks, an unseen creature can
            // stay for up to about 300.
            if (now - e.getValue() > 200L) {
                SNAPS.remove(e.getKey());
                it.remove();
            }
        }
    }

    // --- reading back ---

    /** Where the creature was at that tick, give or take slack ticks. */
    public static Snap at(UUID creature, long tick, int slack) {
        Deque<Snap> q = SNAPS.get(creature);
        if (q == null) return null;
        Snap best = null;
        for (Snap s : q) {
            // The deque runs oldest first and the comparison is strict, so of two snapshots
            // equally close the older one wins.
            if (best == null || Math.abs(s.tick() - tick) < Math.abs(best.tick() - tick)) best = s;
        }
        // Null when the creature is unknown or its nearest snapshot is further than slack away.
        return best != null && Math.abs(best.tick() - tick) <= slack ? best : null;
    }

    /** How far back this creature can be seen. */
    public static long depth(UUID creature, long now) {
        Deque<Snap> q = SNAPS.get(creature);
        // Zero for an unknown creature or one with no snapshots.
        return q == null || q.isEmpty() ? 0 : now - q.peekFirst().tick();
    }
}

package dev.zendera.quintessence.magic.dig;

import dev.zendera.quintessence.core.Perf;
import dev.zendera.quintessence.core.QConfig;
import dev.zendera.quintessence.magic.ManaCost;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * Queued digging, drained a budget of blocks per server tick. Blocks with a burn time stay
 * standing until their burn is due; casters marked with {@link #hold} are skipped by the tick.
 */
public final class DigQueue {

    /** Most jobs one caster may have queued at once. */
    public static final int MAX_JOBS_PER_CASTER = 4;

    /**
     * Slices are taken front to back; current holds what is left of the slice in progress. broken
     * counts blocks started and tried counts blocks that cost credit.
     */
    private static final class Job {
        final ServerPlayer caster;
        final ServerLevel level;
        final Deque<List<BlockPos>> slices;
        final Deque<BlockPos> current = new ArrayDeque<>();
        final DigStyle style;
        final DigPower power;
        final int cap;
        final double speed;
        int broken;
        int tried;

        Job(ServerPlayer caster, List<List<BlockPos>> slices, DigStyle style, DigPower power, int cap, double speed) {
            this.caster = caster;
            this.level = caster.serverLevel();
            // Copies the outer list so the queue's polling leaves the caller's list alone; the
            // slices inside are shared.
            this.slices = new ArrayDeque<>(slices);
            this.style = style;
            this.power = power;
            this.cap = cap;
            this.speed = speed;
        }
    }

    /** A block that has started going: stays standing until {@code due}. */
    private record Burn(UUID caster, ServerPlayer player, ServerLevel level, BlockPos pos,
            BlockState state, DigStyle style, long due, float hardness) {}

    /**
     * Insertion order keeps drain's rotation over casters stable from tick to tick.
     */
    private static final Map<UUID, Deque<Job>> JOBS = new LinkedHashMap<>();
    private static final Map<UUID, Double> CREDIT = new LinkedHashMap<>();
    private static final List<Burn> BURNS = new ArrayList<>();
    /** Casters skipped by {@link #onTick}; {@code drain} uses only the predicate it is given. */
    private static final Set<UUID> HELD = new HashSet<>();
    /**
     * Counts rounds; floorMod keeps the start index in range after it wraps past
     * Integer.MAX_VALUE.
     */
    private static int turn;
    /** The clock passed to {@link #drain(Predicate, int, Long)} for its duration; null means the level's game time. */
    private static Long clock;

    private DigQueue() {}

    /**
     * Queue a job, or report why not: the level's general verdict, {@link DigGuard.Verdict#CANCELLED}
     * when the caster's queue is full, or {@link DigGuard.Verdict#AIR} when there is nothing to dig.
     */
    public static DigGuard.Verdict submit(ServerPlayer caster, List<List<BlockPos>> slices,
            DigStyle style, DigPower power, int cap, double speed) {
        DigGuard.Verdict general = DigGuard.general(caster.serverLevel());
        // The checks run in this order, so a refusing level or a full queue is reported before an
        // empty request.
        if (general != DigGuard.Verdict.OK) return general;
        Deque<Job> own = JOBS.get(caster.getUUID());
        if (own != null && own.size() >= MAX_JOBS_PER_CASTER) return DigGuard.Verdict.CANCELLED;
        // Slices that exist but are all empty are still accepted; next returns null and the job is
        // dropped on its first turn.
        if (slices.isEmpty() || cap <= 0) return DigGuard.Verdict.AIR;
        JOBS.computeIfAbsent(caster.getUUID(), k -> new ArrayDeque<>()).add(
                new Job(caster, slices, style, power, cap, speed));
        return DigGuard.Verdict.OK;
    }

    /** Submit at the baseline speed. */
    public static DigGuard.Verdict submit(ServerPlayer caster, List<List<BlockPos>> slices,
            DigStyle style, DigPower power, int cap) {
        return submit(caster, slices, style, power, cap, 1.0);
    }

    /** Whether the caster has queued jobs or burning blocks. */
    public static boolean busy(UUID caster) {
        return JOBS.containsKey(caster) || burning(caster) > 0;
    }

    /** Queued block count across all the caster's jobs. */
    public static int pending(UUID caster) {
        Deque<Job> jobs = JOBS.get(caster);
        if (jobs == null) return 0;
        int n = 0;
        for (Job j : jobs) {
            n += j.current.size();
            for (List<BlockPos> s : j.slices) n += s.size();
        }
        return n;
    }

    /** Is {@code pos} burning or queued by any caster in this level? */
    public static boolean isBusyAt(net.minecraft.server.level.ServerLevel level, BlockPos pos) {
        // Levels are matched by identity and positions by equality.
        for (Burn b : BURNS) if (b.level == level && b.pos.equals(pos)) return true;
        for (Deque<Job> jobs : JOBS.values())
            for (Job j : jobs) {
                if (j.level != level) continue;
                if (j.current.contains(pos)) return true;
                for (List<BlockPos> slice : j.slices) {
                    if (slice.contains(pos)) return true;
                }
            }
        return false;
    }

    /** How many blocks are burning for {@code caster}. */
    public static int burning(UUID caster) {
        int n = 0;
        for (Burn b : BURNS) if (b.caster.equals(caster)) n++;
        return n;
    }

    /** All blocks burning, whoever burns them. */
    public static int burningTotal() {
        return BURNS.size();
    }

    /** Drop the caster's queued jobs and any block of theirs that has started burning. */
    public static void cancel(UUID caster) {
        endJobs(caster);
        BURNS.removeIf(b -> b.caster.equals(caster));
        HELD.remove(caster);
    }

    /** Drop the caster's queued jobs and credit; burning blocks are kept. */
    private static void endJobs(UUID caster) {
        // Burns are left in place, so blocks already paid for still break after a refusal or a
        // failed payment.
        JOBS.remove(caster);
        CREDIT.remove(caster);
    }

    /* ---------- ticking ---------- */

    private static final int PERF_ONTICK = Perf.section("DigQueue.onTick");

    /** Drain the configured per-tick budget for every caster not held. */
    @SubscribeEvent
    public static void onTick(ServerTickEvent.Post e) {
        long perfStart = Perf.start();
        try {
            // Perf.stop runs even on this early return, so idle ticks are timed too.
            if (JOBS.isEmpty() && BURNS.isEmpty()) return;
            drain(id -> !HELD.contains(id), QConfig.get(QConfig.DIG_BLOCKS_PER_TICK));
        } finally {
            Perf.stop(PERF_ONTICK, perfStart);
        }
    }

    /** One round of digging on the game clock. */
    public static int drain(Predicate<UUID> who, int budget) {
        return drain(who, budget, null);
    }

    /**
     * One round of digging: finish due burns, then start work on queued jobs, rotating which
     * caster goes first each round.
     *
     * @param who which casters take part in this round
     * @param budget how many blocks this round may spend
     * @param now the clock to use, or null for each level's game time
     * @return the number of blocks spent
     */
    public static int drain(Predicate<UUID> who, int budget, Long now) {
        // Static for the call's length so now() can reach it without passing it around. The
        // finally resets it, so a later call without a clock falls back to game time.
        clock = now;
        try {
            // Runs before the budget check, so due burns finish even with a zero budget or an
            // empty queue.
            finish(who);
            if (JOBS.isEmpty() || budget <= 0) return 0;
            // A copy, because work may remove its caster's entry while this loop runs.
            List<UUID> ids = new ArrayList<>(JOBS.keySet());
            // Example: 3 casters and turn 7 make caster 1 go first this round.
            int start = Math.floorMod(turn++, ids.size());
            int used = 0;
            for (int i = 0; i < ids.size() && used < budget; i++) {
                UUID id = ids.get((start + i) % ids.size());
                // Casters that fail the predicate are passed over without using any budget.
                if (who.test(id)) used += work(id, budget - used);
            }
            return used;
        } finally {
            clock = null;
        }
    }

    /** The level's clock, or the one passed to {@code drain}. */
    private static long now(ServerLevel level) {
        return clock != null ? clock : level.getGameTime();
    }

    /* ---------- visible timing ---------- */

    /**
     * Break every block whose burn is due. A block is only broken if its caster is still alive
     * in the same level and the block state is unchanged since the burn started.
     */
    private static void finish(Predicate<UUID> who) {
        if (BURNS.isEmpty()) return;
        // The key is a two-element list, which compares by content, so each caster and dimension
        // pair gets one group.
        Map<Object, List<Burn>> groups = new LinkedHashMap<>();
        Iterator<Burn> it = BURNS.iterator();
        while (it.hasNext()) {
            Burn b = it.next();
            // Burns that are not due, or whose caster is excluded this round, stay queued for a
            // later round.
            if (!who.test(b.caster) || now(b.level) < b.due) continue;
            // Removed before the checks, so a burn that fails them is dropped without breaking
            // anything.
            it.remove();
            ServerPlayer p = b.player;
            if (p.isRemoved() || !p.isAlive() || p.serverLevel() != b.level
                    || b.level.getBlockState(b.pos) != b.state) continue;
            DigBreak.breakBlock(p, b.pos, b.style);
            groups.computeIfAbsent(List.of(b.caster, b.level.dimension()), k -> new ArrayList<>()).add(b);
        }
        // One finish effect per caster and dimension, at the group's mean hardness.
        for (List<Burn> group : groups.values()) {
            Burn first = group.get(0);
            List<BlockPos> gone = new ArrayList<>(group.size());
            float hardness = 0;
            for (Burn b : group) { gone.add(b.pos); hardness += b.hardness; }
            DigEffects.finished(first.level, gone, first.style, hardness / group.size());
        }
    }

    private static int work(UUID id, int room) {
        Deque<Job> jobs = JOBS.get(id);
        if (jobs == null) return 0;
        // All jobs of one id share the same caster.
        Job first = jobs.peekFirst();
        ServerPlayer p = first.caster;
        if (p.isRemoved() || !p.isAlive() || p.serverLevel() != first.level) {
            cancel(id);
            return 0;
        }
        // The first job's power sets the pace for all of this caster's jobs this tick.
        double perTick = first.power.perTick();
        // Credit accumulates per tick, capped so an idle caster cannot bank a burst.
        double credit = Math.min(CREDIT.getOrDefault(id, 0.0) + perTick, Math.max(1.0, perTick * 2));
        int used = 0;
        Map<Integer, List<BlockPos>> started = new LinkedHashMap<>();
        long at = now(first.level);
        int cap = QConfig.get(QConfig.DIG_ANIMATED_CAP);
        DigStyle style = first.style;
        while (credit >= 1.0 && used < room && !jobs.isEmpty()) {
            Job job = jobs.peekFirst();
            style = job.style;
            BlockPos pos = next(job);
            // An exhausted job is dropped and the loop moves on to the caster's next job.
            if (pos == null) { jobs.pollFirst(); continue; }
            DigGuard.Verdict v = DigGuard.check(p, pos, job.power);
            // Air and unloaded positions are skipped for free.
            if (v == DigGuard.Verdict.AIR || v == DigGuard.Verdict.UNLOADED) continue;
            credit--;
            used++;
            job.tried++;
            // Every queued job of the caster ends, but burns already started carry on.
            if (v == DigGuard.Verdict.DISABLED || v == DigGuard.Verdict.DIMENSION) {
                endJobs(id);
                tell(first.level, p, started, at, style);
                return used;
            }
            // Only the first counted block of a job stops everything; claimed blocks later in the
            // job are skipped.
            if (v == DigGuard.Verdict.CLAIMED && job.tried == 1) {
                // A claim on the very first block ends the caster's digging with a message.
                p.displayClientMessage(Component.translatable("quintessence.dig.claimed"), true);
                endJobs(id);
                tell(first.level, p, started, at, style);
                return used;
            }
            // Any other refusal skips this block and the job goes on.
            if (v != DigGuard.Verdict.OK) continue;
            // Payment comes before the block is touched. A failed payment ends all the caster's
            // jobs, not just this one.
            if (!ManaCost.pay(p, DigBreak.cost(job.level, pos, job.power))) {
                p.displayClientMessage(Component.translatable("quintessence.dig.no_mana"), true);
                endJobs(id);
                tell(first.level, p, started, at, style);
                return used;
            }
            BlockState state = job.level.getBlockState(pos);
            float hardness = state.getDestroySpeed(job.level, pos);
            // The cap counts burns from every caster, so a busy server breaks new blocks at once.
            int ticks = DigTiming.withinCap(DigTiming.burnTicks(hardness, job.speed), BURNS.size(), cap);
            if (ticks <= 0) {
                // Over the animation cap or with no burn time: break at once.
                DigBreak.breakBlock(p, pos, job.style);
                DigEffects.finished(job.level, List.of(pos), job.style, hardness);
            } else {
                // Stored immutable because the position may be mutable in the caller's slices.
                BURNS.add(new Burn(id, p, job.level, pos.immutable(), state, job.style, at + ticks, hardness));
            }
            // Instant breaks go under key 0, so their slice effect is sent with no burn time.
            started.computeIfAbsent(ticks, k -> new ArrayList<>()).add(pos.immutable());
            job.broken++;
            // The cap counts started blocks only; refusals and skips do not bring it closer.
            if (job.broken >= job.cap) { job.slices.clear(); job.current.clear(); jobs.pollFirst(); }
        }
        // Leftover credit is dropped with the last job, so the next submission starts from zero.
        if (jobs.isEmpty()) endJobs(id);
        else CREDIT.put(id, credit);
        tell(first.level, p, started, at, style);
        return used;
    }

    /** Send the slice effects for the blocks {@link #work} started, grouped by burn time. */
    private static void tell(ServerLevel level, ServerPlayer caster,
            Map<Integer, List<BlockPos>> started, long at, DigStyle style) {
        for (Map.Entry<Integer, List<BlockPos>> e : started.entrySet())
            DigEffects.slice(level, caster, e.getValue(), style, new DigEffects.Timing(at, e.getKey()));
    }

    private static BlockPos next(Job job) {
        // Loops so that empty slices are passed over.
        while (job.current.isEmpty()) {
            List<BlockPos> slice = job.slices.pollFirst();
            if (slice == null) return null;
            job.current.addAll(slice);
        }
        return job.current.pollFirst();
    }

    /* ---------- lifecycle ---------- */

    /** Logging out, changing dimension or dying cancels the caster's digging. */
    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent e) {
        cancel(e.getEntity().getUUID());
    }

    @SubscribeEvent
    public static void onDimension(PlayerEvent.PlayerChangedDimensionEvent e) {
        cancel(e.getEntity().getUUID());
    }

    @SubscribeEvent
    public static void onDeath(LivingDeathEvent e) {
        // Only player deaths matter here; other entities have no queue.
        if (e.getEntity() instanceof ServerPlayer p) cancel(p.getUUID());
    }

    /** Clear all state so nothing carries over to the next server. */
    @SubscribeEvent
    public static void onStopped(ServerStoppedEvent e) {
        // These maps are static, so without this they would outlive the server within the same
        // JVM.
        JOBS.clear();
        CREDIT.clear();
        BURNS.clear();
        HELD.clear();
    }

    /** Keep a caster out of {@link #onTick}. */
    public static void hold(UUID caster) { HELD.add(caster); }
}

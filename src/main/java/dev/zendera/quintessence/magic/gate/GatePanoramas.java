package dev.zendera.quintessence.magic.gate;

import dev.zendera.quintessence.core.QConfig;
import dev.zendera.quintessence.network.PanoramaPayload;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Captures what each end of a linked gate sees while a player is near the other end, and sends
 * those views to the players standing near the gate.
 *
 * <p>At most one capture runs at a time, spread over several ticks by a per-tick ray budget, and
 * an end is captured again at most once every {@code GATE_VIEW_REFRESH_SECONDS}. A view is only
 * resent to a player when its content changed ({@link Panorama#sameAs}).
 */
public final class GatePanoramas {
    private GatePanoramas() {
    }

    /** The capture queue, oldest first (gate id + end index). */
    private static final Deque<String> QUEUE = new ArrayDeque<>();
    /**
     * Kept in step with QUEUE for quick membership checks, so every add to or removal from QUEUE
     * must update this set too.
     */
    private static final Set<String> QUEUED = new HashSet<>();

    /** The capture at work right now. */
    private static Job running;
    /**
     * Set together with running and cleared with it, so plan() does not queue the end that is
     * being captured right now.
     */
    private static String runningKey;

    /**
     * The last capture of an end, one panorama per cell. {@code taken} only changes when the
     * picture changed; {@code checked} is when the end was last captured.
     */
    private record Cached(long taken, long checked, Panorama[] cells, int nx, int ny, double width, double height) {
        /** Is this capture no different from the given cells? */
        boolean sameAs(Panorama[] other) {
            // A different cell count, for example after the end was resized, always counts as a
            // change.
            if (other.length != cells.length) {
                return false;
            }
            for (int i = 0; i < other.length; i++) {
                if (!cells[i].sameAs(other[i])) {
                    return false;
                }
            }

            return true;
        }
    }

    /** "gateId:endIndex" -> what that end sees. */
    private static final Map<String, Cached> CACHE = new HashMap<>();

    /**
     * Player -> version of each view already sent to them ("gateId:nearEnd" -> taken time), so
     * an unchanged view costs no packets.
     */
    private static final Map<UUID, Map<String, Long>> SENT = new HashMap<>();

    /**
     * The end index comes last, so gateOf() and work() split on the last ':' to get the id and the
     * index back.
     */
    private static String key(Gate g, int endIndex) {
        return g.id() + ":" + endIndex;
    }

    /** One server tick: plans every 10 ticks, then advances the ghosts and the running capture. */
    public static void tick(MinecraftServer server, GateState gates, long now) {
        // Turning the feature off also clears SENT, so every view is sent again once it is turned
        // back on.
        if (!QConfig.get(QConfig.GATE_VIEW)) {
            reset();
            return;
        }

        // Planning and sending run every 10 ticks, while the running capture advances every tick.
        if (now % 10L == 0L) {
            plan(server, gates, now);
        }

        GateGhosts.tick(server, gates, now);
        work(server, gates, now);
    }

    /** Queue every out-of-date end that someone is close enough to watch. */
    private static void plan(MinecraftServer server, GateState gates, long now) {
        double range = QConfig.get(QConfig.GATE_VIEW_RANGE);
        // For example, 5 seconds gives 100 ticks between captures of the same end.
        long refreshTicks = QConfig.get(QConfig.GATE_VIEW_REFRESH_SECONDS) * 20L;

        // The far ends of all linked gates; cached views and queued jobs for anything else are dropped.
        Set<String> alive = new HashSet<>();

        for (Gate gate : gates.all()) {
            if (!gate.linked()) {
                continue;
            }

            for (int near = 0; near < 2; near++) {
                int far = 1 - near;
                // A linked gate is expected to have both ends, so the Optional is read without a
                // check.
                GateEnd nearEnd = gate.end(near).get();
                // The far end is kept alive before the watched check, so an unwatched end keeps
                // its cached view.
                alive.add(key(gate, far));

                ServerLevel nearLevel = Gates.levelOf(server, nearEnd.dimension());
                if (nearLevel == null) {
                    continue;
                }

                // Squared distances avoid a square root: a range of 16 is compared as 256.
                boolean watched = nearLevel.players().stream()
                        .anyMatch(p -> p.position().distanceToSqr(nearEnd.center()) <= range * range);
                if (!watched) {
                    continue;
                }

                String k = key(gate, far);
                Cached c = CACHE.get(k);
                // Skip an end that was captured recently, is already waiting, or is being captured
                // now.
                if ((c != null && now - c.checked < refreshTicks) || QUEUED.contains(k) || k.equals(runningKey)) {
                    continue;
                }

                QUEUE.add(k);
                QUEUED.add(k);
            }
        }

        // Drop whatever no longer belongs to a linked gate.
        CACHE.keySet().removeIf(k -> !alive.contains(k));
        // The running capture is not dropped here; it finishes and caches its result.
        QUEUE.removeIf(k -> {
            boolean gone = !alive.contains(k);
            if (gone) {
                QUEUED.remove(k);
            }

            return gone;
        });

        // Views go out right after planning, so players get new captures at most every 10 ticks.
        send(server, gates, range);
    }

    private static Optional<Gate> gateOf(GateState gates, String key) {
        int at = key.lastIndexOf(':');
        try {
            return gates.get(UUID.fromString(key.substring(0, at)));
        } catch (IllegalArgumentException e) {
            return Optional.empty(); // a corrupted key
        }
    }

    /** Advance the running capture by this tick's ray budget, starting the next one if idle. */
    private static void work(MinecraftServer server, GateState gates, long now) {
        if (running == null) {
            // A key taken off the queue is not put back if it cannot start here; plan() queues it
            // again later because its checked time did not change.
            String next = QUEUE.poll();
            if (next == null) {
                return;
            }

            QUEUED.remove(next);
            Optional<Gate> g = gateOf(gates, next);
            if (g.isEmpty()) {
                return;
            }

            int index = Integer.parseInt(next.substring(next.lastIndexOf(':') + 1));
            Optional<GateEnd> end = g.get().end(index);
            if (end.isEmpty()) {
                return;
            }

            ServerLevel level = Gates.levelOf(server, end.get().dimension());
            if (level == null || !level.isLoaded(BlockPos.containing(end.get().center()))) {
                return; // gone or unloaded - try again next plan, not now
            }

            // '& ~1' clears the lowest bit and rounds down to an even number: 7 becomes 6 and 8
            // stays 8.
            running = new Job(next, level, end.get(), QConfig.get(QConfig.GATE_VIEW_RESOLUTION) & ~1);
            runningKey = next;
        }

        // A job started this tick already spends this tick's ray budget.
        running.capture.step(QConfig.get(QConfig.GATE_VIEW_RAYS));
        if (running.capture.done()) {
            running.done[running.cell] = running.capture.result();

            // Cells go in row order; begin() turns the index into a column and a row, so with nx =
            // 3, cell 4 is column 1, row 1.
            if (++running.cell < running.done.length) {
                running.begin(); // next cell of the same end

                return;
            }

            Cached old = CACHE.get(runningKey);
            GateEnd e = running.end;
            // Keeping the old taken time means send() sees no new version and sends no packets.
            CACHE.put(runningKey, old != null && old.sameAs(running.done)
                    // Nothing changed: keep the old cells and only note that they are still
                    // current (the checked time paces re-captures; the taken time is the
                    // version players are sent).
                    ? new Cached(old.taken, now, old.cells, old.nx, old.ny, old.width, old.height)
                    : new Cached(now, now, running.done, running.nx, running.ny, e.width(), e.height()));
            running = null;
            runningKey = null;
        }
    }

    /** Hand each player the views of the gates they are close enough to see. */
    private static void send(MinecraftServer server, GateState gates, double range) {
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            // Entries stay until forget() or reset(), so a player leaving range still counts as
            // having the view.
            Map<String, Long> sent = SENT.computeIfAbsent(player.getUUID(), u -> new HashMap<>());

            for (Gate gate : gates.all()) {
                if (!gate.linked()) {
                    continue;
                }

                // The end near the player shows what the far end sees.
                for (int near = 0; near < 2; near++) {
                    GateEnd e = gate.end(near).get();
                    // Distance is only compared for ends in the player's own dimension.
                    if (!e.dimension().equals(player.level().dimension().location())
                            || e.center().distanceToSqr(player.position()) > range * range) {
                        continue;
                    }

                    Cached c = CACHE.get(key(gate, 1 - near));
                    String nearKey = key(gate, near);
                    // A missing entry (null) never equals the taken time, so a first view is
                    // always sent.
                    if (c != null && !Long.valueOf(c.taken).equals(sent.get(nearKey))) {
                        // Recorded under the near end's key, so each end of a gate is tracked
                        // separately for each player.
                        sent.put(nearKey, c.taken);
                        // One payload per captured cell.
                        for (int i = 0; i < c.cells.length; i++) {
                            // Each payload carries its cell index and the grid size so the cells
                            // can be put together again.
                            PacketDistributor.sendToPlayer(player, new PanoramaPayload(
                                    e.center().x, e.center().y, e.center().z, e.facing(),
                                    i, c.nx, c.ny, (float) c.width, (float) c.height, c.cells[i]),
                                    new CustomPacketPayload[0]);
                        }
                    }
                }
            }
        }
    }

    /** The latest view of the other side of this gate. */
    public static Optional<Panorama[]> viewFor(Gate gate, int nearEnd) {
        Cached c = CACHE.get(key(gate, 1 - nearEnd));

        // The cached array itself is returned, not a copy.
        return c == null ? Optional.empty() : Optional.of(c.cells);
    }

    /** The player is gone: resend everything next time. */
    public static void forget(UUID player) {
        // Without an entry in SENT, the next send() treats every view as new for this player.
        SENT.remove(player);
        GateGhosts.forget(player);
    }

    public static void reset() {
        GateGhosts.reset();
        QUEUE.clear();
        QUEUED.clear();
        CACHE.clear();
        SENT.clear();
        // A capture in progress is thrown away, not finished.
        running = null;
        runningKey = null;
    }

    /**
     * The capture in flight: the end photographed as a grid of {@code nx} by {@code ny} cells,
     * one cell after another.
     */
    private static final class Job {
        final String key;
        final ServerLevel level;
        final GateEnd end;
        final int nx;
        final int ny;
        final int face;
        final Panorama[] done;
        int cell;
        PanoramaCapture capture;

        Job(String key, ServerLevel level, GateEnd end, int face) {
            this.key = key;
            this.level = level;
            this.end = end;
            this.face = face;
            nx = PanoramaCapture.cellsAcross(end.width());
            ny = PanoramaCapture.cellsAcross(end.height());
            // One slot per cell, filled in the same row order begin() walks.
            done = new Panorama[nx * ny];
            begin();
        }

        void begin() {
            // A fresh capture per cell; the previous cell's result has already been stored in
            // done.
            capture = new PanoramaCapture(level, end, face, cell % nx, cell / nx, nx, ny);
        }
    }
}

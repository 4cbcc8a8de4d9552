package dev.zendera.quintessence.magic.pocket;

import dev.zendera.quintessence.core.QConfig;
import dev.zendera.quintessence.magic.gate.GateEnd;
import dev.zendera.quintessence.magic.gate.Gates;
import dev.zendera.quintessence.magic.gate.Panorama;
import dev.zendera.quintessence.magic.gate.PanoramaCapture;
import dev.zendera.quintessence.network.PanoramaPayload;
import dev.zendera.quintessence.network.PocketOutlookPayload;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Captures the view through the pocket's outward-facing windows and sends it
 * to the players inside it.
 */
public final class PocketOutlook {

    private PocketOutlook() {}

    /** Position sent in the panorama packet to mark a pocket view. */
    public static final double MARK = -1_000_0000.0D;

    /** One pocket's view out of one side. */
    private record Key(UUID owner, Direction outward) {}

    /**
     * taken is when this picture was shot, and checked is when it was last compared. The refresh
     * age counts from checked, and clients are sent the view again only when taken changes.
     */
    private record Cached(long taken, long checked, Panorama panorama) {}

    /** The capture being worked on, one step a tick. */
    private static final class Job {

        final Key key;
        final PanoramaCapture capture;

        Job(Key key, PanoramaCapture capture) {
            this.key = key;
            this.capture = capture;
        }
    }

    /**
     * Only reset clears this map, so each owner's views stay cached until then.
     */
    private static final Map<Key, Cached> CACHE = new HashMap<>();
    /** What needs shooting, for whoever is looking. */
    private static final Deque<Key> QUEUE = new ArrayDeque<>();
    /**
     * Mirrors QUEUE so a key can be looked up in constant time. Every add and poll updates both.
     */
    private static final Set<Key> QUEUED = new HashSet<>();
    /**
     * At most one capture runs at a time. Null when nothing is running.
     */
    private static Job running;

    /** Whose pocket each player is in. */
    private static final Map<UUID, UUID> WHERE = new HashMap<>();
    /** What was last sent to each player, so only changes are sent. */
    private static final Map<UUID, Map<Direction, Long>> SENT = new HashMap<>();

    /** Works on the capture every tick; once a second plans where the players are and what to shoot. */
    public static void tick(MinecraftServer server) {
        // Turning the view off drops all state, so nothing stale is sent when it is turned back
        // on.
        if (!QConfig.get(QConfig.GATE_VIEW)) {
            reset();
            return;
        }
        long now = server.overworld().getGameTime();
        // Planning runs on game ticks divisible by 20. Work runs on every tick.
        if (now % 20 == 0) plan(server, now);
        work(server, now);
    }

    /** Where the pocket's windows that show the outside look out. */
    public static Set<Direction> wanted(ServerLevel level, Pocket p) {
        Set<Direction> out = EnumSet.noneOf(Direction.class);
        int x0 = Pockets.originX(p.plot);
        int z0 = Pockets.originZ(p.plot);
        int s = p.size;
        // Scans the loaded chunks that reach one block past each edge of the plot. For example, x0
        // = 32 and s = 16 give blocks 31..48, which are chunks 1..3.
        for (int cx = (x0 - 1) >> 4; cx <= (x0 + s) >> 4; cx++)
            for (int cz = (z0 - 1) >> 4; cz <= (z0 + s) >> 4; cz++) {
                LevelChunk chunk = level.getChunkSource().getChunkNow(cx, cz);
                if (chunk == null) continue;
                for (BlockEntity be : chunk.getBlockEntities().values()) {
                    if (!(be instanceof PocketWindowBlockEntity w) || w.mode() != PocketWindowBlockEntity.OUTSIDE) continue;
                    Direction outward = Outlook.outward(w.getBlockState().getValue(PocketWindowBlock.FACING));
                    // Windows whose facing gives no outward side are skipped.
                    if (outward != null) out.add(outward);
                }
            }
        return out;
    }

    private static void plan(MinecraftServer server, long now) {
        ServerLevel level = Pockets.level(server);
        if (level == null) return;
        PocketState state = PocketState.get(server);
        // The setting is in seconds and is converted to ticks. For example, 30 s gives 600 ticks.
        long refresh = (long) QConfig.get(QConfig.GATE_VIEW_REFRESH_SECONDS) * 20L;
        Set<UUID> here = new HashSet<>();
        for (ServerPlayer player : level.players()) {
            here.add(player.getUUID());
            Optional<UUID> owner = state.ownerOf(Pockets.plotAt(player.getX(), player.getZ()));
            Optional<Pocket> pocket = owner.flatMap(state::of);
            if (pocket.isEmpty()) continue;
            Pocket p = pocket.get();
            UUID who = owner.get();
            // told when entering, and then once in a while
            if (!who.equals(WHERE.get(player.getUUID()))) {
                WHERE.put(player.getUUID(), who);
                SENT.remove(player.getUUID());
                tell(server, player, p, who);
            } else if (now % 100 == 0) {
                tell(server, player, p, who);
            }
            // A pocket without a door has nothing to shoot and is sent no views.
            if (p.door.isEmpty()) continue;
            for (Direction outward : wanted(level, p)) {
                Key k = new Key(who, outward);
                Cached c = CACHE.get(k);
                // fine for now, or already on the way
                if (c != null && now - c.checked < refresh) continue;
                // Keeps a key from being queued twice, or queued again while its capture is
                // running.
                if (QUEUED.contains(k) || (running != null && running.key.equals(k))) continue;
                QUEUE.add(k);
                QUEUED.add(k);
            }
            if (may(p, who, player)) send(player, who);
        }
        // Forgets players who are no longer in the pocket level.
        WHERE.keySet().removeIf(id -> !here.contains(id));
        SENT.keySet().removeIf(id -> !here.contains(id));
    }

    /** On your own pocket always; on someone else's only on consent. */
    static boolean may(Pocket p, UUID owner, ServerPlayer player) {
        return owner.equals(player.getUUID()) || p.seeOutside;
    }

    private static void tell(MinecraftServer server, ServerPlayer player, Pocket p, UUID owner) {
        PacketDistributor.sendToPlayer(player, new PocketOutlookPayload(
                may(p, owner, player),
                server.overworld().getDayTime(),
                fresh(server, p)), new CustomPacketPayload[0]);
    }

    /** Whether the spot the view is taken from is loaded in the door's world. */
    static boolean fresh(MinecraftServer server, Pocket p) {
        if (p.door.isEmpty()) return true;
        var world = Gates.levelOf(
                server, p.door.get().dimension());
        return world != null
                && world.isLoaded(BlockPos.containing(viewPoint(p.door.get())));
    }

    /** Tells everyone in the pocket again, and has its views sent afresh. */
    static void announce(ServerLevel level, Pocket p, UUID owner) {
        for (ServerPlayer player : level.players()) {
            if (Pockets.plotAt(player.getX(), player.getZ()) != p.plot) continue;
            SENT.remove(player.getUUID());
            tell(level.getServer(), player, p, owner);
        }
    }

    private static void send(ServerPlayer player, UUID owner) {
        Map<Direction, Long> sent = SENT.computeIfAbsent(player.getUUID(), u -> new EnumMap<>(Direction.class));
        for (Map.Entry<Key, Cached> e : CACHE.entrySet()) {
            if (!e.getKey().owner.equals(owner)) continue;
            // A side never sent has no entry, and null never equals the boxed taken, so that view
            // is sent.
            if (Long.valueOf(e.getValue().taken).equals(sent.get(e.getKey().outward))) continue;
            sent.put(e.getKey().outward, e.getValue().taken);
            // MARK in all three coordinates tells the client this is a pocket view, not a gate.
            PacketDistributor.sendToPlayer(player, new PanoramaPayload(MARK, MARK, MARK, e.getKey().outward,
                    0, 1, 1, 1f, 1f,
                    e.getValue().panorama), new CustomPacketPayload[0]);
        }
    }

    private static void work(MinecraftServer server, long now) {
        if (running == null) {
            Key next = QUEUE.poll();
            if (next == null) return;
            QUEUED.remove(next);
            Optional<Pocket> pocket = PocketState.get(server).of(next.owner);
            // The key has already left the queue, so a missing pocket or door just drops it.
            if (pocket.isEmpty() || pocket.get().door.isEmpty()) return;
            // the view is taken a step out in front of the door
            GateEnd door = pocket.get().door.get();
            var world = Gates.levelOf(server, door.dimension());
            if (world == null) return;
            Vec3 at = viewPoint(door);
            // The key is dropped here as well. The next plan queues it again while its cache entry
            // is stale.
            if (!world.isLoaded(BlockPos.containing(at))) {
                Gates.hold(world, BlockPos.containing(at));
                return;
            }
            Direction facing = Outlook.world(next.outward, door.facing());
            GateEnd end = new GateEnd(door.dimension(), at, facing, Outlook.worldTop(next.outward, door.facing()), 1, 1);
            // Clearing the lowest bit makes the resolution even. For example, 257 becomes 256.
            running = new Job(next, new PanoramaCapture(world, end, QConfig.get(QConfig.GATE_VIEW_RESOLUTION) & ~1,
                    0, 0, 1, 1));
        }
        // The rays setting bounds how much of the capture is done each tick.
        running.capture.step(QConfig.get(QConfig.GATE_VIEW_RAYS));
        if (running.capture.done()) {
            Panorama done = running.capture.result();
            Cached old = CACHE.get(running.key);
            // an identical one is not resent, but the age is reset
            CACHE.put(running.key, old != null && old.panorama.sameAs(done)
                    ? new Cached(old.taken, now, old.panorama) : new Cached(now, now, done));
            running = null;
        }
    }

    /** A spot just in front of the door, out the way it faces. */
    static Vec3 viewPoint(GateEnd door) {
        Vec3 n = new Vec3(door.facing().getStepX(), door.facing().getStepY(), door.facing().getStepZ());
        // 0.8 blocks out along the facing. For example, a door facing east centred at (10.5, 64.5,
        // 3.5) gives (11.3, 64.5, 3.5).
        return door.center().add(n.scale(0.8D));
    }

    /** The cached view out of one side of a pocket, if one was taken. */
    public static Optional<Panorama> viewOf(UUID owner, Direction outward) {
        Cached c = CACHE.get(new Key(owner, outward));
        return c == null ? Optional.empty() : Optional.of(c.panorama);
    }

    public static void forget(UUID player) {
        WHERE.remove(player);
        SENT.remove(player);
    }

    public static void reset() {
        QUEUE.clear();
        QUEUED.clear();
        CACHE.clear();
        WHERE.clear();
        SENT.clear();
        running = null;
    }
}

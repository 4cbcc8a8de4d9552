/*
 * Holds one player's path state. It is saved through CODEC and sent to the client through
 * STREAM_CODEC. Every mutator except setLowHealth sets the dirty flag, and markOnce does so only
 * for a new mark. takeDirty reads and clears that flag, so a caller can poll for changes before
 * saving or syncing. The per-path maps are keyed by ManaPath and stored by id. The stream form
 * adds two numbers from Paths, which the receiving side keeps in viewFloor and viewNext; they are
 * never saved.
 */
package dev.zendera.quintessence.magic.path;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

/**
 * One player's path state: the path walked, stage and points per path, counters, daily use,
 * one-time marks, aspect, hybrid and the Spark. Changed in place by its callers.
 *
 * <p>The client copy also carries {@link #viewFloor()} and {@link #viewNext()}, which only the
 * server can work out from its config.
 */
public final class PathData {

    /** Points given from one source on one in-game day. */
    private record Daily(long day, int used) {
        static final Codec<Daily> CODEC = RecordCodecBuilder.create(i -> i.group(
                Codec.LONG.fieldOf("day").forGetter(Daily::day),
                Codec.INT.fieldOf("used").forGetter(Daily::used)
        ).apply(i, Daily::new));
    }

    /**
     * Ids are kept as strings on disk. On load, an id that ManaPath.byId does not know is skipped,
     * so its entry is lost.
     */
    private static final Codec<Map<ManaPath, Integer>> PER_PATH = Codec.unboundedMap(Codec.STRING, Codec.INT).xmap(
            m -> {
                // EnumMap iterates in enum declaration order.
                Map<ManaPath, Integer> out = new EnumMap<>(ManaPath.class);
                m.forEach((k, v) -> ManaPath.byId(k).ifPresent(p -> out.put(p, v)));
                return out;
            },
            m -> {
                Map<String, Integer> out = new HashMap<>();
                m.forEach((k, v) -> out.put(k.id(), v));
                return out;
            });

    /**
     * Each field is optional, with a default equal to a new PathData's value, so an empty or
     * partial record loads as fresh state.
     */
    public static final Codec<PathData> CODEC = RecordCodecBuilder.create(i -> i.group(
            Codec.STRING.optionalFieldOf("path").forGetter(d -> Optional.ofNullable(d.path).map(ManaPath::id)),
            Codec.BOOL.optionalFieldOf("chosen", false).forGetter(d -> d.chosen),
            PER_PATH.optionalFieldOf("stages", Map.of()).forGetter(d -> d.stages),
            PER_PATH.optionalFieldOf("points", Map.of()).forGetter(d -> d.points),
            Codec.unboundedMap(Codec.STRING, Codec.INT).optionalFieldOf("counts", Map.of()).forGetter(d -> d.counts),
            Codec.unboundedMap(Codec.STRING, Daily.CODEC).optionalFieldOf("daily", Map.of()).forGetter(d -> d.daily),
            Codec.STRING.listOf().optionalFieldOf("marks", List.of()).forGetter(d -> List.copyOf(d.marks)),
            Codec.STRING.optionalFieldOf("aspect").forGetter(d -> Optional.ofNullable(d.aspect).map(Aspect::id)),
            Codec.STRING.optionalFieldOf("hybrid").forGetter(d -> Optional.ofNullable(d.hybrid).map(Hybrid::id)),
            Codec.BOOL.optionalFieldOf("spark", false).forGetter(d -> d.spark),
            Codec.LONG.optionalFieldOf("last_death", Long.MIN_VALUE).forGetter(d -> d.lastDeath),
            Codec.BOOL.optionalFieldOf("low_health", false).forGetter(d -> d.lowHealth),
            Codec.BOOL.optionalFieldOf("vigil", false).forGetter(d -> d.vigilThisLife),
            Codec.LONG.optionalFieldOf("penalty_until", Long.MIN_VALUE).forGetter(d -> d.penaltyUntil)
    ).apply(i, (path, chosen, stages, points, counts, daily, marks, aspect, hybrid, spark, lastDeath, lowHealth,
            vigil, penalty) -> {
        // Decoded values are copied into the new instance's own collections. Its dirty flag starts
        // false.
        PathData d = new PathData();
        // An unknown path id loads as null, meaning no path, while chosen keeps its saved value.
        d.path = path.flatMap(ManaPath::byId).orElse(null);
        d.chosen = chosen;
        d.stages.putAll(stages);
        d.points.putAll(points);
        d.counts.putAll(counts);
        d.daily.putAll(daily);
        d.marks.addAll(marks);
        d.aspect = aspect.flatMap(Aspect::byId).orElse(null);
        d.hybrid = hybrid.flatMap(Hybrid::byId).orElse(null);
        d.spark = spark;
        d.lastDeath = lastDeath;
        d.lowHealth = lowHealth;
        d.vigilThisLife = vigil;
        d.penaltyUntil = penalty;
        return d;
    }));

    /**
     * The saved form is reused as is for the network.
     */
    private static final StreamCodec<RegistryFriendlyByteBuf, PathData> STATE = ByteBufCodecs.fromCodecWithRegistries(CODEC);

    /** The whole state plus the bar's floor and next threshold, worked out on the server as it is sent. */
    public static final StreamCodec<RegistryFriendlyByteBuf, PathData> STREAM_CODEC = StreamCodec.of(
            (buf, d) -> {
                STATE.encode(buf, d);
                // The floor and the next threshold are computed at send time from the server's
                // state.
                buf.writeVarInt(Paths.floor(d));
                // A negative next is sent as 0, the value viewNext reads as a full path.
                buf.writeVarInt(Math.max(0, Paths.next(d)));
            },
            buf -> {
                PathData d = STATE.decode(buf);
                // Must read in the same order as the encoder wrote: state first, then floor, then
                // next.
                d.viewFloor = buf.readVarInt();
                d.viewNext = buf.readVarInt();
                return d;
            });

    private ManaPath path;
    /**
     * setPath(null) never sets this back to false.
     */
    private boolean chosen;
    /**
     * A path with no entry reads as stage 0, and in points as 0.
     */
    private final Map<ManaPath, Integer> stages = new EnumMap<>(ManaPath.class);
    private final Map<ManaPath, Integer> points = new EnumMap<>(ManaPath.class);
    private final Map<String, Integer> counts = new HashMap<>();
    /**
     * Only the latest day is kept for each source.
     */
    private final Map<String, Daily> daily = new HashMap<>();
    /**
     * Insertion order is kept, so marks save in the order they were first set.
     */
    private final Set<String> marks = new LinkedHashSet<>();
    private Aspect aspect;
    private Hybrid hybrid;
    private boolean spark;
    /** {@link Long#MIN_VALUE}: never died. */
    private long lastDeath = Long.MIN_VALUE;
    /**
     * setLowHealth does not mark dirty, so a change here alone is not reported by takeDirty.
     */
    private boolean lowHealth;
    private boolean vigilThisLife;
    /** {@link Long#MIN_VALUE}: no penalty running. */
    private long penaltyUntil = Long.MIN_VALUE;
    /**
     * Not saved or sent.
     */
    private boolean dirty;
    /**
     * Filled only on the decoding side; on an instance that was never decoded, both stay 0.
     */
    private int viewFloor;
    private int viewNext;

    public PathData() {}

    /** The path walked now; null while none is. */
    public ManaPath path() { return path; }

    public void setPath(ManaPath path) {
        this.path = path;
        // A null path clears the current path but leaves chosen as it was.
        if (path != null) chosen = true;
        markDirty();
    }

    /** Whether a path was ever chosen. */
    public boolean chosen() { return chosen; }

    public int stage(ManaPath p) { return stages.getOrDefault(p, 0); }

    public void setStage(ManaPath p, int stage) {
        // No range check here; the stage command limits the value before calling this.
        stages.put(p, stage);
        markDirty();
    }

    public int points(ManaPath p) { return points.getOrDefault(p, 0); }

    public void setPoints(ManaPath p, int value) {
        points.put(p, value);
        markDirty();
    }

    public int count(String key) { return counts.getOrDefault(key, 0); }

    public void addCount(String key, int n) {
        // Adds n to the stored count, or starts at n; a negative n lowers it. Example: 3, then
        // addCount(key, 2), gives 5.
        counts.merge(key, n, Integer::sum);
        markDirty();
    }

    /** Points already given today from {@code source}; a new day starts at nothing. */
    public int usedToday(String source, long day) {
        Daily d = daily.get(source);
        // Example: 4 used on day 10; a request for day 11 returns 0.
        return d == null || d.day() != day ? 0 : d.used();
    }

    public void useToday(String source, long day, int amount) {
        // Example: 4 used on day 10, then useToday(source, 11, 3), stores day 11 with 3, and day
        // 10's count is dropped.
        daily.put(source, new Daily(day, usedToday(source, day) + amount));
        markDirty();
    }

    public boolean hasMark(String mark) { return marks.contains(mark); }

    /** Sets a one-time mark; true only the first time. */
    public boolean markOnce(String mark) {
        // A mark already present returns false and leaves the dirty flag unchanged.
        boolean added = marks.add(mark);
        if (added) markDirty();
        return added;
    }

    public Aspect aspect() { return aspect; }

    public void setAspect(Aspect aspect) {
        this.aspect = aspect;
        markDirty();
    }

    public Hybrid hybrid() { return hybrid; }

    public void setHybrid(Hybrid hybrid) {
        this.hybrid = hybrid;
        markDirty();
    }

    public boolean spark() { return spark; }

    public void setSpark(boolean spark) {
        this.spark = spark;
        markDirty();
    }

    public long lastDeath() { return lastDeath; }

    public void setLastDeath(long time) {
        this.lastDeath = time;
        markDirty();
    }

    public boolean lowHealth() { return lowHealth; }

    public void setLowHealth(boolean low) { this.lowHealth = low; }

    public boolean vigilThisLife() { return vigilThisLife; }

    public void setVigilThisLife(boolean vigil) {
        this.vigilThisLife = vigil;
        markDirty();
    }

    public long penaltyUntil() { return penaltyUntil; }

    public void setPenaltyUntil(long until) {
        this.penaltyUntil = until;
        markDirty();
    }

    public void markDirty() { dirty = true; }

    /** Whether anything changed since the last call; clears the flag. */
    public boolean takeDirty() {
        // Reads and clears in one step, so each change is reported once.
        boolean was = dirty;
        dirty = false;
        return was;
    }

    /** Client copy: the points at which the current stage began. */
    public int viewFloor() { return viewFloor; }

    /** Client copy: the next stage's threshold, 0 when the path is full. */
    public int viewNext() { return viewNext; }
}

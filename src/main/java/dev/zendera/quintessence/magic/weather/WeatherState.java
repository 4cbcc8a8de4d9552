/*
 * Persists the custom weather system's state as saved data on the overworld. The mutable fields
 * are copied into an immutable Snapshot record, which a codec writes to NBT under the key "state"
 * and reads back on load. get() hands every caller the same instance. load() falls back to an
 * empty state when the key is absent or unreadable. In this class only markStart() calls
 * setDirty(), so code that edits the package-visible fields directly must mark the state dirty
 * itself for the change to reach disk.
 */
package dev.zendera.quintessence.magic.weather;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import dev.zendera.quintessence.core.Quintessence;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;

import org.jetbrains.annotations.Nullable;

/** The sky's persisted state: the running phenomenon, the one fading out, the
 * queue of scheduled phenomena, and the gap bookkeeping. Stored with the
 * overworld, so it survives saves and restarts. */
public final class WeatherState extends SavedData {
    private static final String NAME = "quintessence_weather";

    /**
     * A planned phenomenon with a game-time start and a duration in ticks; end() adds the int
     * duration to the long start.
     */
    public record Scheduled(Phenomenon type, long start, int duration) {
        public static final Codec<Scheduled> CODEC = RecordCodecBuilder.create(i -> i.group(
                ActivePhenomenon.TYPE_CODEC.fieldOf("type").forGetter(Scheduled::type),
                Codec.LONG.fieldOf("start").forGetter(Scheduled::start),
                Codec.INT.fieldOf("duration").forGetter(Scheduled::duration)
        ).apply(i, Scheduled::new));
        public long end() { return start + duration; }
    }

    /**
     * Mirrors the fields for the codec, but keys lastStart by phenomenon id string, because the
     * map codec uses string keys. Each optional field has a default, so tags lacking a field still
     * load; for example, a missing planned_through_day becomes Long.MIN_VALUE, matching the field
     * initializer.
     */
    private record Snapshot(Optional<ActivePhenomenon> active, Optional<ActivePhenomenon> fading,
                            List<Scheduled> queue, long plannedThroughDay, long dayOffset,
                            boolean initialized, boolean wasRaining, boolean wasStorm, int salt,
                            Map<String, Long> lastStart) {
        static final Codec<Snapshot> CODEC = RecordCodecBuilder.create(i -> i.group(
                ActivePhenomenon.CODEC.optionalFieldOf("active").forGetter(Snapshot::active),
                ActivePhenomenon.CODEC.optionalFieldOf("fading").forGetter(Snapshot::fading),
                Scheduled.CODEC.listOf().optionalFieldOf("queue", List.of()).forGetter(Snapshot::queue),
                Codec.LONG.optionalFieldOf("planned_through_day", Long.MIN_VALUE).forGetter(Snapshot::plannedThroughDay),
                Codec.LONG.optionalFieldOf("day_offset", 0L).forGetter(Snapshot::dayOffset),
                Codec.BOOL.optionalFieldOf("initialized", false).forGetter(Snapshot::initialized),
                Codec.BOOL.optionalFieldOf("was_raining", false).forGetter(Snapshot::wasRaining),
                Codec.BOOL.optionalFieldOf("was_storm", false).forGetter(Snapshot::wasStorm),
                Codec.INT.optionalFieldOf("salt", 0).forGetter(Snapshot::salt),
                Codec.unboundedMap(Codec.STRING, Codec.LONG).optionalFieldOf("last_start", Map.of()).forGetter(Snapshot::lastStart)
        ).apply(i, Snapshot::new));
    }

    /** Package-visible for the weather code in this package. [lastStart] records
     *  when each phenomenon last began, for the gap check. */
    @Nullable ActivePhenomenon active;
    @Nullable ActivePhenomenon fading;
    final List<Scheduled> queue = new ArrayList<>();
    long plannedThroughDay = Long.MIN_VALUE;
    long dayOffset;
    boolean initialized;
    boolean wasRaining;
    boolean wasStorm;
    int salt;
    /**
     * An EnumMap keyed by phenomenon; it is converted to id strings only when saving.
     */
    final Map<Phenomenon, Long> lastStart = new EnumMap<>(Phenomenon.class);

    public WeatherState() {}

    private WeatherState(Snapshot s) {
        active = s.active().orElse(null);
        fading = s.fading().orElse(null);
        queue.addAll(s.queue());
        // Re-sorting restores the start-time order whatever order the stored list had.
        sortQueue();
        plannedThroughDay = s.plannedThroughDay();
        dayOffset = s.dayOffset();
        initialized = s.initialized();
        wasRaining = s.wasRaining();
        wasStorm = s.wasStorm();
        salt = s.salt();
        // Ids that Phenomenon.byId cannot resolve are dropped instead of failing the whole load.
        for (var e : s.lastStart().entrySet()) {
            var ph = Phenomenon.byId(e.getKey());
            if (ph != null) lastStart.put(ph, e.getValue());
        }
    }

    /** Note that a phenomenon began, for the gap check. */
    public void markStart(Phenomenon p, long start) {
        lastStart.put(p, start);
        // Marks the data dirty so the new start time is written on the next save.
        setDirty();
    }

    @Nullable
    public Long lastStart(Phenomenon p) {
        return lastStart.get(p);
    }

    /** Is a start of this kind at {@code start} at least {@code gap} away from
     *  when it last began and from every queued start of the same kind? */
    public boolean gapAllows(Phenomenon p, long start, long gap) {
        if (gap <= 0) return true; // no gap configured
        Long last = lastStart.get(p);
        // Math.abs makes the gap symmetric. With a gap of 24000, a last start of 10000 and a
        // proposed start of 30000, the difference is 20000, which is under 24000, so the start is
        // refused.
        if (last != null && Math.abs(start - last) < gap) return false;
        // Queued starts of the same type count both before and after the proposed start, so a call
        // cannot crowd a scheduled one.
        for (var s : queue) if (s.type() == p && Math.abs(start - s.start()) < gap) return false;
        return true;
    }

    private static WeatherState load(CompoundTag tag, HolderLookup.Provider reg) {
        Tag data = tag.get("state");
        if (data == null) return new WeatherState();
        // resultOrPartial logs the error and keeps a partial result when the codec can recover
        // one; otherwise the state starts empty.
        return Snapshot.CODEC.parse(NbtOps.INSTANCE, data)
                .resultOrPartial(e -> Quintessence.LOG.warn("Quintessence: could not read the weather state ({}), starting fresh", e))
                .map(WeatherState::new)
                .orElseGet(WeatherState::new);
    }

    /** Keep the queue ordered by start time. */
    void sortQueue() {
        queue.sort(Comparator.comparingLong(Scheduled::start));
    }

    /** This world's weather state, stored with the overworld. */
    public static WeatherState get(MinecraftServer server) {
        // computeIfAbsent uses load() for existing data and the no-arg constructor otherwise, then
        // caches the instance in the overworld's data storage.
        return server.overworld().getDataStorage().computeIfAbsent(new SavedData.Factory<>(WeatherState::new, WeatherState::load, null), NAME);
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider reg) {
        // Wraps the nullable fields as Optionals and copies the queue, so the encoded snapshot
        // does not depend on later changes to this object.
        var snapshot = new Snapshot(Optional.ofNullable(active), Optional.ofNullable(fading),
                List.copyOf(queue), plannedThroughDay, dayOffset, initialized, wasRaining, wasStorm, salt, lastStartById());
        // If encoding fails, "state" is left unwritten, and the next load starts fresh.
        Snapshot.CODEC.encodeStart(NbtOps.INSTANCE, snapshot)
                .resultOrPartial(e -> Quintessence.LOG.error("Quintessence: could not save the weather state: {}", e))
                .ifPresent(encoded -> tag.put("state", encoded));
        return tag;
    }

    private Map<String, Long> lastStartById() {
        var out = new HashMap<String, Long>();
        for (var e : lastStart.entrySet()) out.put(e.getKey().id(), e.getValue());
        return out;
    }

    @Nullable public ActivePhenomenon active() { return active; }

    @Nullable public ActivePhenomenon fading() { return fading; }

    /**
     * Returns a copy, so callers cannot reorder or edit the queue and break its ordering.
     */
    public List<Scheduled> queue() { return List.copyOf(queue); }

    /** The active phenomenon, if it is of this type. */
    @Nullable
    public ActivePhenomenon get(Phenomenon type) {
        // Only the active slot is checked; a fading phenomenon of this type is not returned.
        return active != null && active.type() == type ? active : null;
    }

    /** Intensity of the phenomenon now, 0 when it is not active. */
    public float intensity(Phenomenon type, long now) {
        // Yields 0 when the type is not active, so a fading phenomenon contributes no intensity
        // here.
        var a = get(type);
        return a == null ? 0F : a.intensity(now);
    }
}

package dev.zendera.quintessence.magic.necro;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import io.netty.buffer.ByteBuf;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.ResourceLocation;

/**
 * Souls held by a player, counted by entity kind, with the selected kind and the
 * kind most recently added.
 */
public record Souls(Map<ResourceLocation, Integer> counts,
                    Optional<ResourceLocation> selected,
                    Optional<ResourceLocation> last) {
    public static final Souls EMPTY =
            new Souls(Map.of(), Optional.empty(), Optional.empty());

    public static final Codec<Souls> CODEC = RecordCodecBuilder.create(i -> i.group(
            Codec.unboundedMap(ResourceLocation.CODEC, Codec.INT)
                    .optionalFieldOf("counts", Map.of()).forGetter(Souls::counts),
            ResourceLocation.CODEC.optionalFieldOf("selected").forGetter(Souls::selected),
            ResourceLocation.CODEC.optionalFieldOf("last").forGetter(Souls::last)
    ).apply(i, Souls::new));

    public static final StreamCodec<ByteBuf, Souls> STREAM_CODEC =
            ByteBufCodecs.fromCodec(CODEC);

    /**
     * Null, zero and negative counts are dropped, so a spent kind leaves the map. The stored map
     * is immutable.
     */
    public Souls {
        Map<ResourceLocation, Integer> clean = new HashMap<>();
        counts.forEach((k, v) -> { if (v != null && v > 0) clean.put(k, v); });
        counts = Map.copyOf(clean);
    }

    public int total() {
        int n = 0;
        for (int v : counts.values()) n += v;
        return n;
    }

    public int count(ResourceLocation kind) {
        return counts.getOrDefault(kind, 0);
    }

    /** Add up to {@code n}, clipped by the remaining capacity. */
    public Souls add(ResourceLocation kind, int n, int capacity) {
        // With capacity 50, 45 held and n 12, 5 are added.
        int room = Math.max(0, capacity - total());
        int add = Math.min(n, room);
        if (add <= 0) return this;
        Map<ResourceLocation, Integer> map = new HashMap<>(counts);
        map.merge(kind, add, Integer::sum);
        return new Souls(map, selected, Optional.of(kind)); // the added kind becomes the last one
    }

    /** Capacity room currently free. */
    public int room(int capacity) {
        return Math.max(0, capacity - total());
    }

    /** Consume {@code n} of one kind; unchanged if there are not enough. */
    public Souls take(ResourceLocation kind, int n) {
        // Returns this same instance when nothing is taken.
        if (n <= 0 || count(kind) < n) return this;
        Map<ResourceLocation, Integer> map = new HashMap<>(counts);
        // A kind taken down to 0 is removed by the constructor.
        map.merge(kind, -n, Integer::sum);
        return new Souls(map, selected, last);
    }

    /** The most numerous pile that can cover {@code n}. */
    public Optional<ResourceLocation> payer(int n) {
        // Counts are always positive, so n of 0 or less matches every pile. Equal piles resolve by
        // map iteration order, which is not fixed.
        return counts.entrySet().stream()
                .filter(e -> e.getValue() >= n)
                .max(Map.Entry.comparingByValue())
                .map(Map.Entry::getKey);
    }

    public Souls select(ResourceLocation kind) {
        // Null clears the selection.
        return new Souls(counts, Optional.ofNullable(kind), last);
    }

    /** The selected kind if still held, else the last added kind if still held, else the most numerous pile. */
    public Optional<ResourceLocation> chosen() {
        // A spent selection falls through to the last added kind.
        if (selected.isPresent() && count(selected.get()) > 0) return selected;
        if (last.isPresent() && count(last.get()) > 0) return last;
        // Empty only when no souls are held.
        return counts.entrySet().stream().max(Map.Entry.comparingByValue()).map(Map.Entry::getKey);
    }

    /** Takes one soul from every kind holding more than {@code floor}. */
    public Souls decayed(int floor) {
        Map<ResourceLocation, Integer> map = new HashMap<>(counts);
        boolean changed = false;
        for (Map.Entry<ResourceLocation, Integer> e : counts.entrySet()) {
            if (e.getValue() > floor) {
                map.put(e.getKey(), e.getValue() - 1);
                changed = true;
            }
        }
        // Returns this same instance when no pile was above the floor.
        return changed ? new Souls(map, selected, last) : this;
    }

}

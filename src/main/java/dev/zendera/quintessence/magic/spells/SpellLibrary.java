package dev.zendera.quintessence.magic.spells;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import dev.zendera.quintessence.magic.pentagram.SpellMatrix;

import io.netty.buffer.ByteBuf;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

/**
 * A collection of saved spell matrices, each with an optional name, a
 * favourite flag and the time it was saved.
 */
public record SpellLibrary(List<Entry> entries) {
    /** Most entries a library holds. */
    public static final int MAX = 40;

    /** Longest entry name, in characters. */
    public static final int NAME = 24;

    /**
     * One saved spell: the matrix, its name, whether it is a favourite, and
     * when it was saved.
     */
    public record Entry(SpellMatrix matrix, String name, boolean favourite, long saved) {
        /**
         * Missing name, favourite and saved fields decode as "", false and 0, so an entry holding
         * only a matrix still loads.
         */
        public static final Codec<Entry> CODEC = RecordCodecBuilder.create(i -> i.group(
                SpellMatrix.CODEC.fieldOf("matrix").forGetter(Entry::matrix),
                Codec.STRING.optionalFieldOf("name", "").forGetter(Entry::name),
                Codec.BOOL.optionalFieldOf("favourite", false).forGetter(Entry::favourite),
                Codec.LONG.optionalFieldOf("saved", 0L).forGetter(Entry::saved)
        ).apply(i, Entry::new));
        public static final StreamCodec<ByteBuf, Entry> STREAM_CODEC = StreamCodec.composite(
                SpellMatrix.STREAM_CODEC, Entry::matrix,
                ByteBufCodecs.STRING_UTF8, Entry::name,
                ByteBufCodecs.BOOL, Entry::favourite,
                ByteBufCodecs.VAR_LONG, Entry::saved,
                Entry::new
        );
    }

    /**
     * Unlike the stream codec, this codec puts no limit on list length.
     */
    public static final Codec<SpellLibrary> CODEC =
            Entry.CODEC.listOf().xmap(SpellLibrary::new, SpellLibrary::entries);
    /**
     * On the network, decoding a list longer than MAX fails.
     */
    public static final StreamCodec<ByteBuf, SpellLibrary> STREAM_CODEC =
            Entry.STREAM_CODEC.apply(ByteBufCodecs.list(SpellLibrary.MAX))
                    .map(SpellLibrary::new, SpellLibrary::entries);

    public static final SpellLibrary EMPTY = new SpellLibrary(List.of());

    public SpellLibrary {
        // Copied into an unmodifiable list, so a library never changes after construction and
        // every edit returns a new one.
        entries = List.copyOf(entries);
    }

    /** A name as the library keeps it: trimmed, runs of whitespace collapsed
     * to one space, and cut to {@link #NAME} characters. */
    public static String clean(String name) {
        // Null becomes empty. Example: "  Fire   bolt " becomes "Fire bolt".
        String n = (name == null ? "" : name.strip()).replaceAll("\\s+", " ");
        return n.length() > NAME ? n.substring(0, NAME) : n;
    }

    public boolean full() {
        // Full at exactly MAX entries.
        return entries.size() >= MAX;
    }

    public boolean has(SpellMatrix m) {
        // Duplicates are judged by the matrix alone; names, flags and save times are ignored.
        return entries.stream().anyMatch(e -> e.matrix().equals(m));
    }

    /** This library with {@code m} appended — unchanged if it already holds
     * it or is full. */
    public SpellLibrary with(SpellMatrix m, long now) {
        // Returns this same instance when nothing is added.
        if (full() || has(m)) {
            return this;
        }
        List<Entry> out = new ArrayList<>(entries);
        // New entries start unnamed and not favourite.
        out.add(new Entry(m, "", false, now));
        return new SpellLibrary(out);
    }

    /** The entry at {@code index}, or empty if out of range. */
    public Optional<Entry> get(int index) {
        return index >= 0 && index < entries.size() ? Optional.of(entries.get(index)) : Optional.empty();
    }

    /** This library with the entry at {@code index} removed — unchanged if out
     * of range. */
    public SpellLibrary without(int index) {
        if (index < 0 || index >= entries.size()) {
            return this;
        }
        List<Entry> out = new ArrayList<>(entries);
        out.remove(index);
        return new SpellLibrary(out);
    }

    /** This library with the entry at {@code index} renamed — unchanged if out
     * of range. */
    public SpellLibrary renamed(int index, String name) {
        // The new name goes through clean, so it is stored trimmed, collapsed and cut to NAME.
        return replace(index, e -> new Entry(e.matrix(), clean(name), e.favourite(), e.saved()));
    }

    /** This library with the favourite flag of the entry at {@code index}
     * flipped. */
    public SpellLibrary toggled(int index) {
        return replace(index, e -> new Entry(e.matrix(), e.name(), !e.favourite(), e.saved()));
    }

    private SpellLibrary replace(int index, java.util.function.UnaryOperator<Entry> f) {
        if (index < 0 || index >= entries.size()) {
            return this;
        }
        List<Entry> out = new ArrayList<>(entries);
        out.set(index, f.apply(entries.get(index)));
        return new SpellLibrary(out);
    }
}

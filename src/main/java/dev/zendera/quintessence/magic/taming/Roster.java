/*
 * Keeps one immutable list of per-mob entries that is saved through a Codec and sent over the
 * network through a stream codec built from that same Codec. Changes never alter a roster; they
 * return a new one. with drops any entry for the same mob id before appending, so rosters built
 * with it hold one entry per mob. without hands back the same instance when nothing matched.
 */
package dev.zendera.quintessence.magic.taming;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import io.netty.buffer.ByteBuf;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.UUIDUtil;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.ResourceLocation;

/** An immutable list of roster entries, one per mob. */
public record Roster(List<Entry> entries) {
    public static final Roster EMPTY = new Roster(List.of());

    public record Entry(UUID mob, ResourceLocation type, String name, float bond, float reserve,
                        ResourceLocation dimension, BlockPos pos) {
        /**
         * A missing name decodes as an empty string and a missing bond or reserve as 0. A missing
         * mob, type, dimension or pos makes the decode fail.
         */
        public static final Codec<Entry> CODEC = RecordCodecBuilder.create(i -> i.group(
                UUIDUtil.CODEC.fieldOf("mob").forGetter(Entry::mob),
                ResourceLocation.CODEC.fieldOf("type").forGetter(Entry::type),
                Codec.STRING.optionalFieldOf("name", "").forGetter(Entry::name),
                Codec.FLOAT.optionalFieldOf("bond", 0f).forGetter(Entry::bond),
                Codec.FLOAT.optionalFieldOf("reserve", 0f).forGetter(Entry::reserve),
                ResourceLocation.CODEC.fieldOf("dimension").forGetter(Entry::dimension),
                BlockPos.CODEC.fieldOf("pos").forGetter(Entry::pos)
        ).apply(i, Entry::new));
    }

    public static final Codec<Roster> CODEC = Entry.CODEC.listOf().xmap(Roster::new, Roster::entries);
    public static final StreamCodec<ByteBuf, Roster> STREAM_CODEC = ByteBufCodecs.fromCodec(CODEC);

    public Roster {
        // The copy is unmodifiable, so later changes to the caller's list never reach the roster,
        // and a null list or null entry throws NullPointerException.
        entries = List.copyOf(entries);
    }

    public int size() {
        return entries.size();
    }

    public boolean has(UUID mob) {
        // This is a linear scan over all entries, and it is the same id test that with and without
        // use.
        return entries.stream().anyMatch(e -> e.mob().equals(mob));
    }

    public double reserved() {
        // The float reserves are summed as a double, and an empty roster gives 0.
        double sum = 0;
        for (Entry e : entries) sum += e.reserve();
        return sum;
    }

    /** A roster with this mob added (or replaced) at the end. */
    public Roster with(Entry entry) {
        List<Entry> out = new ArrayList<>(entries);
        // Removing before appending moves a replaced mob to the end: adding a new B to [A, B, C]
        // gives [A, C, B].
        out.removeIf(e -> e.mob().equals(entry.mob()));
        out.add(entry);
        return new Roster(out);
    }

    /** A roster without this mob - or this same one when the mob was not there. */
    public Roster without(UUID mob) {
        List<Entry> out = new ArrayList<>(entries);
        out.removeIf(e -> e.mob().equals(mob));
        // Equal sizes mean nothing was removed, so callers can detect a no-op by identity.
        return out.size() == entries.size() ? this : new Roster(out);
    }
}

/*
 * Keeps a player's named saved places as an unmodifiable list, with one codec for saved data and
 * one for the network. Names pass through clean and are compared without case, so with either
 * moves the entry that has the same name or appends a new one while there is room. full lets a
 * caller learn beforehand whether a save would be dropped, and without removes by the same name
 * rule. Each change returns a new record and leaves the old one as it was.
 */
package dev.zendera.quintessence.magic.gate;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import io.netty.buffer.ByteBuf;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.ResourceLocation;

/** the places the picker remembered, kept on the player. */
public record FarPlaces(List<FarPlaces.Place> places) {
    /** most places a player can keep. */
    public static final int MAX = 16;

    /** longest kept name. */
    public static final int NAME = 24;

    /** a named point in a dimension. */
    public record Place(String name, ResourceLocation dimension, BlockPos pos) {
        public static final Codec<Place> CODEC = RecordCodecBuilder.create(i -> i.group(
                Codec.STRING.fieldOf("name").forGetter(Place::name),
                ResourceLocation.CODEC.fieldOf("dimension").forGetter(Place::dimension),
                BlockPos.CODEC.fieldOf("pos").forGetter(Place::pos)).apply(i, Place::new));

        public static final StreamCodec<ByteBuf, Place> STREAM_CODEC = StreamCodec.composite(
                ByteBufCodecs.STRING_UTF8, Place::name,
                ResourceLocation.STREAM_CODEC, Place::dimension,
                BlockPos.STREAM_CODEC, Place::pos,
                Place::new);
    }

    public static final Codec<FarPlaces> CODEC = Place.CODEC.listOf().xmap(FarPlaces::new, FarPlaces::places);

    /**
     * The stream codec refuses a list longer than MAX when it decodes, while the saved-data codec
     * above sets no such bound.
     */
    public static final StreamCodec<ByteBuf, FarPlaces> STREAM_CODEC = Place.STREAM_CODEC.apply(ByteBufCodecs.list(MAX))
            .map(FarPlaces::new, FarPlaces::places);

    public static final FarPlaces EMPTY = new FarPlaces(List.of());

    public FarPlaces {
        // List.copyOf makes the stored list unmodifiable and throws on a null list or null
        // elements.
        places = List.copyOf(places);
    }

    /**
     * Trims, collapses inner whitespace runs to one space, and cuts to NAME characters, e.g. "  My
     * Home " becomes "My Home"; null becomes "".
     */
    public static String clean(String name) {
        String n = name == null ? "" : name.strip().replaceAll("\\s+", " ");
        return n.length() > NAME ? n.substring(0, NAME) : n;
    }

    /** a new place, a moved one, or nothing when full or anonymous. names are unique, no case. */
    public FarPlaces with(Place place) {
        String name = clean(place.name());
        // A name that cleans to nothing is ignored and the same record comes back.
        if (name.isEmpty()) return this;
        List<Place> out = new ArrayList<>();
        boolean replaced = false;
        for (Place p : places) {
            // A match keeps its slot but takes the new spelling, so saving "home" over "Home"
            // leaves one entry named "home".
            if (p.name().equalsIgnoreCase(name)) {
                out.add(new Place(name, place.dimension(), place.pos()));
                replaced = true;
            } else out.add(p);
        }
        if (!replaced) {
            // A new name on a full list is dropped without notice, which is why FarGate asks full
            // first.
            if (out.size() >= MAX) return this;
            out.add(new Place(name, place.dimension(), place.pos()));
        }
        return new FarPlaces(out);
    }

    public boolean full(String name) {
        String n = clean(name);
        // True only for a new name on a full list; re-saving an existing name still fits.
        return places.size() >= MAX && places.stream().noneMatch(p -> p.name().equalsIgnoreCase(n));
    }

    public FarPlaces without(String name) {
        String n = clean(name);
        return new FarPlaces(places.stream().filter(p -> !p.name().equalsIgnoreCase(n)).toList());
    }
}

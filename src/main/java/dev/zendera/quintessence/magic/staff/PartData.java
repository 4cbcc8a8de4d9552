/*
 * Holds what one staff part carries: its material and its rune slots, where an empty Optional
 * marks an empty slot that may sit between filled ones. Both codecs store the slots as strings,
 * with "" for an empty slot, through toStrings and fromStrings, which StaffData also uses.
 * withRune returns a new instance, and the constructor copies the list, so an instance never
 * shares its rune list with a caller.
 */
package dev.zendera.quintessence.magic.staff;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import io.netty.buffer.ByteBuf;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.ResourceLocation;

/** What lives in one socket. The rune slot count belongs to the material, not the part. **/
public record PartData(StaffPart part, ResourceLocation material, List<Optional<ResourceLocation>> runes) {

    /**
     * A missing "runes" field decodes as no slots.
     */
    public static final Codec<PartData> CODEC = RecordCodecBuilder.create(i -> i.group(
            StaffPart.CODEC.fieldOf("part").forGetter(PartData::part),
            ResourceLocation.CODEC.fieldOf("material").forGetter(PartData::material),
            Codec.STRING.listOf().optionalFieldOf("runes", List.of()).forGetter(p -> toStrings(p.runes()))
    ).apply(i, (part, material, runes) -> new PartData(part, material, fromStrings(runes))));

    /**
     * The rune list is limited to 8 entries on the network.
     */
    public static final StreamCodec<ByteBuf, PartData> STREAM_CODEC = StreamCodec.composite(
            StaffPart.STREAM_CODEC, PartData::part,
            ResourceLocation.STREAM_CODEC, PartData::material,
            ByteBufCodecs.STRING_UTF8.apply(ByteBufCodecs.list(8)), p -> toStrings(p.runes()),
            (part, material, runes) -> new PartData(part, material, fromStrings(runes))
    );

    public PartData {
        // List.copyOf gives an unmodifiable copy and rejects null elements, so a list holding a
        // null Optional fails here.
        runes = List.copyOf(runes);
    }

    public PartData(StaffPart part, ResourceLocation material) {
        this(part, material, List.of());
    }

    public List<ResourceLocation> runeIds() {
        // Empty slots are dropped and positions are lost: [a, empty, b] gives [a, b].
        return runes.stream().flatMap(Optional::stream).toList();
    }

    /** Copy with one rune slot changed; grows the list so the index exists and trims trailing empty slots. */
    public PartData withRune(int slot, Optional<ResourceLocation> rune) {
        // Example: [a] with slot 2 set to b becomes [a, empty, b]; setting slot 2 back to empty
        // trims the list to [a]. A negative slot skips the padding loop and fails in set.
        List<Optional<ResourceLocation>> rs = new ArrayList<>(runes);
        while (rs.size() <= slot) rs.add(Optional.empty());
        rs.set(slot, rune);
        while (!rs.isEmpty() && rs.get(rs.size() - 1).isEmpty()) rs.remove(rs.size() - 1);
        return new PartData(part, material, rs);
    }

    static List<String> toStrings(List<Optional<ResourceLocation>> v) {
        // An empty slot becomes "", the marker that fromStrings turns back into an empty slot.
        return v.stream().map(o -> o.map(ResourceLocation::toString).orElse("")).toList();
    }

    static List<Optional<ResourceLocation>> fromStrings(List<String> v) {
        // A string that fails to parse also becomes an empty slot, so one bad entry does not fail
        // the whole decode.
        return v.stream().map(s -> s.isEmpty() ? Optional.<ResourceLocation>empty()
                : Optional.ofNullable(ResourceLocation.tryParse(s))).toList();
    }
}

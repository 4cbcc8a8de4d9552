/*
 * Holds a whole staff as three material ids plus the rune slots of its head. part splits the staff
 * back into PartData and of joins three PartData, so runes survive the round trip only on the
 * head. Runes are encoded the same way as in PartData.
 */
package dev.zendera.quintessence.magic.staff;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import io.netty.buffer.ByteBuf;

import java.util.List;
import java.util.Optional;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.ResourceLocation;

/**
 * A fully assembled staff. Only the head carries runes.
 **/
public record StaffData(
        ResourceLocation core,
        ResourceLocation head,
        ResourceLocation handle,
        List<Optional<ResourceLocation>> runes
) {

    public static final Codec<StaffData> CODEC = RecordCodecBuilder.create(i -> i.group(
            ResourceLocation.CODEC.fieldOf("core").forGetter(StaffData::core),
            ResourceLocation.CODEC.fieldOf("head").forGetter(StaffData::head),
            ResourceLocation.CODEC.fieldOf("handle").forGetter(StaffData::handle),
            Codec.STRING.listOf().optionalFieldOf("runes", List.of()).forGetter(s -> PartData.toStrings(s.runes()))
    ).apply(i, (core, head, handle, runes) ->
            new StaffData(core, head, handle, PartData.fromStrings(runes))));

    /**
     * As in PartData, at most 8 rune entries go over the network.
     */
    public static final StreamCodec<ByteBuf, StaffData> STREAM_CODEC = StreamCodec.composite(
            ResourceLocation.STREAM_CODEC, StaffData::core,
            ResourceLocation.STREAM_CODEC, StaffData::head,
            ResourceLocation.STREAM_CODEC, StaffData::handle,
            ByteBufCodecs.STRING_UTF8.apply(ByteBufCodecs.list(8)), s -> PartData.toStrings(s.runes()),
            (core, head, handle, runes) -> new StaffData(core, head, handle, PartData.fromStrings(runes))
    );

    public StaffData {
        // The copy keeps the record's rune list unmodifiable and independent of the caller's list.
        runes = List.copyOf(runes);
    }

    public ResourceLocation material(StaffPart part) {
        return switch (part) {
            case CORE -> core;
            case HEAD -> head;
            case HANDLE -> handle;
        };
    }

    public List<ResourceLocation> runeIds() {
        return runes.stream().flatMap(Optional::stream).toList();
    }

    public PartData part(StaffPart part) {
        // Core and handle always come back with no runes, whatever the staff holds.
        return new PartData(part, material(part), part == StaffPart.HEAD ? runes : List.of());
    }

    public static StaffData of(PartData core, PartData head, PartData handle) {
        // Any runes on the core or handle PartData are dropped here.
        return new StaffData(core.material(), head.material(), handle.material(), head.runes());
    }
}

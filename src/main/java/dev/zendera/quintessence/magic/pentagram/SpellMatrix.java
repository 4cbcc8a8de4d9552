/*
 * Immutable description of a cast: the spell id, a five-vertex drawing with its link mask, five
 * rune seats, an optional focus, one optional carried matrix and an optional look number. The
 * compact constructor normalises every instance, and all shorter constructors and with* copies
 * pass through it, so its rules hold everywhere. CODEC stores the matrix as data, writing empty
 * entries as empty strings. STREAM_CODEC sends it over the network, with the carried matrix as a
 * flagged second block.
 */
package dev.zendera.quintessence.magic.pentagram;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import dev.zendera.quintessence.magic.spells.SpellFocus;

import io.netty.buffer.ByteBuf;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.ResourceLocation;

public record SpellMatrix(ResourceLocation spell,
                          List<Optional<ResourceLocation>> vertices,
                          int links,
                          List<Optional<ResourceLocation>> runes,
                          Optional<SpellFocus> focus,
                          Optional<SpellMatrix> carried,
                          Optional<Integer> look) {

    /**
     * Fields that have defaults may be absent. The carried field refers back to CODEC through
     * lazyInitialized, because CODEC is not yet assigned while it is being built.
     */
    public static final Codec<SpellMatrix> CODEC = RecordCodecBuilder.create(i -> i.group(
            ResourceLocation.CODEC.fieldOf("spell").forGetter(SpellMatrix::spell),
            Codec.STRING.listOf().optionalFieldOf("vertices", List.of())
                    .forGetter(m -> toStrings(m.vertices())),
            Codec.INT.optionalFieldOf("links", 0).forGetter(SpellMatrix::links),
            Codec.STRING.listOf().optionalFieldOf("runes", List.of())
                    .forGetter(m -> toStrings(m.runes())),
            SpellFocus.CODEC.optionalFieldOf("focus").forGetter(SpellMatrix::focus),
            Codec.lazyInitialized(() -> SpellMatrix.CODEC).optionalFieldOf("carried")
                    .forGetter(SpellMatrix::carried),
            Codec.INT.optionalFieldOf("look").forGetter(SpellMatrix::look)
    ).apply(i, (spell, vertices, links, runes, focus, carried, look) ->
            new SpellMatrix(spell, fromStrings(vertices), links,
                    fromStrings(runes), focus, carried, look)));

    /** Every field but the carried matrix; STREAM_CODEC adds that one level. */
    private static final StreamCodec<ByteBuf, SpellMatrix> BASE_STREAM =
            StreamCodec.composite(
                    ResourceLocation.STREAM_CODEC, SpellMatrix::spell,
                    ByteBufCodecs.STRING_UTF8.apply(ByteBufCodecs.list(5)),
                    m -> toStrings(m.vertices()),
                    ByteBufCodecs.VAR_INT, SpellMatrix::links,
                    // At most five entries, as the record always holds.
                    ByteBufCodecs.STRING_UTF8.apply(ByteBufCodecs.list(5)),
                    m -> toStrings(m.runes()),
                    ByteBufCodecs.optional(SpellFocus.STREAM_CODEC), SpellMatrix::focus,
                    ByteBufCodecs.optional(ByteBufCodecs.VAR_INT), SpellMatrix::look,
                    (spell, vertices, links, runes, focus, look) ->
                            new SpellMatrix(spell, fromStrings(vertices), links,
                                    fromStrings(runes), focus, Optional.empty(), look));

    /**
     * Wire layout: the base fields of the matrix, one boolean, then, only if that boolean is true,
     * the base fields of the carried matrix. decode and encode must keep this order. Only one
     * level is sent, which matches the constructor's one-level limit.
     */
    public static final StreamCodec<ByteBuf, SpellMatrix> STREAM_CODEC =
            new StreamCodec<>() {
                @Override
                public SpellMatrix decode(ByteBuf buf) {
                    SpellMatrix m = BASE_STREAM.decode(buf);
                    return buf.readBoolean()
                            ? m.withCarried(Optional.of(BASE_STREAM.decode(buf))) : m;
                }

                @Override
                public void encode(ByteBuf buf, SpellMatrix m) {
                    BASE_STREAM.encode(buf, m.withCarried(Optional.empty()));
                    buf.writeBoolean(m.carried().isPresent());
                    m.carried().ifPresent(c ->
                            BASE_STREAM.encode(buf, c.withCarried(Optional.empty())));
                }
            };

    public SpellMatrix {
        // Both lists are padded with empties or cut to five entries, so index i is always vertex
        // or seat i.
        vertices = five(vertices);
        runes = five(runes);
        // Only the ten EDGES bits survive; for example, 0x7FF becomes 0x3FF.
        links &= (1 << Pentagram.EDGES.length) - 1;
        if (carried == null) carried = Optional.empty();
        // Nesting is limited to one level: a carried matrix that itself carries one has that inner
        // matrix dropped.
        carried = carried.map(c -> c.carried().isPresent() ? c.withCarried(Optional.empty()) : c);
        if (look == null) look = Optional.empty();
        // Looks outside 1..511 are dropped.
        look = look.filter(v -> v > 0 && v < 512);
    }

    /**
     * The shorter constructors chain down to the canonical one, filling the omitted parts with
     * empty values.
     */
    public SpellMatrix(ResourceLocation spell,
                       List<Optional<ResourceLocation>> vertices,
                       int links,
                       List<Optional<ResourceLocation>> runes,
                       Optional<SpellFocus> focus,
                       Optional<SpellMatrix> carried) {
        this(spell, vertices, links, runes, focus, carried, Optional.empty());
    }

    public SpellMatrix(ResourceLocation spell,
                       List<Optional<ResourceLocation>> vertices, int links,
                       List<Optional<ResourceLocation>> runes,
                       Optional<SpellFocus> focus) {
        this(spell, vertices, links, runes, focus, Optional.empty());
    }

    public SpellMatrix(ResourceLocation spell,
                       List<Optional<ResourceLocation>> vertices,
                       int links, List<Optional<ResourceLocation>> runes) {
        this(spell, vertices, links, runes, Optional.empty());
    }

    public SpellMatrix(ResourceLocation spell,
                       List<Optional<ResourceLocation>> vertices, int links) {
        this(spell, vertices, links, List.of());
    }

    private static List<Optional<ResourceLocation>> five(List<Optional<ResourceLocation>> v) {
        // Copying first lets the input be any size: seven entries keep the first five, and two
        // entries gain three empties.
        List<Optional<ResourceLocation>> out = new ArrayList<>(v);
        while (out.size() < Pentagram.VERTICES) out.add(Optional.empty());
        return Collections.unmodifiableList(out.subList(0, Pentagram.VERTICES));
    }

    /** No drawing and no runes: the bare spell. */
    public static SpellMatrix plain(ResourceLocation spell) {
        // List.of() is padded to five empty vertices, and links 0 lights nothing.
        return new SpellMatrix(spell, List.of(), 0);
    }

    /**
     * Each with* copy rebuilds through the canonical constructor, so the normalisation runs again;
     * for example, withLook of 600 leaves look empty.
     */
    public SpellMatrix withRunes(List<Optional<ResourceLocation>> runes) {
        return new SpellMatrix(spell, vertices, links, runes, focus, carried, look);
    }

    public SpellMatrix withFocus(Optional<SpellFocus> focus) {
        return new SpellMatrix(spell, vertices, links, runes, focus, carried, look);
    }

    public SpellMatrix withSpell(ResourceLocation spell) {
        return new SpellMatrix(spell, vertices, links, runes, focus, carried, look);
    }

    public SpellMatrix withDrawing(List<Optional<ResourceLocation>> vertices, int links) {
        return new SpellMatrix(spell, vertices, links, runes, focus, carried, look);
    }

    public SpellMatrix withLook(Optional<Integer> look) {
        return new SpellMatrix(spell, vertices, links, runes, focus, carried, look);
    }

    public SpellMatrix withCarried(Optional<SpellMatrix> carried) {
        return new SpellMatrix(spell, vertices, links, runes, focus, carried, look);
    }

    /** The runes in their seats, empties dropped. */
    public List<ResourceLocation> runeIds() {
        return runes.stream().flatMap(Optional::stream).toList();
    }

    /** The charged ones — a seat charges only while the pentagram lights
     *  one of its chords ({@link Pentagram#runeActive}). */
    public List<ResourceLocation> activeRuneIds() {
        // Seat i is tested as pentagram slot i, and the output keeps seat order.
        List<ResourceLocation> out = new ArrayList<>();
        for (int i = 0; i < runes.size(); i++) {
            if (runes.get(i).isPresent() && Pentagram.runeActive(links, i)) {
                out.add(runes.get(i).get());
            }
        }
        return out;
    }

    private static List<String> toStrings(List<Optional<ResourceLocation>> v) {
        // Empty entries become "", which fromStrings turns back into empty, so the two methods
        // round-trip for parseable ids.
        return v.stream().map(o -> o.map(ResourceLocation::toString).orElse("")).toList();
    }

    private static List<Optional<ResourceLocation>> fromStrings(List<String> v) {
        return v.stream().map(s -> s.isEmpty()
                        ? Optional.<ResourceLocation>empty()
                        // Unparseable ids read as empty.
                        : Optional.ofNullable(ResourceLocation.tryParse(s)))
                .toList();
    }
}

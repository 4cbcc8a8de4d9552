package dev.zendera.quintessence.magic.spells;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import dev.zendera.quintessence.magic.Knowledge;
import dev.zendera.quintessence.registry.QAttachments;

import io.netty.buffer.ByteBuf;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;

/**
 * A player's saved rune kits: named loadouts of five runes plus an
 * optional focus. Kits hold at most {@link #MAX} entries, each needing at
 * least one rune or a focus.
 */
public final class RuneKits {

    public static final int MAX = 16;
    public static final int NAME_MAX = 24;

    /** A saved kit: a name, five rune slots (empty = none) plus an optional focus. */
    public record Kit(String name, List<Optional<ResourceLocation>> runes, Optional<SpellFocus> focus) {
        /**
         * Runes are stored as strings, with "" marking an empty slot. A missing "runes" field
         * decodes as an empty list, and the constructor pads that to five empty slots.
         */
        static final Codec<Kit> CODEC = RecordCodecBuilder.create(i -> i.group(
                Codec.STRING.fieldOf("name").forGetter(Kit::name),
                Codec.STRING.listOf().optionalFieldOf("runes", List.of()).forGetter(k -> toStrings(k.runes())),
                SpellFocus.CODEC.optionalFieldOf("focus").forGetter(Kit::focus))
                .apply(i, (name, runes, focus) -> new Kit(name, fromStrings(runes), focus)));
        /**
         * The rune list is bounded at five entries on the wire, matching the five slots a kit
         * holds.
         */
        static final StreamCodec<ByteBuf, Kit> STREAM_CODEC = StreamCodec.composite(
                ByteBufCodecs.STRING_UTF8, Kit::name,
                ByteBufCodecs.STRING_UTF8.apply(ByteBufCodecs.list(5)), k -> toStrings(k.runes()),
                ByteBufCodecs.optional(SpellFocus.STREAM_CODEC), Kit::focus,
                (name, runes, focus) -> new Kit(name, fromStrings(runes), focus));

        /**
         * More than five runes are cut to the first five and fewer are padded, e.g. two runes
         * become two runes plus three empty slots.
         */
        public Kit {
            // Normalise to exactly five slots so codec decode and in-code paths agree.
            List<Optional<ResourceLocation>> five = new ArrayList<>(runes);
            while (five.size() < 5) five.add(Optional.empty());
            runes = Collections.unmodifiableList(five.subList(0, 5));
        }

        public boolean isEmpty() {
            return focus.isEmpty() && runes.stream().allMatch(Optional::isEmpty);
        }
    }

    /** Nullable ids -> codecs cannot hold nulls, so empty is serialised as "". */
    public static List<String> toStrings(List<Optional<ResourceLocation>> v) {
        return v.stream().map(o -> o.map(ResourceLocation::toString).orElse("")).toList();
    }

    public static List<Optional<ResourceLocation>> fromStrings(List<String> v) {
        // An empty string and an id that fails to parse both become an empty slot, so a bad saved
        // id is dropped without failing the decode.
        return v.stream().map(s -> s.isEmpty() ? Optional.<ResourceLocation>empty()
                : Optional.ofNullable(ResourceLocation.tryParse(s))).toList();
    }

    /** Sanitises a client-sent name: control characters stripped, trimmed, and
     *  bounded to {@link #NAME_MAX}. A blank result falls back to a numbered default. */
    public static String cleanName(String raw, int number) {
        String s = raw == null ? "" : raw.replaceAll("\\p{Cntrl}", "").trim();
        // Trimmed again after cutting so a name cut at a space keeps no trailing blank.
        if (s.length() > NAME_MAX) s = s.substring(0, NAME_MAX).trim();
        // e.g. a name of only spaces and tabs with number 3 gives "Kit 3".
        return s.isEmpty() ? "Kit " + number : s;
    }

    /**
     * Decoding keeps at most MAX kits, because the constructor drops any extra entries.
     */
    public static final Codec<RuneKits> CODEC =
            Kit.CODEC.listOf().xmap(RuneKits::new, k -> k.kits);
    public static final StreamCodec<ByteBuf, RuneKits> STREAM_CODEC =
            Kit.STREAM_CODEC.apply(ByteBufCodecs.list(MAX))
                    .map(RuneKits::new, k -> k.kits);

    private final List<Kit> kits;

    public RuneKits() {
        this(List.of());
    }

    private RuneKits(List<Kit> kits) {
        // Copies into a mutable list of at most MAX entries; save and delete change this list in
        // place.
        this.kits = new ArrayList<>(kits.subList(0, Math.min(MAX, kits.size())));
    }

    public List<Kit> all() {
        return Collections.unmodifiableList(kits);
    }

    public int size() {
        return kits.size();
    }

    public boolean full() {
        return kits.size() >= MAX;
    }

    /** Defensive copy. */
    public RuneKits copy() {
        // Only the list is new; the Kit records are shared between both copies.
        return new RuneKits(kits);
    }

    /** Outcome of a save/delete request, answered with the matching chat line.
     *  {@code saved}/{@code deleted} come from {@link #OK}; {@code FULL},
     *  {@code EMPTY} and {@code NO_KIT} come from the bounds checks. */
    public enum Result { OK, FULL, EMPTY, NO_KIT }

    /** Captures the given arrangement (entries the player does not know are
     *  dropped) into a new kit under the given name. */
    public static Result save(ServerPlayer p, String name, List<Optional<ResourceLocation>> runes,
            Optional<SpellFocus> focus) {
        RuneKits kits = p.getData(QAttachments.RUNE_KITS);
        // Fullness is checked before filtering, so a full set answers FULL even for an arrangement
        // that would come out empty.
        if (kits.full()) return Result.FULL;
        Knowledge k = p.getData(QAttachments.KNOWLEDGE);
        // Unknown runes become empty slots rather than shifting later runes down.
        List<Optional<ResourceLocation>> known = runes.stream()
                .map(r -> r.filter(k::knowsRune)).toList();
        // The default number is one past the current count, e.g. "Kit 4" when three kits exist.
        Kit kit = new Kit(cleanName(name, kits.size() + 1), known, focus.filter(k::knowsFocus));
        // Runs after unknown entries are dropped, so a kit made only of unknown runes or focus is
        // refused.
        if (kit.isEmpty()) return Result.EMPTY;
        kits.kits.add(kit);
        // The attachment's own list was changed, so a sync is needed for the client to see it.
        p.syncData(QAttachments.RUNE_KITS);
        return Result.OK;
    }

    public static Result delete(ServerPlayer p, int index) {
        RuneKits kits = p.getData(QAttachments.RUNE_KITS);
        if (index < 0 || index >= kits.kits.size()) return Result.NO_KIT;
        kits.kits.remove(index);
        p.syncData(QAttachments.RUNE_KITS);
        return Result.OK;
    }

    /** The chat line for a request outcome; {@code deleted} distinguishes the two
     *  {@link Result#OK} messages. */
    public static Component message(Result r, boolean deleted) {
        // Non-OK keys come from the enum name, e.g. NO_KIT gives "quintessence.kits.no_kit";
        // renaming a constant changes its translation key.
        String key = r == Result.OK ? (deleted ? "deleted" : "saved") : r.name().toLowerCase(Locale.ROOT);
        return Component.translatable("quintessence.kits." + key);
    }
}

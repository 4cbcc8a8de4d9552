package dev.zendera.quintessence.magic.staff;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import io.netty.buffer.ByteBuf;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

/**
 * The bonded staff's memory of the wielder: what they cast, how much it
 * cost, where they have been. An immutable value in a data component.
 * <p>
 * The tally maps are size-capped, as are the dimension and feat lists,
 * so the component cannot grow without bound.
 * <p>
 * The title is stored, not recomputed, as "element:noun index". The
 * client renders it through the {@code quintessence.chronicle.*} lang
 * keys from those two parts.
 */
public record Chronicle(
        Optional<String> firstOwner,
        int casts,
        int kills,
        long damage,
        Map<String, Integer> elements,
        Map<String, Integer> spells,
        List<String> dimensions,
        List<String> feats,
        Optional<String> title,
        Optional<String> name,
        int marks) {

    public static final int MAX_KEYS = 12, MAX_DIMENSIONS = 8, MAX_FEATS = 8;
    /** Number of title nouns; the stored noun index is wrapped into this range. */
    public static final int NOUNS = 8;
    /** Player-chosen names are stored raw, stripped and cut to this length. */
    public static final int MAX_NAME = 32;

    /**
     * Feat ids also end the lang key quintessence.chronicle.feat.<id> in the lore.
     */
    public static final String FEAT_NEMESIS = "nemesis";
    public static final String FEAT_RIFT = "rift";

    public static final Chronicle EMPTY = new Chronicle(Optional.empty(), 0, 0, 0L,
            Map.of(), Map.of(), List.of(), List.of(), Optional.empty(), Optional.empty(), 0);

    /**
     * The copies make the record immutable and cut it loose from the caller's collections; a null
     * key, value or element is rejected here.
     */
    public Chronicle {
        elements = Map.copyOf(elements);
        spells = Map.copyOf(spells);
        dimensions = List.copyOf(dimensions);
        feats = List.copyOf(feats);
    }

    /**
     * Every field is optional, so any subset decodes: absent counters read as zero and absent
     * collections as empty.
     */
    public static final Codec<Chronicle> CODEC = RecordCodecBuilder.create(i -> i.group(
            Codec.STRING.optionalFieldOf("first_owner").forGetter(Chronicle::firstOwner),
            Codec.INT.optionalFieldOf("casts", 0).forGetter(Chronicle::casts),
            Codec.INT.optionalFieldOf("kills", 0).forGetter(Chronicle::kills),
            Codec.LONG.optionalFieldOf("damage", 0L).forGetter(Chronicle::damage),
            Codec.unboundedMap(Codec.STRING, Codec.INT).optionalFieldOf("elements", Map.of())
                    .forGetter(Chronicle::elements),
            Codec.unboundedMap(Codec.STRING, Codec.INT).optionalFieldOf("spells", Map.of())
                    .forGetter(Chronicle::spells),
            Codec.STRING.listOf().optionalFieldOf("dimensions", List.of()).forGetter(Chronicle::dimensions),
            Codec.STRING.listOf().optionalFieldOf("feats", List.of()).forGetter(Chronicle::feats),
            Codec.STRING.optionalFieldOf("title").forGetter(Chronicle::title),
            Codec.STRING.optionalFieldOf("name").forGetter(Chronicle::name),
            Codec.INT.optionalFieldOf("marks", 0).forGetter(Chronicle::marks)
    ).apply(i, Chronicle::new));

    /**
     * The network form is the same as the saved form.
     */
    public static final StreamCodec<ByteBuf, Chronicle> STREAM_CODEC =
            ByteBufCodecs.fromCodec(CODEC);

    // ---------------------------------------------------------------
    // Recording — each returns a new value; caps apply on every growth
    // ---------------------------------------------------------------

    public Chronicle withOwner(String player) {
        // The first owner is set once; later wielders never overwrite it.
        return firstOwner.isPresent() ? this
                : new Chronicle(Optional.of(player), casts, kills, damage,
                elements, spells, dimensions, feats, title, name, marks);
    }

    public Chronicle cast(String element, String spellId) {
        return new Chronicle(firstOwner, casts + 1, kills, damage,
                bump(elements, element, 1), bump(spells, spellId, 1),
                dimensions, feats, title, name, marks);
    }

    public Chronicle kill() {
        return new Chronicle(firstOwner, casts, kills + 1, damage,
                elements, spells, dimensions, feats, title, name, marks);
    }

    public Chronicle damage(long amount) {
        // Zero or negative amounts leave the chronicle unchanged.
        return amount <= 0 ? this
                : new Chronicle(firstOwner, casts, kills, damage + amount,
                elements, spells, dimensions, feats, title, name, marks);
    }

    public Chronicle visit(String dimension) {
        // Duplicates are ignored, and once the list is full new dimensions are dropped, so the
        // first eight visited stay.
        if (dimensions.contains(dimension) || dimensions.size() >= MAX_DIMENSIONS) return this;
        List<String> out = new ArrayList<>(dimensions);
        out.add(dimension);
        return new Chronicle(firstOwner, casts, kills, damage,
                elements, spells, out, feats, title, name, marks);
    }

    public Chronicle feat(String id) {
        // Same rule as dimensions: no duplicates, and feats past the cap are dropped.
        if (feats.contains(id) || feats.size() >= MAX_FEATS) return this;
        List<String> out = new ArrayList<>(feats);
        out.add(id);
        return new Chronicle(firstOwner, casts, kills, damage,
                elements, spells, dimensions, out, title, name, marks);
    }

    public Chronicle withTitle(String newTitle) {
        return new Chronicle(firstOwner, casts, kills, damage,
                elements, spells, dimensions, feats, Optional.of(newTitle), name, marks);
    }

    public Chronicle withName(String newName) {
        // Null or blank input clears the name. Stripping happens before cutting, so spaces never
        // count toward the limit.
        String clean = newName == null ? "" : newName.strip();
        if (clean.length() > MAX_NAME) clean = clean.substring(0, MAX_NAME);
        return new Chronicle(firstOwner, casts, kills, damage,
                elements, spells, dimensions, feats, title,
                clean.isEmpty() ? Optional.empty() : Optional.of(clean), marks);
    }

    public Chronicle withMarks(int newMarks) {
        return new Chronicle(firstOwner, casts, kills, damage,
                elements, spells, dimensions, feats, title, name, newMarks);
    }

    /**
     * Increments a capped tally map. Over the cap, the smallest bucket
     * other than the bumped key is evicted, ties toward the older key.
     */
    public static Map<String, Integer> bump(Map<String, Integer> map, String key, int by) {
        Map<String, Integer> out = new LinkedHashMap<>(map);
        out.merge(key, by, Integer::sum);
        while (out.size() > MAX_KEYS) {
            String weakest = null;
            for (var e : out.entrySet()) {
                // The bumped key is never evicted, so a new key at 1 survives and pushes out an
                // older key. With twelve keys at 5 each, a new key at 1 costs one of the 5s.
                if (e.getKey().equals(key)) continue;
                // Strict less-than keeps the first minimum found in this map's iteration order.
                if (weakest == null || e.getValue() < out.get(weakest)) weakest = e.getKey();
            }
            // Guards against looping forever if no other key is left to drop.
            if (weakest == null) break;
            out.remove(weakest);
        }
        return out;
    }

    public Optional<String> topElement() { return top(elements); }
    public Optional<String> topSpell() { return top(spells); }

    private static Optional<String> top(Map<String, Integer> map) {
        // Ties on count go to the alphabetically smaller key, because reversing the key order
        // makes it rank higher: fire 3 and air 3 give air. An empty map gives empty.
        return map.entrySet().stream()
                .max(Map.Entry.<String, Integer>comparingByValue()
                        .thenComparing(Map.Entry.comparingByKey(Comparator.reverseOrder())))
                .map(Map.Entry::getKey);
    }

    /** Ordering weight of this chronicle: casts, kills, damage and feats,
        with feats weighing heaviest per entry. */
    public long weight() {
        // Worked example: 100 casts, 4 kills, 250 damage and 1 feat weigh 100 + 20 + 25 + 50 =
        // 195. The long factors keep the sum in long.
        return casts + 5L * kills + damage / 10 + 50L * feats.size();
    }

    public boolean isEmpty() {
        // Dimensions, owner, title and marks alone do not make a chronicle non-empty.
        return casts == 0 && kills == 0 && damage == 0 && feats.isEmpty() && name.isEmpty();
    }

    /**
     * The chronicle with the greatest {@link #weight()}, ignoring nulls.
     */
    public static Optional<Chronicle> fullest(List<Chronicle> all) {
        // An empty or all-null list gives empty. On equal weight the earlier element is kept.
        return all.stream().filter(c -> c != null).max(Comparator.comparingLong(Chronicle::weight));
    }

    /** How many thresholds a count has reached. */
    public static int tiers(int count, List<? extends Number> thresholds) {
        int n = 0;
        // Thresholds need not be sorted; each one reached counts. A count of 30 against 10, 25, 50
        // gives 2.
        for (Number t : thresholds) if (count >= t.intValue()) n++;
        return n;
    }

    /**
     * The stored title, split into its element part and noun index for
     * display.
     */
    public Optional<Map.Entry<String, Integer>> titleParts() {
        if (title.isEmpty()) return Optional.empty();
        // Splitting at the last colon lets the element part contain colons. A colon at index 0 or
        // no colon yields nothing.
        int colon = title.get().lastIndexOf(':');
        if (colon <= 0) return Optional.empty();
        try {
            // The index is wrapped: "fire:11" gives (fire, 3) and "fire:-1" gives (fire, 7).
            int noun = Integer.parseInt(title.get().substring(colon + 1));
            return Optional.of(Map.entry(title.get().substring(0, colon),
                    Math.floorMod(noun, NOUNS)));
        } catch (NumberFormatException e) { return Optional.empty(); }
    }
}

/*
 * Holds one player's pocket record and converts it to and from a single codec map. Decoding builds
 * the object through the constructor and then copies each field in. Encoding turns the allow and
 * deny UUID sets back into Named entries through the names map. The fields are package-private and
 * mutable, so classes in this package change them directly, while code outside reads them through
 * the accessors.
 */
package dev.zendera.quintessence.magic.pocket;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import dev.zendera.quintessence.magic.gate.GateEnd;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.UUIDUtil;

/** Everything about one pocket plot: its address, sizing, door, access lists
 *  and switches, persisted as one codec record. Names ride along for the
 *  commands that accept player names. */
public final class Pocket {

    /** A stored name: the UUID is canonical, the name what the list shows. */
    public record Named(UUID id, String name) {
        public static final Codec<Named> CODEC = RecordCodecBuilder.create(i -> i.group(
                UUIDUtil.CODEC.fieldOf("id").forGetter(Named::id),
                Codec.STRING.fieldOf("name").forGetter(Named::name)
        ).apply(i, Named::new));
    }

    /**
     * Only plot is required. Every other field falls back to the default given here, so a record
     * holding just a plot decodes with size 32, no door and seeOutside true.
     */
    public static final Codec<Pocket> CODEC = RecordCodecBuilder.create(i -> i.group(
            Codec.INT.fieldOf("plot").forGetter(p -> p.plot),
            Codec.INT.optionalFieldOf("size", 32).forGetter(p -> p.size),
            Codec.BOOL.optionalFieldOf("built", false).forGetter(p -> p.built),
            GateEnd.CODEC.optionalFieldOf("door").forGetter(p -> p.door),
            Codec.BOOL.optionalFieldOf("on", false).forGetter(p -> p.on),
            Named.CODEC.listOf().optionalFieldOf("allow", List.of()).forGetter(p -> p.named(p.allow)),
            Named.CODEC.listOf().optionalFieldOf("deny", List.of()).forGetter(p -> p.named(p.deny)),
            Codec.BOOL.optionalFieldOf("everyone", false).forGetter(p -> p.everyone),
            Codec.BOOL.optionalFieldOf("team", false).forGetter(p -> p.team),
            Codec.INT.optionalFieldOf("layout", 0).forGetter(p -> p.layout),
            Codec.BOOL.optionalFieldOf("kit", false).forGetter(p -> p.kit),
            Codec.INT.optionalFieldOf("wall", 0).forGetter(p -> p.wall),
            Codec.BOOL.optionalFieldOf("see_outside", true).forGetter(p -> p.seeOutside)
    ).apply(i, (plot, size, built, door, on, allow, deny, everyone, team, layout, kit, wall, seeOutside) -> {
        Pocket p = new Pocket(plot, size);
        p.built = built;
        p.door = door;
        p.on = on;
        // Both lists fill the one names map, so an id present in both keeps the name from its deny
        // entry, which is written second.
        for (Named n : allow) { p.allow.add(n.id()); p.names.put(n.id(), n.name()); }
        for (Named n : deny) { p.deny.add(n.id()); p.names.put(n.id(), n.name()); }
        p.everyone = everyone;
        p.team = team;
        p.layout = layout;
        p.kit = kit;
        p.wall = wall;
        p.seeOutside = seeOutside;
        return p;
    }));

    final int plot;
    final int size;
    boolean built;
    Optional<GateEnd> door;
    boolean on;
    /**
     * Insertion-ordered, so entries are saved and listed in the order they were added.
     */
    final Set<UUID> allow = new LinkedHashSet<>();
    final Set<UUID> deny = new LinkedHashSet<>();
    boolean everyone;
    boolean team;
    int layout;
    boolean kit;
    /** Ordinal of the wall look, see [PocketWallBlock.Wall]. */
    int wall;
    boolean seeOutside = true;

    /**
     * Display names keyed by UUID. Only the codec and name() add entries.
     */
    private final Map<UUID, String> names = new LinkedHashMap<>();

    Pocket(int plot, int size) {
        this.plot = plot;
        this.size = size;
        this.door = Optional.empty();
    }

    private List<Named> named(Set<UUID> ids) {
        List<Named> out = new ArrayList<>();
        for (UUID id : ids)
            out.add(new Named(id, names.getOrDefault(id, id.toString().substring(0, 8))));
        return out;
    }

    public int plot() { return plot; }
    public int size() { return size; }
    public boolean built() { return built; }
    public Optional<GateEnd> door() { return door; }
    public boolean on() { return on; }
    public boolean everyone() { return everyone; }
    public boolean team() { return team; }
    public int layout() { return layout; }
    public boolean kit() { return kit; }
    public boolean seeOutside() { return seeOutside; }
    /**
     * Only the ordinal is stored, so reordering Wall's constants changes which look saved pockets
     * get.
     */
    public PocketWallBlock.Wall wall() { return PocketWallBlock.Wall.of(wall); }
    /**
     * Each call builds a new list, so callers can keep or change it without touching the sets.
     */
    public List<Named> allowList() { return named(allow); }
    public List<Named> denyList() { return named(deny); }
    public boolean allows(UUID id) { return allow.contains(id); }
    public boolean denies(UUID id) { return deny.contains(id); }

    /**
     * Only refreshes ids that already have a name and never adds a new entry, unlike name() below.
     */
    void remember(UUID id, String name) { if (names.containsKey(id)) names.put(id, name); }
    void name(UUID id, String name) { names.put(id, name); }
}

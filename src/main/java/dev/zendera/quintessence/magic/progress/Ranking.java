/*
 * Saved world data holding one Row per player UUID: the player's name and one long per Category.
 * update rebuilds a player's row from their live Progress and marks the data dirty only when the
 * row differs. save and load round-trip the rows through a "rows" list tag. top and place sort a
 * copy of the rows on every call, highest value first with the name as tie-break.
 */
package dev.zendera.quintessence.magic.progress;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * The server-wide ranking: a snapshot of every player's headline numbers, kept in world data so
 * it survives restarts.
 *
 * <p>Players are written in by {@link ProgressEvents} when their stats change.
 */
public final class Ranking extends SavedData {
    /**
     * Name of the saved-data entry in the overworld's data storage.
     */
    private static final String NAME = "quintessence_ranking";

    /**
     * Each constant's lowercase key() is its NBT field name, for example KILLS becomes "kills", so
     * renaming a constant changes the key it saves under.
     */
    public enum Category {
        CASTS,
        REACTIONS,
        KILLS,
        DAMAGE,
        MASTERY,
        TITLES,
        AP;

        public String key() {
            return name().toLowerCase(Locale.ROOT);
        }
    }

    /**
     * Record equality compares the id, the name and the whole values map; update relies on it to
     * detect changes.
     */
    public record Row(UUID id, String name, Map<Category, Long> values) {
        public long get(Category c) {
            // A category missing from the map reads as 0.
            return values.getOrDefault(c, 0L);
        }
    }

    private final Map<UUID, Row> rows = new HashMap<>();

    /**
     * Always read from the overworld, so every dimension shares one instance; an empty Ranking is
     * created when nothing is saved.
     */
    public static Ranking get(MinecraftServer server) {
        return server.overworld().getDataStorage()
                .computeIfAbsent(new SavedData.Factory<>(Ranking::new, Ranking::load, null), NAME);
    }

    private static Ranking load(CompoundTag tag, HolderLookup.Provider provider) {
        Ranking r = new Ranking();
        // getLong yields 0 for a missing key, so a category absent from an older save loads as 0.
        for (Tag t : tag.getList("rows", Tag.TAG_COMPOUND)) {
            CompoundTag c = (CompoundTag) t;
            Map<Category, Long> values = new HashMap<>();
            for (Category cat : Category.values()) {
                values.put(cat, c.getLong(cat.key()));
            }
            UUID id = c.getUUID("id");
            r.rows.put(id, new Row(id, c.getString("name"), values));
        }
        return r;
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider provider) {
        ListTag list = new ListTag();
        for (Row row : rows.values()) {
            CompoundTag c = new CompoundTag();
            c.putUUID("id", row.id());
            c.putString("name", row.name());
            row.values().forEach((cat, v) -> c.putLong(cat.key(), v));
            list.add(c);
        }
        tag.put("rows", list);
        return tag;
    }

    /** Refresh a player's row from their live progress. Marks dirty only on change. */
    public void update(ServerPlayer player) {
        Progress p = Progression.of(player);
        Map<Category, Long> v = new HashMap<>();
        v.put(Category.CASTS, p.stats().total("casts"));
        v.put(Category.REACTIONS, p.stats().total("reactions"));
        v.put(Category.KILLS, p.stats().total("kills"));
        v.put(Category.DAMAGE, p.stats().total("damage"));
        // MASTERY is the sum of Mastery ranks over every spell that has recorded casts.
        v.put(Category.MASTERY, (long) p.mastery().casts().keySet().stream()
                .mapToInt(s -> Mastery.rank(p, s)).sum());
        v.put(Category.TITLES, (long) p.titles().size());
        v.put(Category.AP, p.apEarned());

        // The profile name is stored so that offline players still show a name.
        Row row = new Row(player.getUUID(), player.getGameProfile().getName(), v);
        // A player with no row gets null here, which never equals a Row, so the first update
        // always stores the row and marks the data dirty.
        if (!row.equals(rows.get(player.getUUID()))) {
            rows.put(player.getUUID(), row);
            setDirty();
        }
    }

    /** The top {@code limit} players for a category, highest first. */
    public List<Row> top(Category c, int limit) {
        List<Row> list = new ArrayList<>(rows.values());
        // Rows with equal values sort by name ascending; two players with 10 kills appear in
        // alphabetical order.
        list.sort(Comparator.comparingLong((Row r) -> r.get(c)).reversed().thenComparing(Row::name));
        // A limit at or above the row count returns every row.
        return list.subList(0, Math.min(limit, list.size()));
    }

    /** The 1-based place a player holds in a category, or 0 if they're not ranked yet. */
    public int place(UUID player, Category c) {
        // Sorts all rows on each call and scans for the id, returning 0 when the player has no
        // row.
        List<Row> all = top(c, Integer.MAX_VALUE);
        for (int i = 0; i < all.size(); i++) {
            if (all.get(i).id().equals(player)) return i + 1;
        }
        return 0;
    }
}

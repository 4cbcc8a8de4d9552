package dev.zendera.quintessence.client.gui.codex;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;

import net.minecraft.resources.ResourceLocation;

/** Pure logic behind the pick-a-rune tray: which runes are showing, in what order, and how often each is used
 *  across the given spells. */
public final class RuneTrayModel {

    /** One shown tile. {@link #known} drives the locked tint. */
    public record Entry(ResourceLocation id, String name, int category, int rarity, boolean known) {}

    private RuneTrayModel() {}

    /** Accent- and case-insensitive, and typable without Polish letters: strip combining marks and map "ł" by
     *  hand (NFD leaves it intact). The query "herb" matches "Hérb"; "stol" matches "stół". */
    static String fold(String s) {
        // Lowercasing with the root locale first keeps results independent of the user's locale,
        // and turns "Ł" into "ł" before it is mapped to "l".
        return java.text.Normalizer.normalize(s.toLowerCase(java.util.Locale.ROOT), java.text.Normalizer.Form.NFD)
                .replaceAll("\\p{M}+", "").replace('ł', 'l');
    }

    /**
     * The runes to show: filtered by category ({@code -1} = all) and search (name or id path), ordered learned
     * before locked, then by category, then by rarity, with the folded name as a stable tiebreak.
     */
    public static List<Entry> visible(List<Entry> all, int category, String query) {
        // The query is trimmed, so one made only of spaces folds to empty and matches every entry.
        String q = fold(query.trim());
        List<Entry> out = new ArrayList<>();
        for (var e : all) {
            if (category >= 0 && e.category() != category) continue;
            if (!q.isEmpty() && !fold(e.name()).contains(q) && !fold(e.id().getPath()).contains(q)) continue;
            out.add(e);
        }
        // List.sort is stable, so entries equal on every key keep the order they had in all.
        out.sort(java.util.Comparator.<Entry>comparingInt(e -> e.known() ? 0 : 1)  // learned first
                .thenComparingInt(Entry::category).thenComparingInt(Entry::rarity) // then category, then rarity
                .thenComparing(e -> fold(e.name())));
        return out;
    }

    /**
     * Rune → how many slots across the given spells carry it, counting every occurrence.
     */
    public static Map<ResourceLocation, Integer> usage(Iterable<List<Optional<ResourceLocation>>> spells) {
        Map<ResourceLocation, Integer> out = new HashMap<>();
        for (var runes : spells)
            for (var r : runes) r.ifPresent(id -> out.merge(id, 1, Integer::sum));
        return out;
    }

    /**
     * The number shown on a tile: in how many distinct spells the rune appears. Unlike {@link #usage}, a rune
     * repeated within one spell counts once for that spell.
     */
    public static Map<ResourceLocation, Integer> spellsUsing(Iterable<List<Optional<ResourceLocation>>> spells) {
        Map<ResourceLocation, Integer> out = new HashMap<>();
        for (var runes : spells)
            runes.stream().flatMap(java.util.Optional::stream)
                    .distinct()                                  // a repeated rune counts once per spell
                    .forEach(id -> out.merge(id, 1, Integer::sum));
        return out;
    }

    /** Clamp a scroll offset to the rows that actually exist, so a filter that shrinks the list can't strand the
     *  grid scrolled past its end. */
    public static int clampScroll(int scroll, int total, int rowsShown) {
        // The highest valid offset is total - rowsShown: with 7 rows and 5 shown it is 2, with 3
        // rows it is 0, and a negative scroll becomes 0.
        return Math.max(0, Math.min(scroll, Math.max(0, total - rowsShown)));
    }
}

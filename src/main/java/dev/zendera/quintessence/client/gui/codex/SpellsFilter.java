package dev.zendera.quintessence.client.gui.codex;

import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import net.minecraft.resources.ResourceLocation;

/**
 * Screen-free filtering and sorting of the spell book's rows.
 */
public final class SpellsFilter {
    public enum Mode { SPELLS, FORMULAS, RUNES }

    /** One row as the predicates see it. */
    public record Row(ResourceLocation id, String name, String category,
                      int rarity, boolean known, boolean formula) {}

    private SpellsFilter() {}

    /** Rows passing the mode segment, category dropdown (empty = all), rarity
     *  dropdown (-1 = all) and case-insensitive search over known names only.
     *  Sorted by rarity, then name. */
    public static List<Row> apply(List<Row> rows, Mode mode, String category,
                                  int rarity, String search) {
        // Lower-cased with Locale.ROOT so matching does not follow the default locale's case
        // rules.
        String s = search.toLowerCase(Locale.ROOT);
        return rows.stream()
                .filter(r -> mode == Mode.FORMULAS ? r.formula()
                        : mode == Mode.SPELLS ? !r.formula() : true)
                .filter(r -> category.isEmpty() || r.category().equals(category))
                .filter(r -> rarity < 0 || r.rarity() == rarity)
                .filter(r -> s.isEmpty() || (r.known() && r.name().toLowerCase(Locale.ROOT).contains(s)))
                .sorted(Comparator.comparingInt(Row::rarity).thenComparing(Row::name))
                .toList();
    }

    /** Returns {known, total} for the given rows. */
    public static int[] counts(List<Row> rows) {
        int known = 0;
        for (Row r : rows) if (r.known()) known++;
        return new int[]{known, rows.size()};
    }
}

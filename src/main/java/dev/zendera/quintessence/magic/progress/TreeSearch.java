package dev.zendera.quintessence.magic.progress;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The tome list's search predicate, kept apart from the UI.
 *
 * <p>Spaces and commas separate terms and every term must match. Case is ignored. An empty
 * query matches nothing rather than everything.
 */
public final class TreeSearch {
    private TreeSearch() {}

    /** Terms of {@code query}, lowercased, empties dropped. */
    public static List<String> words(String query) {
        List<String> out = new ArrayList<>();
        if (query == null) return out;
        // A leading separator produces an empty first piece, which is dropped. " fire,ice" gives
        // [fire, ice].
        for (String w : query.toLowerCase(Locale.ROOT).split("[ ,]+")) {
            if (!w.isBlank()) out.add(w);
        }
        return out;
    }

    /** Whether {@code haystack} contains every term. */
    public static boolean matches(List<String> words, String haystack) {
        // An empty term list matches nothing.
        if (words.isEmpty()) return false;
        String h = haystack.toLowerCase(Locale.ROOT);
        for (String w : words) {
            // Plain substring match, so "ice" also matches "slice".
            if (!h.contains(w)) return false;
        }
        return true;
    }
}

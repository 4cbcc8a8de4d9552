package dev.zendera.quintessence.magic.spells;

import java.util.List;

import dev.zendera.quintessence.magic.progress.TreeSearch;

/** The spell library's search: every query term in the label or the element, and the element filter. */
public final class LibraryFilter {

    private LibraryFilter() {}

    /** An empty query matches every entry; an empty element filter matches every element. */
    public static boolean matches(String label, String elementName, String elementId, String query, String elementFilter) {
        if (!elementFilter.isEmpty() && !elementFilter.equals(elementId)) return false;
        List<String> words = TreeSearch.words(query);
        return words.isEmpty() || TreeSearch.matches(words, label + " " + elementName + " " + elementId);
    }
}

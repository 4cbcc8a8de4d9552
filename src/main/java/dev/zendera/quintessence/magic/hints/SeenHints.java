package dev.zendera.quintessence.magic.hints;

import com.mojang.serialization.Codec;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Which tips a player has already been shown, saved as a list of ids.
 */
public final class SeenHints {
    /**
     * Ids are stored as plain strings, so a saved id that matches no constant is kept and written
     * back. Duplicates in a saved list collapse into one.
     */
    public static final Codec<SeenHints> CODEC =
            Codec.STRING.listOf().xmap(SeenHints::new,
                    s -> List.copyOf(s.seen));

    /**
     * Insertion order is kept, so the saved list follows the order tips were first marked.
     */
    private final Set<String> seen = new LinkedHashSet<>();

    public SeenHints() {
    }

    private SeenHints(List<String> ids) {
        seen.addAll(ids);
    }

    public boolean has(Hint hint) {
        return seen.contains(hint.id());
    }

    /** @return true when the tip is new (and should now be shown). */
    public boolean add(Hint hint) {
        // Set.add returns false for an id already present, so a repeat offer is refused.
        return seen.add(hint.id());
    }

    public int count() {
        return seen.size();
    }
}

package dev.zendera.quintessence.magic.spells;

import dev.zendera.quintessence.magic.elements.Element;
import dev.zendera.quintessence.magic.elements.Elements;
import dev.zendera.quintessence.magic.pentagram.Pentagram;
import dev.zendera.quintessence.magic.pentagram.SpellMatrix;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Predicate;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/** Geometric spell recognition: matching drawn pentagram strokes against spell glyphs, and the
 * pure rules the matching runs on. */
public final class Formulas {
    /**
     * Holds only static rules and is never instantiated.
     */
    private Formulas() {}

    /** Rotate a link mask by `steps` positions around the pentagram: every drawn stroke is
     * shifted the same number of vertex-steps and mapped back to its {@link Pentagram#EDGES} index. */
    public static int rotate(int links, int steps) {
        int out = 0;
        for (int e = 0; e < Pentagram.EDGES.length; e++) {
            if ((links & (1 << e)) == 0) continue;
            // Shifting both ends of a stroke by the same step keeps it a stroke. Wrapping with % 5
            // keeps vertices in 0..4 only for non-negative steps. Example: stroke (0,2) with steps
            // 1 becomes (1,3).
            int a = (Pentagram.EDGES[e][0] + steps) % 5, b = (Pentagram.EDGES[e][1] + steps) % 5;
            out |= 1 << Pentagram.edgeIndex(a, b);
        }
        return out;
    }

    /** Does the drawn pattern match this glyph in any rotation? Exact — the glyph's strokes must
     * equal the drawn strokes. A glyph with no strokes never matches. */
    public static boolean matches(int drawn, int glyph) {
        // rotate(0, k) is always 0, so without this guard an empty drawing would match an empty
        // glyph.
        if (glyph == 0) return false;
        // Five rotations cover every orientation, and k = 0 tests the glyph as stored. The glyph
        // is rotated and the drawing is left as it is.
        for (int k = 0; k < 5; k++) {
            if (rotate(glyph, k) == drawn) return true;
        }
        return false;
    }

    /** Find the spell these strokes discharge, with every vertex empty and no focus. */
    public static Optional<Map.Entry<ResourceLocation, SpellDef>> find(
            Registry<SpellDef> spells, Registry<Element> elements, Predicate<ResourceLocation> known,
            int links, ResourceLocation primary) {
        // Five empty vertices and no focus, so any glyph that needs a vertex element or a focus
        // cannot be found this way.
        return find(spells, elements, known, links, primary, Collections.nCopies(5, Optional.empty()), Optional.empty());
    }

    /** Recognition with vertex elements and focus, without a rune gate. `known` filters to known
     * spells (null = every spell). */
    public static Optional<Map.Entry<ResourceLocation, SpellDef>> find(
            Registry<SpellDef> spells, Registry<Element> elements, Predicate<ResourceLocation> known,
            int links, ResourceLocation primary,
            List<Optional<ResourceLocation>> vertices, Optional<SpellFocus> focus) {
        // A null rune list turns the rune gate off; it is not the same as an empty list.
        return find(spells, elements, known, links, primary, vertices, focus, null);
    }

    /** The five base elements. */
    public static final Set<String> BASE_ELEMENTS = Set.of("fire", "water", "earth", "air", "aether");

    /** The fixed vertex order in which base elements are shown on a distinct-vertex glyph. */
    public static final List<String> KEY_ORDER = List.of("fire", "water", "earth", "air", "aether");

    /** Places the required runes, in order, on the rune slots active for this mask; the other
     * slots stay empty. */
    public static List<Optional<ResourceLocation>> keyRunes(int mask, List<ResourceLocation> required) {
        List<Optional<ResourceLocation>> out = new ArrayList<>(Collections.nCopies(5, Optional.empty()));
        int next = 0;
        // Stops at whichever runs out first. Required runes beyond the active slots are dropped,
        // and unfilled active slots stay empty.
        for (int slot = 0; slot < 5 && next < required.size(); slot++) {
            if (Pentagram.runeActive(mask, slot)) out.set(slot, Optional.of(required.get(next++)));
        }
        return out;
    }

    /** True iff every vertex is one of the five base elements, pairwise distinct. */
    public static boolean distinctBase(List<Optional<ResourceLocation>> vertices) {
        // Compares paths only, so the namespace of a vertex element is ignored.
        Set<String> seen = new HashSet<>();
        for (Optional<ResourceLocation> v : vertices) {
            // An empty, non-base or repeated vertex fails at once.
            if (v.isEmpty() || !BASE_ELEMENTS.contains(v.get().getPath()) || !seen.add(v.get().getPath())) return false;
        }
        // Needs all five to be seen, so a list shorter than five fails.
        return seen.size() == BASE_ELEMENTS.size();
    }

    /** Full recognition: the mask plus the element, vertex, rune and focus requirements of the
     * glyph. `activeRunes` null means no rune gate at all. */
    public static Optional<Map.Entry<ResourceLocation, SpellDef>> find(
            Registry<SpellDef> spells, Registry<Element> elements, Predicate<ResourceLocation> known,
            int links, ResourceLocation primary,
            List<Optional<ResourceLocation>> vertices, Optional<SpellFocus> focus,
            List<ResourceLocation> activeRunes) {
        // An empty drawing finds nothing, so the registry is not scanned.
        if (links == 0) return Optional.empty();
        // The first entry in registry iteration order that passes every gate wins. When two glyphs
        // both match, that order decides.
        for (Map.Entry<ResourceKey<SpellDef>, SpellDef> e : spells.entrySet()) {
            SpellDef def = e.getValue();
            if (def.glyph().isEmpty()) continue;
            ResourceLocation id = e.getKey().location();
            // A null `known` lets every spell through.
            if (known != null && !known.test(id)) continue;
            SpellDef.Glyph g = def.glyph().get();
            if (!matches(links, g.mask())) continue;
            if (g.element().isPresent()) {
                // A glyph with an element gate rejects a null primary element.
                if (primary == null || !Elements.isOrContains(elements, primary, g.element().get())) continue;
            }
            // Every vertex must hold exactly the required element.
            if (g.allVertices().isPresent()
                    && !vertices.stream().allMatch(v -> v.isPresent() && v.get().equals(g.allVertices().get()))) continue;
            // The five vertices must be five different base elements.
            if (g.distinctVertices() && !distinctBase(vertices)) continue;
            // A glyph with no required runes passes the rune gate with any rune list.
            if (activeRunes != null && !activeRunes.containsAll(g.requiredRunes())) continue;
            // A spell without a focus accepts any focus. A spell with one needs the same focus
            // exactly.
            if (def.focus().isPresent() && !def.focus().equals(focus)) continue;
            return Optional.of(Map.entry(id, def));
        }
        return Optional.empty();
    }

    /** The canonical matrix a glyph defines — every stroke's vertices set to the spell element.
     * Empty for spells without a glyph. Distinct-vertex glyphs get the base elements in
     * {@link #KEY_ORDER}; the required runes and any focus are stamped onto the matrix. */
    public static Optional<SpellMatrix> glyphMatrix(ResourceLocation form, SpellDef def) {
        if (def.glyph().isEmpty()) return Optional.empty();
        int mask = def.glyph().get().mask();
        // The glyph's own element takes precedence; otherwise the spell's element is used.
        ResourceLocation element = def.glyph().get().element().orElse(def.element());
        List<Optional<ResourceLocation>> vs = new ArrayList<>(Collections.nCopies(5, Optional.empty()));
        for (int e = 0; e < Pentagram.EDGES.length; e++) {
            // Each stroke marks both of its end vertices. Vertices touched by no stroke stay
            // empty.
            if ((mask & (1 << e)) != 0) for (int v : Pentagram.EDGES[e]) vs.set(v, Optional.of(element));
        }
        if (def.glyph().get().distinctVertices()) {
            // Overwrites the stroke-derived elements on all five vertices.
            for (int v = 0; v < 5; v++) vs.set(v, Optional.of(ResourceLocation.fromNamespaceAndPath("quintessence", KEY_ORDER.get(v))));
        }
        SpellMatrix m = new SpellMatrix(form, vs, mask).withRunes(keyRunes(mask, def.glyph().get().requiredRunes()));
        return Optional.of(def.focus().isPresent() ? m.withFocus(def.focus()) : m);
    }
}

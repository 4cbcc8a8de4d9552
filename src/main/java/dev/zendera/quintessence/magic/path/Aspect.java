/*
 * Lists five fixed aspects, each tied to an element name, an id used for lookup and translation
 * keys, and an RGB display color. byId does a linear scan over the values.
 */
package dev.zendera.quintessence.magic.path;

import java.util.Optional;

/** An aspect of an element, with its id and display color. */
public enum Aspect {
    EMBER("fire", "ember", 0xFF7A2B),
    TIDE("water", "tide", 0x3FA9F5),
    STONE("earth", "stone", 0x9A7B4F),
    GALE("air", "gale", 0xCFEFFF),
    VOID("aether", "void", 0xB48CFF);

    private final String element, id;
    private final int color;

    Aspect(String element, String id, int color) {
        this.element = element;
        this.id = id;
        this.color = color;
    }

    /** The element this aspect belongs to. */
    public String element() {
        return element;
    }

    public String id() {
        return id;
    }

    public int color() {
        return color;
    }

    public String key() {
        return "quintessence.aspect." + id;
    }

    public static Optional<Aspect> byId(String id) {
        // Exact, case-sensitive match on id. An unknown or null id yields empty.
        for (Aspect a : values()) if (a.id.equals(id)) return Optional.of(a);
        return Optional.empty();
    }
}

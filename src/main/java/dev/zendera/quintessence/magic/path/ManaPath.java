package dev.zendera.quintessence.magic.path;

import java.util.Optional;

/** A magical school: where a mage's mana comes from and what its spells spend. */
public enum ManaPath {
    /**
     * The id drives both byId and the translation key. The colour is packed 0xRRGGBB.
     */
    NATURAL("natural", 0xC9A8FF, true),
    BLOOD("blood", 0xC0182E, false),
    TECHNICAL("technical", 0xD9A441, false);

    private final String id;
    private final int color;
    private final boolean needsSpark;

    ManaPath(String id, int color, boolean needsSpark) {
        this.id = id;
        this.color = color;
        this.needsSpark = needsSpark;
    }

    public String id() {
        return id;
    }

    public int color() {
        return color;
    }

    public boolean needsSpark() {
        return needsSpark;
    }

    /** Whether new players may open this path. */
    public boolean open() {
        // Every path currently returns true.
        return true;
    }

    public String key() {
        return "quintessence.path." + id;
    }

    public static Optional<ManaPath> byId(String id) {
        // This is a linear scan. An unknown or null id gives empty.
        for (ManaPath p : values()) {
            if (p.id.equals(id)) {
                return Optional.of(p);
            }
        }
        return Optional.empty();
    }
}

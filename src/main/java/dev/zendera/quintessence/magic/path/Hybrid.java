package dev.zendera.quintessence.magic.path;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/** A hybrid of two mana paths, with its spell and cosmetic theme. */
public enum Hybrid {
    /**
     * Ids and themes must stay unique, because byId and byTheme return the first match.
     */
    ROOTED_BLOOD("rooted_blood", ManaPath.NATURAL, ManaPath.BLOOD, "bloom", "thornbloom"),
    LIVING_MACHINE("living_machine", ManaPath.NATURAL, ManaPath.TECHNICAL, "construct", "greengear"),
    CYBER_BLOOD("cyber_blood", ManaPath.BLOOD, ManaPath.TECHNICAL, "overdrive", "redcircuit");

    private final String id, spell, theme;
    private final ManaPath first, second;

    Hybrid(String id, ManaPath first, ManaPath second, String spell, String theme) {
        this.id = id;
        this.first = first;
        this.second = second;
        this.spell = spell;
        this.theme = theme;
    }

    public String id() {
        return id;
    }

    public String key() {
        return "quintessence.hybrid." + id;
    }

    public ManaPath first() {
        return first;
    }

    public ManaPath second() {
        return second;
    }

    public String spell() {
        return spell;
    }

    /** The cosmetic theme of this hybrid. */
    public String theme() {
        return theme;
    }

    /** The mark string: {@code hybrid:<id>}. */
    public String mark() {
        return "hybrid:" + id;
    }

    public boolean uses(ManaPath p) {
        return p == first || p == second;
    }

    /** The other half of this pair, given one of them. */
    public ManaPath other(ManaPath p) {
        // Any path that is not first yields first, even a path outside this pair; check uses()
        // before calling.
        return p == first ? second : first;
    }

    public int color() {
        return mix(first.color(), second.color());
    }

    /**
     * Each channel is averaged with integer division and alpha is dropped: mix(0xFF0000, 0x0000FF)
     * gives 0x7F007F.
     */
    public static int mix(int a, int b) {
        int r = ((a >> 16 & 0xFF) + (b >> 16 & 0xFF)) / 2;
        int g = ((a >> 8 & 0xFF) + (b >> 8 & 0xFF)) / 2;
        int bl = ((a & 0xFF) + (b & 0xFF)) / 2;
        return r << 16 | g << 8 | bl;
    }

    public static Optional<Hybrid> byId(String id) {
        for (Hybrid h : values()) if (h.id.equals(id)) return Optional.of(h);
        return Optional.empty();
    }

    public static Optional<Hybrid> byTheme(String theme) {
        for (Hybrid h : values()) if (h.theme.equals(theme)) return Optional.of(h);
        return Optional.empty();
    }

    /** The hybrid formed by two paths — {@link IllegalArgumentException} when the pair is unknown. */
    public static Hybrid of(ManaPath a, ManaPath b) {
        // The argument order does not matter. a != b rejects pairing a path with itself.
        for (Hybrid h : values()) if (h.uses(a) && h.uses(b) && a != b) return h;
        throw new IllegalArgumentException(a + " + " + b);
    }

    /** Hybrids currently reachable: none chosen yet, both paths at stage 4 or higher. */
    public static List<Hybrid> available(PathData d) {
        List<Hybrid> out = new ArrayList<>();
        // The result is empty once a hybrid is chosen, when no path is set, or while the main path
        // is below stage 4.
        if (d.hybrid() != null || d.path() == null || d.stage(d.path()) < 4) return out;
        for (Hybrid h : values()) {
            // The partner path must also have reached stage 4.
            if (h.uses(d.path()) && d.stage(h.other(d.path())) >= 4) out.add(h);
        }
        return out;
    }
}

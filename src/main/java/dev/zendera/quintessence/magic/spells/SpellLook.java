package dev.zendera.quintessence.magic.spells;

/**
 * The look of a spell: a core silhouette, a trail style, an impact stamp and a
 * lean flag. Derived from a hash of the cast key, with shape, path and time
 * runes picking the core, trail and stamp when present; a player's choice can
 * override each slot (see {@link #override}).
 */
public record SpellLook(int core, int trail, int stamp, boolean lean) {
    public static final int CORES = 6;
    public static final int TRAILS = 4;
    public static final int STAMPS = 4;

    public static final int ORB = 0;
    public static final int SHARD = 1;
    public static final int RING = 2;
    public static final int STAR = 3;
    public static final int COMET = 4;
    public static final int HELIX = 5;
    public static final int WAKE = 0;
    public static final int SPARKS = 1;
    public static final int GLYPHS = 2;
    public static final int EMBERS = 3;
    public static final int STAMP_RING = 0;
    public static final int PETALS = 1;
    public static final int SPIKES = 2;
    public static final int STAMP_GLYPH = 3;

    /** The default look — packed value 0. */
    public static final SpellLook CLASSIC = new SpellLook(ORB, WAKE, STAMP_RING, false);

    /** FNV-1a followed by an avalanche step, so similar strings spread across
     * the low bits. */
    static int hash(String s) {
        // The 32-bit FNV-1a offset basis and prime, applied to UTF-16 chars rather than bytes.
        int h = 0x811C9DC5;
        for (int i = 0; i < s.length(); i++) {
            h ^= s.charAt(i);
            h *= 0x01000193;
        }
        // Folds high bits down, so floorMod on the low bits varies even for near-identical keys.
        h ^= h >>> 15;
        h *= 0x2C1B3C6D;
        h ^= h >>> 12;
        return h;
    }

    /** Test seam: the hash. */
    public static int hashForTest(String s) {
        return hash(s);
    }

    /** An identity number for a cast key: its hash. */
    public static int identity(String key) {
        return hash(key);
    }

    /**
     * The cast key: spell, vertices, link count, active runes and focus,
     * joined with '|'.
     */
    public static String key(String spell, java.util.List<String> vertices, int links,
            java.util.List<String> activeRunes, String focus) {
        // Example: key("bolt", ["a", "b"], 2, [], "x") gives "bolt|a,b|2||x".
        return spell + "|" + String.join(",", vertices)
                + "|" + links + "|" + String.join(",", activeRunes) + "|" + focus;
    }

    /** The look for a cast key. A shape rune picks a non-default core, a path
     * rune a non-default trail and a time rune a non-default stamp; a missing
     * rune falls back to bits of the key's hash, which also sets the lean. */
    public static SpellLook of(String key, String shapeRune, String pathRune, String timeRune) {
        int h = hash(key);
        // floorMod keeps the signed hash non-negative. A shape rune gives 1..5, never ORB, while
        // the key hash alone gives 0..5.
        int core = shapeRune != null ? 1 + Math.floorMod(hash(shapeRune), 5) : Math.floorMod(h, CORES);
        // Trail, stamp and lean read separate hash bits (from 8, 16 and 24), so they vary
        // independently of the core.
        int trail = pathRune != null ? 1 + Math.floorMod(hash(pathRune), TRAILS - 1) : Math.floorMod(h >>> 8, TRAILS);
        int stamp = timeRune != null ? 1 + Math.floorMod(hash(timeRune), STAMPS - 1) : Math.floorMod(h >>> 16, STAMPS);
        return new SpellLook(core, trail, stamp, (h >>> 24 & 1) != 0);
    }

    /** Apply a packed choice: bits 0-2 core, bits 3-5 trail, bits 6-8 stamp,
     * each stored as value + 1. A slot value outside 1..count keeps the current
     * value. */
    public SpellLook override(java.util.Optional<Integer> choice) {
        if (choice.isEmpty()) return this;
        int v = choice.get();
        // Three bits per slot. Example: choice(3, 0, 2) = 131 sets core RING and stamp PETALS and
        // keeps the trail.
        int c = v & 7, t = (v >>> 3) & 7, s = (v >>> 6) & 7;
        return new SpellLook(
                c >= 1 && c <= CORES ? c - 1 : core,
                t >= 1 && t <= TRAILS ? t - 1 : trail,
                s >= 1 && s <= STAMPS ? s - 1 : stamp,
                lean);
    }

    /** Pack a choice as read by {@link #override}; 0 in a slot keeps the
     * derived value. */
    public static int choice(int core, int trail, int stamp) {
        return (core & 7) | ((trail & 7) << 3) | ((stamp & 7) << 6);
    }

    /** Packs the look into 8 bits; {@link #unpack} reverses it. */
    public int pack() {
        // Core takes 3 bits, trail and stamp 2 each, and lean the top bit. Trail or stamp values
        // above 3 would wrap.
        return (core & 7) | ((trail & 3) << 3) | ((stamp & 3) << 5) | ((lean ? 1 : 0) << 7);
    }

    public static SpellLook unpack(int packed) {
        // Core values 6 and 7 name no silhouette and decode as ORB.
        int core = packed & 7;
        return new SpellLook(
                core >= CORES ? ORB : core,
                (packed >>> 3) & 3,
                (packed >>> 5) & 3,
                ((packed >>> 7) & 1) != 0);
    }

    /** The look packed into the high byte of an effect style. */
    public static SpellLook ofStyle(int style) {
        // An unsigned shift, so a set top bit is not sign-extended.
        return unpack(style >>> 24);
    }

    /** True for the default look, the one that packs to 0. */
    public boolean classic() {
        // Only ORB, WAKE, STAMP_RING with no lean packs to 0.
        return pack() == 0;
    }
}

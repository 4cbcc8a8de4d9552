package dev.zendera.quintessence.magic.spells;

/** Coarse hit families: an element is mapped to a small integer, packed with crit and grounded
 * flags into a style value. */
public final class HitFamily {
    public static final int GENERIC = 0;
    public static final int FLAME   = 1;
    public static final int FROST   = 2;
    public static final int SHOCK   = 3;
    public static final int STONE   = 4;
    public static final int WATER   = 5;
    public static final int LIGHT   = 6;
    public static final int NATURE  = 7;
    public static final int DARK    = 8;
    public static final int CRIT = 16;
    public static final int GROUNDED = 32;

    private HitFamily() {}

    /** Element path → family. */
    public static int of(String elementPath) {
        // Matches the element path only; any namespace is ignored. Unlisted paths are GENERIC.
        return switch (elementPath) {
            case "fire", "magma", "volcano", "meteor", "solstice" -> FLAME;
            case "ice", "glacier" -> FROST;
            case "air", "lightning", "tempest", "monsoon" -> SHOCK;
            case "earth", "crystal", "sand" -> STONE;
            case "water", "steam", "geyser", "elixir" -> WATER;
            case "aether", "radiance", "aurora", "cosmos", "quintessence", "life" -> LIGHT;
            case "nature", "genesis" -> NATURE;
            case "void", "decay", "bone", "soul", "phantom" -> DARK;
            default -> GENERIC;
        };
    }

    /** Pack a family (low four bits) with the crit and grounded flags. */
    public static int pack(int family, boolean crit, boolean grounded) {
        // The family is masked to four bits, so values above 15 wrap. Example: pack(FROST, true,
        // false) = 2 | 16 = 18.
        return (family & 0xF) | (crit ? CRIT : 0) | (grounded ? GROUNDED : 0);
    }

    public static int family(int style) {
        return style & 0xF;
    }
    public static boolean crit(int style) {
        return (style & CRIT) != 0;
    }
    public static boolean grounded(int style) {
        return (style & GROUNDED) != 0;
    }

    /** The families that leave a mark on the struck target. */
    public static boolean marks(int family) {
        // GENERIC, SHOCK and WATER never leave a mark.
        return family == FLAME || family == FROST || family == STONE || family == LIGHT
                || family == NATURE || family == DARK;
    }

    /** A mark's life in ticks, by family. */
    public static int markLife(int family) {
        // The default also covers non-marking families, so callers should check marks() first.
        return switch (family) {
            case FLAME -> 100;
            case FROST -> 120;
            case STONE -> 80;
            case LIGHT -> 60;
            case NATURE -> 80;
            case DARK -> 100;
            default -> 60;
        };
    }

}

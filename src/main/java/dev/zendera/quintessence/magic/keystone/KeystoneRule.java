package dev.zendera.quintessence.magic.keystone;

/**
 * The quota rule for activating a Continuity Keystone, kept apart from any world
 * state: {@code max} is the per-player cap (0 or less turns keystones off),
 * {@code globalCap} the server-wide ceiling (0 or less disables it), {@code owned} how
 * many the player already has registered, {@code total} how many exist across the server.
 */
public final class KeystoneRule {

    public enum Verdict {
        OK,
        PLAYER_LIMIT,
        GLOBAL_LIMIT,
        OFF
    }

    private KeystoneRule() {
    }

    /**
     * Order matters: OFF wins over both limits, and the player limit over the global one. For
     * example, owned 3, max 3, total 50, cap 50 gives PLAYER_LIMIT.
     */
    public static Verdict check(int owned, int max, int total, int globalCap) {
        if (max <= 0) {
            return Verdict.OFF;
        }
        if (owned >= max) {
            return Verdict.PLAYER_LIMIT;
        }
        // With a cap of 50, a keystone is still allowed at total 49, and the next one is refused.
        if (globalCap > 0 && total >= globalCap) {
            return Verdict.GLOBAL_LIMIT;
        }
        return Verdict.OK;
    }
}
